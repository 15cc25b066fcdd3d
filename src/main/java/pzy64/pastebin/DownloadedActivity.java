/*
 * Shows a saved paste, read from a path passed in the launching Intent, in a syntax-highlighting
 * view with line numbers and zoom. onCreate sets up the toolbar and picks a theme from the
 * application's nightMode flag, then starts LoadContentTask. The task reads the whole file off the
 * main thread into the shared source field. Back on the main thread it optionally wraps the text
 * using the textWrap preferences and hands it to the view. It shows the render button only when
 * the raw text contains one of a list of HTML tags.
 */
package pzy64.pastebin;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.listeners.DownloadedRenderClickListener;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pddstudio.highlightjs.HighlightJsView;
import com.pddstudio.highlightjs.models.Language;
import com.pddstudio.highlightjs.models.Theme;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

public class DownloadedActivity extends AppCompatActivity
{
    public String title;
    public String path;
    /**
     * Starts empty, so a failed read leaves the view with empty text rather than null; the task
     * overwrites it after a successful read.
     */
    public String source = "";
    public HighlightJsView highlightView;
    public FloatingActionButton renderButton;

    @Override
    public void attachBaseContext(Context context)
    {
        // Wrapping the base context lets ViewPump interceptors, such as the font one set up in
        // Main, act on views inflated here.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloaded);

        title = getIntent().getStringExtra("title");
        boolean androidQ = getIntent().getBooleanExtra("androidQ", false);
        path = getIntent().getStringExtra("path");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        renderButton = findViewById(R.id.render);
        // Stays hidden until onPostExecute finds HTML-like tags in the loaded text.
        renderButton.hide();

        highlightView = findViewById(R.id.highlight_view);
        // The cast assumes the application object is Main; its nightMode, read from preferences at
        // startup, picks a dark background and theme or the light theme.
        if (((Main) getApplicationContext()).nightMode)
        {
            highlightView.setBackgroundColor(Color.parseColor("#19171c"));
            highlightView.setTheme(Theme.ATELIER_CAVE_DARK);
        }
        else
        {
            highlightView.setTheme(Theme.X_CODE);
        }
        highlightView.setShowLineNumbers(true);
        highlightView.setZoomSupportEnabled(true);
        // Highlighting always uses C++ rules, whatever the file holds.
        highlightView.setHighlightLanguage(Language.C_PLUS_PLUS);
        // Reading happens on a background thread; the view receives text only in onPostExecute.
        new LoadContentTask().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // Up navigation just closes this screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class LoadContentTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Exposes the enclosing activity to code that is handed the task rather than the activity.
         */
        public final DownloadedActivity outer = DownloadedActivity.this;

        @Override
        public Void doInBackground(Void... voids)
        {
            try
            {
                // From Android Q on, path is parsed as a content URI and opened through the
                // ContentResolver; on older releases it is opened as a plain file path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                {
                    InputStream stream = getContentResolver().openInputStream(Uri.parse(path));
                    byte[] data;
                    // A ByteArrayInputStream reports all its remaining bytes from available(), so
                    // one read fills the array; other streams are drained in 1024-byte chunks
                    // until read returns -1.
                    if (stream instanceof ByteArrayInputStream)
                    {
                        int size = stream.available();
                        data = new byte[size];
                        stream.read(data, 0, size);
                    }
                    else
                    {
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        int nRead;
                        byte[] dt = new byte[1024];
                        while ((nRead = stream.read(dt, 0, dt.length)) != -1)
                        {
                            buffer.write(dt, 0, nRead);
                        }
                        data = buffer.toByteArray();
                    }
                    // Bytes are decoded with the platform default charset.
                    source = new String(data);
                    stream.close();
                }
                else
                {
                    FileInputStream inputStream = new FileInputStream(path);
                    FileChannel channel = inputStream.getChannel();
                    // The array is sized from the channel's file size and filled by a single read
                    // call.
                    byte[] bytes = new byte[(int) channel.size()];
                    int bytesRead = inputStream.read(bytes);
                    source = new String(bytes);
                    inputStream.close();
                }
            }
            catch (IOException e)
            {
                // On failure the stack trace is printed and source keeps its previous value, empty
                // at first.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            String finalSourceCode = source;
            SharedPreferences pref = getSharedPreferences("Pref", Context.MODE_PRIVATE);
            // Wrapping happens only when the textWrap preference is set; the margin defaults to
            // 40.
            if (pref.getBoolean("textWrap", false))
            {
                // Break the text into lines of about textWrapMargin characters, preferring to cut at spaces
                int textWrapMargin = pref.getInt("textWrapMargin", 40);
                int startIndex = 0;
                StringBuilder resultSourceCode = new StringBuilder();
                int endIndex = finalSourceCode.length() < textWrapMargin ? finalSourceCode.length() : textWrapMargin;
                // value is the width of the window, counted back from each cut point, in which a
                // space is sought. It is 16, or half the first segment's length when that length
                // is 16 or less. Example: margin 40 on 100 characters keeps value 16; a
                // 10-character text gives endIndex 10 and value 5.
                int value = 16;
                if (value >= endIndex)
                {
                    value = endIndex / 2;
                }
                // The first cut moves to the last space at or before index textWrapMargin - value
                // (24 for margin 40); with no such space it stays at endIndex. Cuts are counted
                // across the whole text, so existing line breaks stay inside segments.
                int lastSpace = finalSourceCode.lastIndexOf(' ', textWrapMargin - value);
                if (lastSpace != -1)
                {
                    endIndex = lastSpace;
                }
                while (true)
                {
                    // Each segment is trimmed and ends with a newline; an empty source gives a
                    // single newline and then stops, because 0 >= -1.
                    resultSourceCode.append(finalSourceCode.substring(startIndex, endIndex).trim()).append("\n");
                    System.out.println(finalSourceCode.substring(startIndex, endIndex).trim());
                    if (endIndex >= finalSourceCode.length() - 1)
                    {
                        break;
                    }
                    int nextIndex;
                    // While more than a margin of text remains after the cut, the next cut is a
                    // margin further on, pulled back to just after the last space in the preceding
                    // value characters. Example: with a cut at 20, margin 40 and value 16, the
                    // window covers indexes 44 to 59; a space at 55 is 4 from the end of the
                    // reversed window, so the cut lands at 56.
                    if (finalSourceCode.length() - 1 - endIndex > textWrapMargin)
                    {
                        nextIndex = endIndex + textWrapMargin;
                        StringBuilder buffer = new StringBuilder(finalSourceCode.substring(nextIndex - value, nextIndex));
                        int endOffset = buffer.reverse().toString().indexOf(' ');
                        if (endOffset != -1)
                        {
                            nextIndex -= endOffset;
                        }
                    }
                    else
                    {
                        // Otherwise the rest of the text becomes the last segment, and the next
                        // pass appends it and stops.
                        nextIndex = finalSourceCode.length();
                    }
                    startIndex = endIndex;
                    endIndex = nextIndex;
                }
                finalSourceCode = resultSourceCode.toString();
            }
            // The view gets the wrapped text, but the HTML check below tests the unwrapped source.
            highlightView.setSource(finalSourceCode);

            // Offer rendering when the text looks like HTML
            if (source.contains("<applet") || source.contains("<b>") || source.contains("<basefont") || source.contains("<html") ||
                    source.contains("<head>") || source.contains("<body") || source.contains("<blockquote>") || source.contains("<br>") ||
                    source.contains("<button") || source.contains("<caption>") || source.contains("<center") || source.contains("<code>") ||
                    source.contains("<col") || source.contains("<colgroup") || source.contains("<dd>") || source.contains("<dfn>") ||
                    source.contains("<del>") || source.contains("<dir>") || source.contains("<dl>") || source.contains("<div>") ||
                    source.contains("<dt>") || source.contains("<embed") || source.contains("<em>") || source.contains("<fieldset>") ||
                    source.contains("<font") || source.contains("<form") || source.contains("<frame") || source.contains("<noframes") ||
                    source.contains("<frameset") || source.contains("<h1>") || source.contains("<h2>") || source.contains("<h3>") ||
                    source.contains("<h4>") || source.contains("<h5>") || source.contains("<h6>") || source.contains("<hr>") ||
                    source.contains("<iframe") || source.contains("<img") || source.contains("<input") || source.contains("<ins>") ||
                    source.contains("<isindex") || source.contains("<label") || source.contains("<li>") || source.contains("<link") ||
                    source.contains("<noframe>") || source.contains("<noscript>") || source.contains("<ol>") || source.contains("<pre>") ||
                    source.contains("<samp>") || source.contains("<script") || source.contains("<strike>") || source.contains("<strong>") ||
                    source.contains("<style") || source.contains("<table") || source.contains("<td>") || source.contains("<th>") ||
                    source.contains("<tr>") || source.contains("<tbody>") || source.contains("<textarea") || source.contains("<tfoot>") ||
                    source.contains("<thead>") || source.contains("<title") || source.contains("<u>") || source.contains("<ul>"))
            {
                renderButton.show();
            }
            // The listener is attached whether or not the button was shown, and it receives the
            // task rather than the activity.
            renderButton.setOnClickListener(new DownloadedRenderClickListener(this));
        }
    }
}
