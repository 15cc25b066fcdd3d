/*
 * Shows one of the user's own pastes as a card and wires its taps to pastebin actions.
 * onBindViewHolder writes the paste fields into the holder's TextViews, and the holder's listeners
 * read them back to open the paste, copy or share its link, delete it through PasteDeleteTask, or
 * edit it. Editing goes either to a browser screen or, when the inAppEdit preference is on,
 * through PasteLoadTask, which may hand off to PasteFetchTask; both paths end in showEditor. The
 * tasks and the editor share the holder's TextViews and the adapter's activity, and read the
 * stored account key from the "Pref" preferences.
 */
package app.paste.cards;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import pzy64.pastebin.Utils;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;

import org.jsoup.helper.HttpConnection;
import org.jsoup.nodes.Document;

import app.api.PasteDeleter;
import app.api.PasteFetcher;
import app.api.model.PasteSummary;
import app.fragment.CreatePasteSheet;
import recycler.adapter.section.item.BaseItem;
import pzy64.pastebin.BrowserActivity;
import pzy64.pastebin.Main;
import pzy64.pastebin.PasteActivity;
import pzy64.pastebin.R;

/**
 * Card for one of the signed-in user's own pastes, with open, copy/share, edit and delete actions.
 * The holder is an inner class, so it and its tasks reach the activity of the screen that made
 * the list.
 */
public class MyPasteAdapter2 extends BaseItem {

    /**
     * Used for every intent, dialog, toast, preference read and clipboard access made by this
     * card's holders; showEditor also casts it to AppCompatActivity.
     */
    public Activity activity;
    public PasteSummary paste;

    public MyPasteAdapter2(Activity activity, PasteSummary paste) {
        super(activity, CardType.MYPASTE);
        this.activity = activity;
        this.paste = paste;
    }

    @Override
    public int getLayoutId() {
        return R.layout.my_paste_card;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View itemView) {
        return new MyPasteHolder(itemView);
    }

    @Override
    public void onBindViewHolder(Object holder, int position) {
        // The cast holds because onCreateViewHolder creates only MyPasteHolder for this item's
        // layout.
        MyPasteHolder viewHolder = (MyPasteHolder) holder;
        viewHolder.title.setText(paste.title);
        viewHolder.language.setText(paste.language);
        // Maps the visibility code: "0" gives Public, "1" gives Unlisted, and any other string
        // gives Private; the field must be non-null, since contentEquals is called on it.
        viewHolder.visibility.setText(
                paste.visibility.contentEquals("0") ? "Public" : paste.visibility.contentEquals("1") ? "Unlisted" : "Private");
        viewHolder.hits.setText(paste.hits + " HITS");
        // Sizes use decimal units and integer division, so fractions are dropped: 999 gives "999
        // B", 1500 gives "1 KB", 2500000 gives "2 MB".
        viewHolder.size.setText(paste.size < 1000 ? paste.size + " B" :
                paste.size < 1000000 ? paste.size / 1000 + " KB" :
                        paste.size / 1000 / 1000 + " MB");
        viewHolder.pasteId.setText(paste.pasteId);
        Utils.animateCard(viewHolder);
    }

    /**
     * A holder is bound to other cards than the one that made it, so every action reads the id,
     * title and language back from the TextViews. They therefore reflect whatever the last bind
     * wrote.
     */
    public class MyPasteHolder extends RecyclerView.ViewHolder {

        public View card;
        public TextView title, language, visibility, hits, pasteId, size;
        public ImageView editButton, deleteButton;

        public MyPasteHolder(View view) {
            super(view);

            title = view.findViewById(R.id.paste_title);
            language = view.findViewById(R.id.lang);
            visibility = view.findViewById(R.id.visibility);
            hits = view.findViewById(R.id.hit);
            pasteId = view.findViewById(R.id.id);
            size = view.findViewById(R.id.size);
            editButton = view.findViewById(R.id.edit);
            card = view.findViewById(R.id.card);
            deleteButton = view.findViewById(R.id.delete);

            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.animateTap(v);
                    // The launch is posted 80 ms later on a Handler of the main thread, so the tap
                    // animation starts first; the TextViews are read when the Runnable runs, not
                    // at the tap.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent(activity, PasteActivity.class);
                            i.putExtra("id", pasteId.getText().toString());
                            i.putExtra("title", title.getText().toString());
                            i.putExtra("lang", language.getText().toString());
                            i.putExtra("logged", true);
                            activity.startActivity(i);
                        }
                    }, 80);
                }
            });
            card.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Read once at long-press time, so the Share action uses this id even if the
                    // holder is rebound before the snackbar is tapped.
                    String id = pasteId.getText().toString();
                    Snackbar.make(card, "Link copied to Clipboard", Snackbar.LENGTH_SHORT)
                            .setAction("Share", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(Intent.ACTION_SEND);
                                    i.setType("text/plain");
                                    i.putExtra(Intent.EXTRA_SUBJECT, title.getText().toString());
                                    i.putExtra(Intent.EXTRA_TEXT, "https://pastebin.com/" + id);
                                    activity.startActivity(Intent.createChooser(i, "Share"));
                                }
                            })
                            .show();
                    ClipboardManager myClipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    myClipboard.setPrimaryClip(ClipData.newPlainText(id, "https://pastebin.com/" + id));
                    Utils.animateTap(v);
                    // Returning true consumes the long press, so the card's tap listener does not
                    // also fire.
                    return true;
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is deleted until OK is tapped; the id is read from the bound
                    // TextView at that moment and copied into the task.
                    AlertDialog mAlertDialog = new AlertDialog.Builder(activity)
                            .setTitle("Delete Paste")
                            .setMessage("This paste will be deleted forever!!")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new PasteDeleteTask(pasteId.getText().toString()).execute();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                    // The dialog's buttons exist only after show(), so the accent colour has to be
                    // set after it.
                    mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, R.color.colorAccent));
                    mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(activity, R.color.colorAccent));
                    Utils.animateTap(v);
                }
            });
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.animateTap(view);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The "inAppEdit" flag, false when unset, picks the route: true loads
                            // the text for the in-app editor, otherwise the edit page opens in
                            // BrowserActivity.
                            if (activity.getSharedPreferences("Pref", Context.MODE_PRIVATE)
                                    .getBoolean("inAppEdit", false))
                                new PasteLoadTask().execute();
                            else {
                                Intent i = new Intent(activity, BrowserActivity.class);
                                i.putExtra("BOTTOM", "EDIT");
                                // The URL is the edit_paste_addr string resource with the id
                                // appended.
                                i.putExtra("URL", activity.getString(R.string.edit_paste_addr) + pasteId.getText().toString());
                                activity.startActivity(i);
                            }
                        }
                    }, 80);
                }
            });
        }

        /**
         * Deletes one paste by id through PasteDeleter off the main thread, then reports the
         * outcome with a toast. The id is copied into the task when it is created, so a later
         * rebind of the holder does not change which paste is deleted.
         */
        public class PasteDeleteTask extends AsyncTask<Void, Void, Void> {

            public String pasteId;
            public String key;
            /**
             * Stays false unless deletePaste returns true; any exception in doInBackground leaves
             * it false, and the toast then reports an error.
             */
            public boolean deleted;

            public PasteDeleteTask(String str) {
                pasteId = str;
            }

            @Override
            public Void doInBackground(Void... voids) {
                try {
                    SharedPreferences sharedPreferences = activity.getSharedPreferences("Pref", Context.MODE_PRIVATE);
                    // The stored "id" preference is decoded into the user key sent with the
                    // request; null is passed to decode when nothing is stored, and anything
                    // thrown is caught below.
                    key = Utils.decode(activity, sharedPreferences.getString("id", null));
                    deleted = new PasteDeleter()
                            .deletePaste(activity.getString(R.string.dev_id), key, pasteId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // onPostExecute runs on the main thread, so the toast can be shown here.
                Toast.makeText(activity, deleted ? "Deleted" : "An error occured!", Toast.LENGTH_SHORT)
                        .show();
            }
        }

        /**
         * Scrapes the paste text from the public page at the given URL and then opens the editor
         * with it. If the fetch fails with an IOException, an error toast shows and no editor opens,
         * so no error text can be saved over the paste.
         */
        public class PasteFetchTask extends AsyncTask<String, Void, Void> {

            /**
             * Null after an IOException; after a successful fetch it holds the textarea text.
             */
            public String pasteContent;

            @Override
            public Void doInBackground(String... strings) {
                try {
                    // Only strings[0] is used, so execute must be given the page URL as its first
                    // argument.
                    HttpConnection connection = (HttpConnection) HttpConnection.connect(strings[0]);
                    Document document = connection.get();
                    // Takes the text of the textarea whose id is paste_code; jsoup's
                    // Elements.text() returns an empty string when nothing matches, so such a page
                    // still opens the editor, with empty content.
                    pasteContent = document.select("textarea[id='paste_code']").text();

                } catch (IOException e) {
                    pasteContent = null;
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (pasteContent != null) showEditor(pasteContent);
                else Toast.makeText(activity, "Error loading Paste!", Toast.LENGTH_SHORT).show();

            }
        }

        /**
         * Fetches the paste text through the API with the stored key while a spinner shows, then
         * decides in onPostExecute whether to open the editor, hand off to PasteFetchTask or show
         * an error.
         */
        public class PasteLoadTask extends AsyncTask<Void, Void, String> {

            /**
             * Set from the response in onPostExecute and replaced by a notice for a removed or
             * spam-checked page; only the final else branch passes it to showEditor.
             */
            public String content;
            public ProgressDialog progressDialog;

            @Override
            public String doInBackground(Void... voids) {
                try {

                    SharedPreferences sharedPreferences = activity.getSharedPreferences("Pref", Context.MODE_PRIVATE);
                    // When no "id" is stored, the encoded form of "NULL" is the fallback value
                    // that is decoded.
                    String key = Utils.decode(activity, sharedPreferences.getString("id", Utils.encode(activity, "NULL")));
                    // The request carries the dev_id string resource, the decoded key and the id
                    // read from the bound TextView when the task runs.
                    return new PasteFetcher()
                            .getPasteText(activity.getString(R.string.dev_id), key, pasteId.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure no text is returned, and onPostExecute opens no editor.
                    return null;
                }
            }

            @Override
            public void onPostExecute(String s) {
                super.onPostExecute(s);
                content = s;
                // The response is tested against page titles in order. A normal paste-page title
                // hands off to PasteFetchTask, which opens the editor itself. No text, or an API
                // error, opens no editor.
                if (s == null || s.startsWith("Bad API request")) {
                    Toast.makeText(activity, "Error loading Paste!", Toast.LENGTH_SHORT).show();
                } else if (s.contains("<title>Pastebin.com - Page Removed</title>")) {
                    content = "Sorry,  content is removed!!";
                } else if (s.contains("<title>Possible Spam Detected</title>")) {
                    content = "Sorry, paste require spam check!!";
                } else if (s.contains(" - Pastebin.com</title>")) {
                    // The fetch targets the public page for the id; the spinner below is dismissed
                    // before that fetch finishes.
                    new PasteFetchTask().execute("https://pastebin.com/" + pasteId.getText().toString());
                } else {
                    showEditor(content);
                }
                // Dismissed on every branch, including the error and hand-off ones, because
                // onPreExecute always shows it.
                progressDialog.dismiss();
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // Created on the main thread before doInBackground starts; it cannot be closed by
                // a tap outside it while the request runs.
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("Loading..");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            }
        }

        /**
         * Opens CreatePasteSheet with the card's title, the given text, the id under "for_edit"
         * and "from_intent" set to 2. When nightMode on the Main application object is true, the
         * sheet gets the bottom-sheet dialog theme. The sheet is shown on the activity's support
         * fragment manager, so the activity must be an AppCompatActivity.
         */
        public void showEditor(String str) {
            Bundle args = new Bundle();
            args.putString("title", title.getText().toString());
            args.putString("content", str);
            args.putInt("from_intent", 2);
            args.putString("for_edit", pasteId.getText().toString());
            CreatePasteSheet createPasteSheet = new CreatePasteSheet();
            createPasteSheet.setArguments(args);

            if (((Main) activity.getApplicationContext()).nightMode)
                createPasteSheet.setStyle(CreatePasteSheet.STYLE_NORMAL, R.style.Theme_Design_BottomSheetDialog);

            createPasteSheet.show(((AppCompatActivity) activity).getSupportFragmentManager(), createPasteSheet.getTag());
        }
    }

}
