/*
 * Displays one paste and the actions on it. loadIntent takes the paste id, title, login flag and
 * language from either a viewed link or intent extras, then sets up the toolbar, the highlighter
 * and the two floating buttons, and starts LoadPasteTask and FetchAuthorTask. LoadPasteTask
 * fetches the text through PasteFetcher and shows it, or reports a removed paste, or opens
 * BrowserActivity for a spam-check page, or hands off to FetchContentTask, which scrapes the text
 * area from the paste page. FetchAuthorTask scrapes the same page for an author link and name, may
 * reapply the language, and reveals the user menu item. The shared content field feeds copy,
 * share, raw view, render and download.
 */
package pzy64.pastebin;

import support.compat.storage.document.util.FileHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;

import app.listeners.UserProfileClickListener;
import app.api.PasteFetcher;

import com.pddstudio.highlightjs.models.Language;
import com.pddstudio.highlightjs.models.Theme;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.pddstudio.highlightjs.HighlightJsView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import storage.roots.RootManager;
import lib.storage.roots.StorageException;
import storage.roots.StorageRoot;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

import org.jsoup.helper.HttpConnection;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

/**
 * Shows one paste with syntax highlighting and offers copy, share, raw view, download and, for
 * HTML, a rendered view. Background tasks update the UI unless the activity is destroyed.
 */
public class PasteActivity extends AppCompatActivity {

    /**
     * Set in onResume and cleared in onPause. Task results that arrive while it is false are still
     * shown, so a paste left for a while is loaded when the user comes back.
     */
    public boolean resumed;
    /**
     * Assigned in loadIntent and used by applyLanguage, the touch listener and every task, so none
     * of them may run before loadIntent has been called.
     */
    public HighlightJsView highlightView;
    /**
     * When true, LoadPasteTask fetches through the account call with the developer and user ids.
     * Otherwise it fetches the raw paste by id alone. A viewed link that has a path sets it to
     * false.
     */
    public boolean logged;
    /**
     * The last path segment of a viewed link, or the "id" extra. Used in the share links, the
     * download file name and both scrape URLs.
     */
    public String pasteId;
    public String title;
    public String author;
    /**
     * Reset to empty on each loadIntent and replaced by LoadPasteTask or FetchContentTask. Until
     * then, copy, share, render and download all use the empty string.
     */
    public String content;
    public String language;
    /**
     * Created and shown in LoadPasteTask.onPreExecute. Dismissed by that task's result or by
     * onPause, whichever comes first.
     */
    public ProgressDialog progressDialog;
    public FloatingActionButton downloadButton;
    public FloatingActionButton renderButton;
    /**
     * Null until onCreateOptionsMenu runs, which is why FetchAuthorTask checks it before revealing
     * the user item.
     */
    public Menu menu;
    /**
     * Set only by the HTML branch of applyLanguage. The touch listener reads it to decide whether
     * the render button returns when a touch is released.
     */
    public boolean renderButtonVisible = false;
    /**
     * Built on each download tap on Android 10 and later. onActivityResult treats a null value as
     * a sign that the activity was recreated.
     */
    public RootManager storageHelper;
    /**
     * The name computed on the last download tap. It is kept so that onActivityResult can finish
     * the save after the folder picker returns.
     */
    public String fileName = "";

    /**
     * Picks a highlighter from a language name by substring match. Checks run top to bottom, so a
     * longer name must sit above any shorter name it contains: "COFF", "SCALA" and "VBSCRIPT" sit
     * above "C", and "JAVASCRIPT" would match "JAVA". Null becomes "NULL", which matches nothing
     * and falls to C++. Names are compared in upper case, as the site's format codes come in lower
     * case.
     */
    public void applyLanguage(String language) {
        if (language == null) {
            language = "NULL";
        }
        language = language.toUpperCase(Locale.ROOT);

        if (language.contains("ADA")) {
            highlightView.setHighlightLanguage(Language.ADA);
        } else if (language.contentEquals("APPLESCRIPT")) {
            highlightView.setHighlightLanguage(Language.APPLE_SCRIPT);
        } else if (language.contains("PHP")) {
            highlightView.setHighlightLanguage(Language.PHP);
        } else if (language.contains("HTM")) {
            highlightView.setHighlightLanguage(Language.HTML);
            renderButton.show();
            renderButtonVisible = true;
        } else if (language.contains("JAVA")) {
            highlightView.setHighlightLanguage(Language.JAVA);
        } else if (language.contains("CLOJURE")) {
            highlightView.setHighlightLanguage(Language.CLOJURE);
        } else if (language.contains("CMAKE")) {
            highlightView.setHighlightLanguage(Language.C_MAKE);
        } else if (language.contains("COFF")) {
            highlightView.setHighlightLanguage(Language.COFFEE_SCRIPT);
        } else if (language.contains("SCALA")) {
            highlightView.setHighlightLanguage(Language.SCALA);
        } else if (language.contains("VBSCRIPT")) {
            highlightView.setHighlightLanguage(Language.VB_SCRIPT);
        } else if (language.contains("C")) {
            highlightView.setHighlightLanguage(Language.C_PLUS_PLUS);
        } else if (language.contains("ERLANG")) {
            highlightView.setHighlightLanguage(Language.ERLANG);
        } else if (language.contains("FORTRAN")) {
            highlightView.setHighlightLanguage(Language.FORTRAN);
        } else if (language.contentEquals("GO")) {
            highlightView.setHighlightLanguage(Language.GO);
        } else if (language.contains("GROOVY")) {
            highlightView.setHighlightLanguage(Language.GROOVY);
        } else if (language.contains("HASKELL")) {
            highlightView.setHighlightLanguage(Language.HASKELL);
        } else if (language.contains("JQUERY")) {
            highlightView.setHighlightLanguage(Language.JAVA_SCRIPT);
        } else if (language.contains("JSON")) {
            highlightView.setHighlightLanguage(Language.JSON);
        } else if (language.contains("KOTLIN")) {
            // Kotlin is given the Java highlighter.
            highlightView.setHighlightLanguage(Language.JAVA);
        } else if (language.contains("MATLAB")) {
            highlightView.setHighlightLanguage(Language.MATLAB);
        } else if (language.contains("PERL")) {
            highlightView.setHighlightLanguage(Language.PERL);
        } else if (language.contains("POWERSHELL")) {
            highlightView.setHighlightLanguage(Language.POWER_SHELL);
        } else if (language.contains("RUBY")) {
            highlightView.setHighlightLanguage(Language.RUBY);
        } else if (language.contains("SWIFT")) {
            highlightView.setHighlightLanguage(Language.SWIFT);
        } else if (language.contains("PY")) {
            highlightView.setHighlightLanguage(Language.PYTHON);
        } else if (language.contains("TEXT")) {
            highlightView.setHighlightLanguage(Language.ASCII_DOC);
        } else if (language.contains("BASH")) {
            highlightView.setHighlightLanguage(Language.BASH);
        } else if (language.contains("VIM")) {
            highlightView.setHighlightLanguage(Language.VIM);
        } else if (language.contains("SQL")) {
            highlightView.setHighlightLanguage(Language.SQL);
        } else {
            highlightView.setHighlightLanguage(Language.C_PLUS_PLUS);
        }

        // Only when content is set: blank the page, then pass it to setSource again so the new
        // language is applied to what is already shown.
        if (highlightView.content != null) {
            highlightView.loadUrl("about:blank");
            highlightView.setSource(highlightView.content);
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        // Wraps the base context with ViewPump, so view inflation in this activity passes through
        // its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    /**
     * Rebuilds the whole screen from an intent. onCreate and onNewIntent both call it, so the
     * listeners and both tasks are set up again for every new intent.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void loadIntent(Intent intent) {
        // Cleared first, so that actions taken before the new load finishes do not carry the
        // previous paste's text.
        content = "";
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            // The link gives the id as its last path segment. For example, a path "/abc123" yields
            // pasteId "abc123", and the title is that same id.
            List<String> segments = data.getPathSegments();
            if (segments.size() > 0) {
                pasteId = segments.get(segments.size() - 1);
                title = pasteId;
                logged = false;
                language = "TEXT";
            }
        } else {
            // These extras come from in-app launches. A missing extra leaves title, id or language
            // null, and leaves logged false.
            title = intent.getStringExtra("title");
            pasteId = intent.getStringExtra("id");
            logged = intent.getBooleanExtra("logged", false);
            language = intent.getStringExtra("lang");
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        downloadButton = findViewById(R.id.dwnload);
        renderButton = findViewById(R.id.render);
        // Raises both buttons above the highlight view in drawing order, so they stay visible over
        // it.
        downloadButton.bringToFront();
        renderButton.bringToFront();
        highlightView = findViewById(R.id.highlight_view);
        // Stays hidden unless applyLanguage finds an HTML language.
        renderButton.hide();
        // Reads the night-mode flag from the Main application object. The dark theme also gets a
        // matching page background.
        if (((Main) getApplicationContext()).nightMode) {
            highlightView.setBackgroundColor(Color.parseColor("#19171c"));
            highlightView.setTheme(Theme.ATELIER_CAVE_DARK);
        } else {
            highlightView.setTheme(Theme.X_CODE);
        }
        // Hides both buttons while a finger is down and brings them back on release. Returning
        // false leaves the event to the view, so scrolling and zooming still work.
        highlightView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    downloadButton.hide();
                    renderButton.hide();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    downloadButton.show();
                    if (renderButtonVisible) {
                        renderButton.show();
                    }
                }
                return false;
            }
        });
        highlightView.setShowLineNumbers(true);
        highlightView.setZoomSupportEnabled(true);
        // The language is set before the placeholder source is loaded. If a later intent finds
        // content already in the view, applyLanguage re-renders that content.
        applyLanguage(language);
        // This placeholder stays until LoadPasteTask or FetchContentTask sets the real text.
        highlightView.setSource("Loading content.....");

        downloadButton.setOnClickListener(view -> {
            // On Android 10 and later the file is written through a document tree the user grants.
            // Older versions write a file directly under external storage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Kept in a field because the picker path finishes the save in onActivityResult.
                fileName = downloadFileName();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    storageHelper = new RootManager(this);
                    // "defroot" names the single stored folder grant. If the grant is missing or
                    // no longer accessible, the user picks a folder, and the save continues in
                    // onActivityResult under request code 100.
                    StorageRoot storageRoot = storageHelper.findRoot("defroot");
                    if (storageRoot == null || !storageRoot.isAccessible(this)) {
                        Intent i = storageHelper.createOpenTreeIntent(this);
                        this.startActivityForResult(i, 100);
                        // Three toasts, one second apart, keep the hint visible while the picker
                        // opens.
                        showCountdownToast(3, "Choose Download Folder");
                    } else {
                        try {
                            saveToDownloads(fileName, content);
                        } catch (StorageException e) {
                            Toast.makeText(this, R.string.unable_to_download, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else {
                String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
                File externalDirectory = new File(externalRoot + "/Pastebin");
                // A plain file named Pastebin takes the folder's place, so that case shows the
                // permission error dialog instead of writing.
                if (!externalDirectory.isFile()) {
                    if (!externalDirectory.isDirectory()) {
                        // The result of mkdir is not checked. If it fails, opening the stream
                        // below fails and the catch shows the download error.
                        externalDirectory.mkdir();
                    }
                    File file = new File(externalDirectory, downloadFileName());
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        // The bytes are encoded in the platform's default charset.
                        fos.write(content.getBytes());
                        Toast.makeText(getApplicationContext(), getString(R.string.file_downloaded) +
                                file.getName(), Toast.LENGTH_LONG)
                                .show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), R.string.unable_to_download, Toast.LENGTH_LONG).show();
                    }
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.error_permission)
                            .setMessage(R.string.error_description)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                // The OK button only closes the dialog.
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
        });
        renderButton.setOnClickListener(view -> {
            Intent renderIntent = new Intent(PasteActivity.this, RenderActivity.class);
            // Passes whatever content holds at the moment of the tap.
            renderIntent.putExtra("content", content);
            startActivity(renderIntent);
        });
        // execute uses AsyncTask's default serial executor, so the author lookup's background work
        // starts after the paste fetch's background work ends.
        new LoadPasteTask().execute();
        // The author is looked up on the paste's own page. Its result may also change the
        // highlighter language.
        new FetchAuthorTask().execute("https://pastebin.com/" + pasteId);
    }

    /**
     * Builds "title[id].txt". The title keeps letters, digits and whitespace; the id keeps
     * letters, digits, underscores and hyphens. For example, title "My: notes!" and id "ab_1" give
     * "My notes[ab_1].txt".
     */
    private String downloadFileName() {
        return title.replaceAll("[^a-zA-Z0-9\\s]", "")
                + "[" + pasteId.replaceAll("[^a-zA-Z0-9_-]", "") + "].txt";
    }

    /**
     * Shows the message now and reposts itself one second later with time minus one. Time 3 gives
     * toasts at zero, one and two seconds; zero or less shows nothing. new Handler() binds to the
     * calling thread's looper, so call this on the main thread.
     */
    public void showCountdownToast(final int time, final String message) {
        if (time <= 0) {
            return;
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showCountdownToast(time - 1, message);
            }
        }, 1000);
    }

    /**
     * Returns the text unchanged unless the "textWrap" preference is on. Otherwise it cuts the
     * whole paste into trimmed pieces of about textWrapMargin characters (default 40), preferring
     * a space near each cut. A 100-character text with no spaces and a margin of 40 gives lines of
     * 40, 40 and 20 characters, each ending in a newline.
     */
    public String wrapText(String text) {
        SharedPreferences sharedPreferences = getSharedPreferences("Pref", MODE_PRIVATE);
        if (sharedPreferences.getBoolean("textWrap", false)) {
            int WRAP_MARGIN = sharedPreferences.getInt("textWrapMargin", 40), wrapRatio = 16;
            StringBuilder builder = new StringBuilder();
            // maxChars is the width of the window searched for a space. It is 16 when both the
            // margin and the text exceed 16; otherwise it is half the smaller of the two, for
            // example 5 for a 10-character text.
            int maxChars = WRAP_MARGIN < text.length() ? WRAP_MARGIN : text.length();
            maxChars = maxChars <= wrapRatio ? maxChars / 2 : wrapRatio;
            // The first cut is at the last space at or before margin minus window, which is index
            // 24 by default. If there is no such space, it cuts at the margin or at the end of the
            // text.
            int y = text.lastIndexOf(' ', WRAP_MARGIN - maxChars);
            y = y == -1 ? Math.min(WRAP_MARGIN, text.length()) : y;
            for (int x = 0; ; ) {
                builder.append(text.substring(x, y).trim()).append("\n");
                System.out.println(text.substring(x, y).trim());
                if (y >= text.length() - 1) {
                    break;
                }
                x = y;
                // While more than one margin of text remains, the next cut moves one margin
                // further and is then pulled back to just after the nearest space among the
                // preceding maxChars characters. Otherwise the rest of the text becomes the final
                // piece.
                if (text.length() - 1 - x > WRAP_MARGIN) {
                    y += WRAP_MARGIN;
                    // Reversing the window lets indexOf find the space closest to the cut, and
                    // that index is how far to step back. A space right before the cut has index 0
                    // and leaves y unchanged, and trim then drops that space.
                    int spaceIndex = new StringBuilder(text.substring(y - maxChars, y)).reverse().toString().indexOf(' ');
                    y = spaceIndex == -1 ? y : y - spaceIndex;
                } else
                    y = text.length();
            }
            return builder.toString();
        }
        return text;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable final Intent uriTreeIntent) {
        super.onActivityResult(requestCode, resultCode, uriTreeIntent);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // Made again when the activity was recreated while the picker was open. The click's
            // file name is gone then, so the folder is only stored and the next tap saves into it.
            boolean recreated = storageHelper == null;
            if (recreated) storageHelper = new RootManager(this);
            final StorageRoot storageRoot = storageHelper.addRoot(this, "defroot", uriTreeIntent);
            // A root or document that cannot be resolved ends the save quietly, with no message.
            if (storageRoot == null) {
                return;
            }
            final DocumentFile documentFile = storageRoot.toDocumentFile(this);
            if (documentFile == null) {
                return;
            }
            try {
                if (!FileHelper.findDirectory(documentFile, "Pastebin").exists()) {
                    documentFile.createDirectory("Pastebin");
                }
                if (!recreated) saveToDownloads(fileName, content);
            } catch (StorageException e) {
                e.printStackTrace();
                Log.e("`PasteActivity", "onActivityResult: ", e);
                Toast.makeText(this, R.string.unable_to_download, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paste);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // All view setup lives in loadIntent, so onNewIntent can repeat it for a new paste.
        loadIntent(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.paste_menu, menu);
        // Stays hidden until FetchAuthorTask finds an author with a name.
        menu.findItem(R.id.user).setVisible(false);
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each action reads the current fields, so copy, share text and raw view carry an empty
        // paste until loading has finished.
        int id = item.getItemId();

        if (id == R.id.action_copy) {
            Toast.makeText(this, "Copied to Clipboard", Toast.LENGTH_SHORT).show();
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("paste", content);
            clipboard.setPrimaryClip(clip);
            return true;
        }

        if (id == R.id.action_raw) {
            Intent intent = new Intent(this, PasteRawActivity.class);
            intent.putExtra("body", content);
            intent.putExtra("title", title);
            intent.putExtra("id", pasteId);
            startActivity(intent);
            return true;
        }

        if (id == R.id.share_text) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            sendIntent.putExtra(Intent.EXTRA_TEXT, content);
            startActivity(Intent.createChooser(sendIntent, "Share"));
            return true;
        }

        if (id == R.id.share_link) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://pastebin.com/" + pasteId);
            startActivity(Intent.createChooser(sendIntent, "Share"));
            return true;
        }

        if (id == R.id.share_raw_link) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://pastebin.com/raw/" + pasteId);
            // Differs from the share link only by the raw path segment.
            startActivity(Intent.createChooser(sendIntent, "Share"));
            return true;
        }

        if (id == R.id.user) {
            Intent intent = new Intent(this, UserActivity.class);
            // Sends the scraped author name under the "link" extra. The item is visible only after
            // that name has been set.
            intent.putExtra("link", author);
            startActivity(intent);
            return true;
        }

        if (id == android.R.id.home) {
            // Up closes this activity rather than starting a parent activity.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here keeps the dialog from outliving the window. The later dismiss in
        // LoadPasteTask then has no effect on a dialog that is already dismissed.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        resumed = false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * Writes s as a text file named fileName into the Pastebin folder of the stored "defroot"
     * tree. It creates the folder and the file when they are missing and otherwise writes into the
     * existing plain-text file of that name. A missing root or document returns silently, and a
     * failed create throws StorageException. storageHelper must already be set, as the download
     * button and onActivityResult both ensure.
     */
    public final void saveToDownloads(String fileName, String s) {
        final StorageRoot storageRoot = storageHelper.findRoot("defroot");
        if (storageRoot == null) {
            return;
        }

        DocumentFile documentFile = storageRoot.toDocumentFile(this);
        if (documentFile == null) {
            return;
        }
        DocumentFile file = FileHelper.findDirectory(documentFile, "Pastebin");
        if (!file.exists()) {
            documentFile.createDirectory("Pastebin");
            file = FileHelper.findDirectory(documentFile, "Pastebin");
        }

        DocumentFile newFile = file.findFile(fileName);

        // An entry of the same name that is a folder or has another type is not reused. createFile
        // then makes a new entry, which the document provider may give a different name.
        if (newFile == null || !newFile.isFile() || !"text/plain".equals(newFile.getType())) {
            newFile = file.createFile("text/plain", fileName);
            if (newFile == null) {
                // we can't create the file
                throw new StorageException("Impossible to create the file");
            }
        }
        try (OutputStream fos = getContentResolver().openOutputStream(newFile.getUri())) {
            // openOutputStream may return null. That case is turned into an IOException so it
            // reaches the same toast as a write error.
            if (fos == null) {
                throw new IOException("Impossible to open the file");
            }
            fos.write(s.getBytes());
            Toast.makeText(this, "Paste Downloaded !!", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Scrapes the page passed as its single argument for the first link inside div.left and the
     * text of div.username. On the main thread it then reapplies the language and announces the
     * author.
     */
    public class FetchAuthorTask extends AsyncTask<String, Void, Void> {
        public final PasteActivity outer = PasteActivity.this;

        /**
         * Both fields stay empty when the fetch or parse fails, and onPostExecute treats empty as
         * no result.
         */
        public String userPath = "";
        public String username = "";

        @Override
        public Void doInBackground(String... params) {
            try {
                Element doc = HttpConnection.connect(params[0]).get();
                String authorLink = "", authorName = "";
                for (Node ul : doc.select("div[class=left] a")) {
                    if (ul.hasAttr("href")) {
                        authorLink = ul.attr("href");
                        break;
                    }
                }
                // If no link was found, authorLink is empty and substring throws. The catch then
                // leaves both userPath and username empty, because the name line is never reached.
                userPath = authorLink.substring(9);
                authorName = doc.select("div[class=username]").text();
                username = authorName;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!isDestroyed()) {
                // The text after the first nine characters of the link is used as a language name.
                // It is compared against the language the activity started with, because
                // applyLanguage does not update that field.
                // An empty userPath means the lookup failed, and the language stays.
                if (!userPath.isEmpty() && (language == null || !language.contentEquals(userPath))) {
                    applyLanguage(userPath);
                }

                // The comparison is exact, so only the literal "a guest" is treated as anonymous. An
                // empty name means the lookup failed.
                if (!username.isEmpty() && !username.contentEquals("a guest")) {
                    author = username;
                    Snackbar.make(highlightView, author + "'s Pastebin", Snackbar.LENGTH_LONG)
                            .setAction("VIEW", new UserProfileClickListener(this))
                            .show();
                    if (menu != null) {
                        menu.findItem(R.id.user).setVisible(true);
                    }
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

    }

    /**
     * Fallback scraper: reads the text of textarea.paste_code from the given page and shows it. A
     * page without that text area yields empty content. Only IOException is caught, and on one
     * content becomes the error text.
     */
    public class FetchContentTask extends AsyncTask<String, Void, Void> {

        @Override
        public Void doInBackground(String... params) {
            try {
                Element doc = HttpConnection.connect(params[0]).get();
                // content is written on the background thread and read in onPostExecute on the
                // main thread.
                content = doc.select("textarea[class='paste_code']").text();
            } catch (IOException e) {
                content = "Error loading Paste!";
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!isDestroyed()) {
                // Appends seven newlines as blank lines below the last line, and passes the text
                // through wrapText so the wrap preference applies.
                highlightView.setSource(wrapText(content.concat("\n\n\n\n\n\n\n")));
            }
        }

    }

    /**
     * Fetches the paste text off the main thread, through the account call when logged and the raw
     * call otherwise. Back on the main thread, it chooses what to show based on markers in the
     * response.
     */
    public class LoadPasteTask extends AsyncTask<Void, Void, String> {

        @Override
        public String doInBackground(Void... params) {
            String response;
            try {
                SharedPreferences preferences = getSharedPreferences("Pref", MODE_PRIVATE);
                String devId = getString(R.string.dev_id),
                        userId = preferences.getString("id", Utils.encode(PasteActivity.this, "NULL"));

                userId = Utils.decode(PasteActivity.this, userId);
                PasteFetcher pasteFetcher = new PasteFetcher();

                if (logged) {
                    response = pasteFetcher.getPasteText(devId, userId, pasteId);
                } else {
                    response = pasteFetcher.getRawPaste(pasteId);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The exception's message becomes the text that is shown.
                response = e.getMessage();
            }
            // A failure with no message shows the same text as a failed page scrape.
            return response != null ? response : "Error loading Paste!";
        }

        @Override
        public void onPostExecute(String response) {
            super.onPostExecute(response);
            if (!isDestroyed()) {
                progressDialog.dismiss();
                content = response;
                // Checks the response for page titles. A removal page shows a notice, and a
                // spam-check page opens BrowserActivity on the paste page with a SPAM marker. A
                // title ending in the site name means a web page came back instead of text, so
                // FetchContentTask scrapes it, and content holds that page until the scrape
                // replaces it.
                if (response.contains("<title>Pastebin.com - Page Removed</title>")) {
                    highlightView.setSource("Sorry, selected content is removed!!");
                } else if (response.contains("<title>Possible Spam Detected</title>")) {
                    Intent intent = new Intent(PasteActivity.this, BrowserActivity.class);
                    intent.putExtra("URL", "https://pastebin.com/" + pasteId);
                    intent.putExtra("BOTTOM", "SPAM");
                    startActivity(intent);
                } else if (response.contains(" - Pastebin.com</title>")) {

                    new FetchContentTask().execute("https://pastebin.com/" + pasteId);
                } else {
                    highlightView.setSource(wrapText(content.concat("\n\n\n\n\n\n\n")));
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(PasteActivity.this);
            progressDialog.setMessage("Loading..");
            // Touches outside the dialog do not close it, but the back key can still cancel it.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

    }
}
