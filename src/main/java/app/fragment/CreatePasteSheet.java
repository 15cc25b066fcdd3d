/*
 * Shows a bottom sheet for writing a paste and sends it as an HTTPS form POST to the paste API,
 * either with the stored user key or anonymously. setupDialog wires up the views and restores an
 * earlier draft from the "backup" preferences, or text passed in the arguments. When a user id is
 * stored and a network is up, it also asks UserDetailsFetcher for account defaults, which onResult
 * copies into the inputs. Either OK button runs PostPasteTask: onPreExecute copies the inputs into
 * fields, doInBackground posts them, and onPostExecute copies the returned link, stores a DStore
 * row and starts the spam check and, for an edit, deletion of the old paste. onDismiss keeps the
 * text as a draft unless posted is true.
 */
package app.fragment;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import pzy64.pastebin.Utils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.TlsVersion;

import app.api.PasteDeleter;
import app.api.PasteFetcher;
import app.api.ResultHolder;
import app.listeners.DataStore;
import app.listeners.UserDetailsFetcher;

import java.util.Collections;

import pzy64.pastebin.BrowserActivity;
import pzy64.pastebin.R;

public class CreatePasteSheet extends BottomSheetDialogFragment implements UserDetailsFetcher.UserDetailsCallback {
    public CheckBox loggedCheckBox ;
    public Button okButton;
    public Button okButton2;
    public Spinner visibilitySpinner;
    public Spinner expirySpinner;
    public Context context;
    public EditText titleInput;
    public EditText contentInput;
    public AppCompatAutoCompleteTextView langsInput;
    public String title;
    public String content;
    public String format;
    public String visibility;
    public String expiry;
    /**
     * True by default; setupDialog clears it when no user id is stored and the check box
     * overwrites it, so PostPasteTask picks the signed-in or anonymous form from it.
     */
    public boolean loggedIn = true;
    public DataStore dbHelper;
    public SharedPreferences prefs;
    public String userKey;
    public SharedPreferences backupPrefs;
    /**
     * Key of the paste being replaced, read from the "for_edit" argument; the literal text "null"
     * (the default) means a new paste, and the field stays null when no arguments are given.
     */
    public String editPasteKey;
    /**
     * Server reply of the last post, which on success is taken as the paste link, or the exception
     * message on failure; the clipboard, the Toasts and SpamCheckTask all read it.
     */
    public String resultMessage = "";
    /**
     * Set once a post succeeds, and at dismiss whenever an edit key is present; onDismiss uses it
     * to choose between saving and clearing the draft.
     */
    public boolean posted = false;

    /**
     * Dismisses the fragment when the sheet is swiped fully hidden, so onDismiss still runs and
     * saves the draft; slide events are ignored.
     */
    public BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    /**
     * Builds the sheet from frag_create_paste in a fixed order: views, hide callback, login state,
     * draft restore, arguments, language list, then listeners. It relies on the context field set
     * by onAttach, which runs first.
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(context, R.layout.frag_create_paste,null);
        dialog.setContentView(contentView);
        backupPrefs = context.getSharedPreferences("backup", Context.MODE_PRIVATE);
        prefs = context.getSharedPreferences("Pref", Context.MODE_PRIVATE);
        langsInput = contentView.findViewById(R.id.langs);
        titleInput = contentView.findViewById(R.id.title);
        contentInput = contentView.findViewById(R.id.content);
        dbHelper = new DataStore(context);
        loggedCheckBox = contentView.findViewById(R.id.logged);
        visibilitySpinner = contentView.findViewById(R.id.visibiliry);
        expirySpinner = contentView.findViewById(R.id.expiry_);
        okButton = contentView.findViewById(R.id.ok);
        okButton2 = contentView.findViewById(R.id.ok2);


        // The content view's parent is the sheet container inside a CoordinatorLayout, so its
        // layout params carry the BottomSheetBehavior that receives the hide callback.
        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if( behavior != null && behavior instanceof BottomSheetBehavior ) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(sheetCallback);
        }

        // The stored "id" holds the user key in the form Utils.decode reads; the default "NONE"
        // means nobody is signed in, so the check box is hidden and the post goes out anonymously.
        String s = prefs.getString("id","NONE");
        if (s.contentEquals("NONE")){
            loggedCheckBox.setVisibility(View.INVISIBLE);
            loggedIn=false;
        }else{
            loggedCheckBox.setVisibility(View.VISIBLE);
            try {
                // Decoding or starting the fetch may throw; any failure is only logged, and the
                // account defaults are then not loaded.
                userKey = Utils.decode(context,s);
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // Account defaults are only requested when a network is connected or connecting;
                // offline, the sheet keeps its layout defaults.
                boolean isNetworkConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
                if(isNetworkConnected){
                    UserDetailsFetcher fetcher = new UserDetailsFetcher(context, userKey);
                    // onResult on this fragment receives the account defaults.
                    fetcher.callback = this;
                    fetcher.new UserDetailsTask().execute();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // onDismiss writes false to this flag in both of its branches, with empty strings after a
        // post. So after the first dismiss this branch always runs, restoring either the unsent
        // draft or empty text; the default true covers a first start.
        if (!backupPrefs.getBoolean("sucessful", true)){
            titleInput.setText(backupPrefs.getString("title",""));
            contentInput.setText(backupPrefs.getString("content",""));
        }

        Bundle b = this.getArguments();
        if(b!=null){
            // A from_intent value of 2 carries shared text, which replaces the restored draft
            // because it is set after it.
            if(b.getInt("from_intent",0)==2){
                titleInput.setText(b.getString("title"));
                contentInput.setText(b.getString("content"));
            }

            // Any key other than the default "null" marks an edit, and the check box is then
            // locked so the signed-in choice cannot change.
            editPasteKey = b.getString("for_edit","null");
            if (!editPasteKey.contentEquals("null")){
                loggedCheckBox.setEnabled(false);
            }
        }
        // "text" is the default format, selected so that typing replaces it; onResult may
        // overwrite it with the account's format.
        langsInput.setText("text");
        langsInput.selectAll();
        ArrayAdapter<String> adapter =new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line,
                getResources().getStringArray(R.array.langs));
        langsInput.setAdapter(adapter);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons start the same post. setCancelable(false) keeps back or outside
                // taps from closing the sheet until a failure or the spam check turns it back on.
                setCancelable(false);
                PostPasteTask postPasteTask = new PostPasteTask();
                postPasteTask.execute();

            }
        });
        okButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCancelable(false);
                PostPasteTask postPasteTask = new PostPasteTask();
                postPasteTask.execute();
            }
        });
        loggedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Lets a signed-in user post anonymously by unticking the box.
                loggedIn = isChecked;
            }
        });

    }

    /**
     * Only userName, format, privacy and expiration are used. The indices must match the order of
     * the spinner entries and the reverse mapping in PostPasteTask, e.g. "Unlisted" → 1 and "1D" →
     * 3. Unknown values leave the selection as it is.
     */
    @Override
    public void onResult(String userName, String email, String accountType, String format, String privacy,
                         @NonNull String expiration, String avatarUrl) {
        if (privacy.contentEquals("Public")){
            visibilitySpinner.setSelection(0);
        }else if(privacy.contentEquals("Unlisted")){
            visibilitySpinner.setSelection(1);
        }else if(privacy.contentEquals("Private")){
            visibilitySpinner.setSelection(2);
        }
        if (expiration.contentEquals("N")){
            expirySpinner.setSelection(0);
        }else if(expiration.contentEquals("10M")){
            expirySpinner.setSelection(1);
        }else if(expiration.contentEquals("1H")){
            expirySpinner.setSelection(2);
        }else if(expiration.contentEquals("1D")){
            expirySpinner.setSelection(3);
        }else if(expiration.contentEquals("1W")){
            expirySpinner.setSelection(4);
        }else if(expiration.contentEquals("2W")){
            expirySpinner.setSelection(5);
        }else if(expiration.contentEquals("1M")){
            expirySpinner.setSelection(6);
        }
        // The account's format replaces whatever the language box holds, even text the user typed
        // after the sheet opened.
        langsInput.setText(format);
        loggedCheckBox.setText("Paste as "+userName);
    }

    /**
     * Keeps the host context: setupDialog, the tasks and the Toasts use this field, and
     * DeletePasteTask casts it to AppCompatActivity.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Loads nextAnim when the superclass supplies no animation, and puts the view on a hardware
     * layer only while the animation runs, returning to no layer when it ends.
     */
    @Nullable
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation a = super.onCreateAnimation(transit, enter, nextAnim);
        if (a == null) {
            if (nextAnim != 0) {
                a = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            }
        }
        if (a != null && getView() != null) {
            getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (getView() != null) {
                        getView().setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
        }
        return a;
    }

    /**
     * Saves title and content as a draft when nothing was posted, and clears both once posted;
     * either way the "sucessful" flag is written as false. An edit key always counts as posted, so
     * an edit's text is never kept. The backup is applied before the superclass dismiss runs.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (editPasteKey!=null && !editPasteKey.contentEquals("null")){
            posted = true;
        }
        SharedPreferences.Editor backupEditor = backupPrefs.edit();
        if(!posted){
            backupEditor.putString("title", titleInput.getText().toString());
            backupEditor.putString("content", contentInput.getText().toString());
            backupEditor.putBoolean("sucessful", posted);
        }else{
            backupEditor.putString("title", "");
            backupEditor.putString("content", "");
            backupEditor.putBoolean("sucessful", false);
        }
        backupEditor.apply();
        super.onDismiss(dialog);

    }

    /**
     * Posts the paste off the main thread. It reads the title, content, format, visibility and
     * expiry fields that onPreExecute fills on the main thread, and doInBackground leaves
     * paste.message and success for onPostExecute.
     */
    public class PostPasteTask extends AsyncTask<Void, Void, Void> {
        /**
         * Only its message is used, to carry the reply or error text.
         */
        public ResultHolder paste = new ResultHolder();
        public boolean success;
        @Override
        protected Void doInBackground(Void... voids) {
            TlsVersion tls12 = TlsVersion.TLS_1_2;
            String privacy ;
            String pasteExpire;
            // Spinner text becomes the privacy code: "Private" → "2", "Unlisted" → "1", anything
            // else, e.g. "Public", → "0".
            if(visibility.contentEquals("Private"))
                privacy="2";
            else if(visibility.contentEquals("Unlisted"))
                privacy="1";
            else
                privacy="0";
            // Expiry labels become API codes, e.g. "1 Day" → "1D"; "Never" or any label that
            // matches nothing becomes "N".
            if(!expiry.contentEquals("Never"))
            {
                if(expiry.contentEquals("10 Minutes"))
                    pasteExpire = "10M";
                else if(expiry.contentEquals("1 Hour"))
                    pasteExpire = "1H";
                else if(expiry.contentEquals("1 Day"))
                    pasteExpire = "1D";
                else if(expiry.contentEquals("1 Weeks"))
                    pasteExpire = "1W";
                else if(expiry.contentEquals("2 Weeks"))
                    pasteExpire = "2W";
                else if(expiry.contentEquals("1 Month"))
                    pasteExpire = "1M";
                else pasteExpire = "N";
            }
            else
                pasteExpire = "N";
            // An empty title is sent as "untitled", and because the field itself changes, the
            // DStore row stores that title too.
            if(title.contentEquals("")){
                title = "untitled";
            }

            // The two branches build the same form, except that only the signed-in one adds
            // api_user_key, which ties the paste to the account.
            if(loggedIn){
                String devKey = getString(R.string.dev_id);
                try {
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    formBuilder.add("api_dev_key", devKey);
                    formBuilder.add("api_option", "paste");
                    formBuilder.add("api_paste_code", content);
                    formBuilder.add("api_paste_name", title);
                    formBuilder.add("api_user_key", userKey);
                    formBuilder.add("api_paste_format", format);
                    formBuilder.add("api_paste_private", privacy);
                    formBuilder.add("api_paste_expire_date", pasteExpire);
                    FormBody formBody = formBuilder.build();
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.method("POST", formBody);
                    requestBuilder.url("https://pastebin.com/api/api_post.php");
                    Request request = requestBuilder.build();
                    // The client accepts only TLS 1.2 with the four listed ECDHE AES-GCM suites; a
                    // server offering none of them makes the call throw, which ends in the catch
                    // below.
                    ConnectionSpec.Builder specBuilder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
                    specBuilder.tlsVersions(tls12);
                    specBuilder.cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384, CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384);
                    ConnectionSpec spec = specBuilder.build();
                    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
                    clientBuilder.connectionSpecs(Collections.singletonList(spec));
                    // execute blocks this worker thread until the reply arrives, and the whole
                    // body is read as the result text.
                    String response = clientBuilder.build().newCall(request).execute().body().string();
                    paste.message = response;

                    // Success is judged only by the body text: any reply without "Bad API request"
                    // counts, including the paste-limit message that onPostExecute checks
                    // separately.
                    success =!response.contains("Bad API request");
                } catch ( Exception e) {
                    e.printStackTrace();
                    // On a network or TLS failure, the exception message becomes the text of the
                    // error Toast.
                    paste.message = e.getMessage();
                    success=false;
                }
            }
            else{
                // Anonymous post: the same request without api_user_key.
                String devKey = getString(R.string.dev_id);
                try {
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    formBuilder.add("api_dev_key", devKey);
                    formBuilder.add("api_option", "paste");
                    formBuilder.add("api_paste_code", content);
                    formBuilder.add("api_paste_name", title);
                    formBuilder.add("api_paste_format", format);
                    formBuilder.add("api_paste_private", privacy);
                    formBuilder.add("api_paste_expire_date", pasteExpire);
                    FormBody formBody = formBuilder.build();
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.method("POST", formBody);
                    requestBuilder.url("https://pastebin.com/api/api_post.php");
                    Request request = requestBuilder.build();
                    ConnectionSpec.Builder specBuilder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
                    specBuilder.tlsVersions(tls12);
                    specBuilder.cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384, CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384);
                    ConnectionSpec spec = specBuilder.build();
                    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
                    clientBuilder.connectionSpecs(Collections.singletonList(spec));
                    String response = clientBuilder.build().newCall(request).execute().body().string();
                    paste.message = response;

                    success =!response.contains("Bad API request");
                } catch ( Exception e) {
                    e.printStackTrace();
                    paste.message = e.getMessage();
                    success=false;
                }
            }
            // Copied into the fragment field that onPostExecute, the clipboard and SpamCheckTask
            // read.
            resultMessage = paste.message;
            return null;
        }

        /**
         * On failure, and for a reply holding the paste-limit text, it re-enables the buttons and
         * cancelling so the user can retry. Otherwise the reply is taken as the paste link: it is
         * copied to the clipboard and stored in DStore, the spam check starts, and for an edit the
         * old paste is deleted.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!success){
                Toast.makeText(context,"Error :"+resultMessage,Toast.LENGTH_LONG).show();
                posted = false;
                setCancelable(true);
                okButton.setEnabled(true);
                okButton2.setEnabled(true);
            }else {
                // A reply containing "maximum pastes per" passes the "Bad API request" check but
                // is a refusal, so it goes to the error branch below.
                if (!resultMessage.contains("maximum pastes per")) {
                Toast.makeText(context,resultMessage+" copied to Clipboard", Toast.LENGTH_SHORT).show();
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("text",resultMessage);
                clipboard.setPrimaryClip(clipData);
                    posted = true;
                    // store the paste key without the pastebin host prefix
                    String pasteKey = resultMessage.replaceAll("((http|https)(://)pastebin.com|pastebin.com)/","");
                    // For a reply of the host followed by "/abc123", only "abc123" is stored; open
                    // must run before database is used.
                    dbHelper.open();
                    try {
                        // Columns are key, title, visibility label and format. If this insert
                        // throws, it is retried with the literal 'title' in place of the title.
                        dbHelper.database.execSQL("INSERT INTO DStore VALUES ( ? , ? , ? , ? );",
                                new Object[]{pasteKey, title, visibility, format});
                    } catch (Exception e) {
                        dbHelper.database.execSQL("INSERT INTO DStore VALUES ( ? , 'title' , ? , ? );",
                                new Object[]{pasteKey, visibility, format});
                        e.printStackTrace();
                    }
                    // Closes the helper after the insert, whichever attempt ran.
                    dbHelper.helper.close();
                    // The spam check dismisses the sheet when it ends, so in the meantime the
                    // buttons show the spam-check text and stay disabled.
                    SpamCheckTask task = new SpamCheckTask();
                    task.execute();
                    okButton.setText(R.string.spam_check);
                    okButton2.setText(R.string.spam_check);
                    // For an edit, the old paste is deleted only after the new one is stored, and
                    // the delete task recreates the activity when it finishes.
                    if (editPasteKey!=null && !editPasteKey.contentEquals("null")){
                        new DeletePasteTask(editPasteKey).execute();
                    }
                }else {
                    Toast.makeText(context, "Error :" + resultMessage, Toast.LENGTH_LONG).show();
                    posted = false;
                    setCancelable(true);
                    okButton.setEnabled(true);
                    okButton2.setEnabled(true);
                }
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both buttons stay off while posting, so that a second tap posts nothing twice; a
            // failure turns them on again.
            okButton.setEnabled(false);
            okButton2.setEnabled(false);
            okButton.setText(R.string.posting);
            okButton2.setText(R.string.posting);
            // Widgets are read here on the main thread, and doInBackground uses only these field
            // copies.
            title = titleInput.getText().toString();
            content = contentInput.getText().toString();
            format = langsInput.getText().toString();
            visibility = visibilitySpinner.getSelectedItem().toString();
            expiry = expirySpinner.getSelectedItem().toString();
        }

        /**
         * Fetches the new paste's raw text by its key. If the page title marks it as possible
         * spam, it opens BrowserActivity on the paste link with a SPAM flag. Either way it then
         * allows cancelling again and dismisses the sheet, so onDismiss runs with posted set.
         */
        public class SpamCheckTask extends AsyncTask<Void,Void,String>{

            @Override
            protected String doInBackground(Void... voids) {
                PasteFetcher pasteFetcher = new PasteFetcher();
                return pasteFetcher.getRawPaste(resultMessage
                        .replaceAll("((http|https)(://)pastebin.com|pastebin.com)/",""));
            }

            @Override
            protected void onPostExecute(String s) {
           super.onPostExecute(s);
           if (s.contains("<title>Possible Spam Detected</title>")){
           Intent intent = new Intent(context,BrowserActivity.class);
           intent.putExtra("BOTTOM","SPAM");
           intent.putExtra("URL",resultMessage);
           startActivity(intent);
           }
           setCancelable(true);
           dismiss();
            }
        }
        /**
         * Deletes the edited paste using the dev key and the user key, which it decodes again from
         * preferences; its own userKey field hides the fragment's field of the same name.
         */
        public class DeletePasteTask extends AsyncTask<Void,Void,Void>{
            public String pasteKey;
            public String userKey;
            public boolean deleted;
            public DeletePasteTask(String pasteKey){
                this.pasteKey = pasteKey;
            }

            @Override
            protected Void doInBackground(Void... voids) {

                try{
                SharedPreferences prefs = context.getSharedPreferences("Pref", Context.MODE_PRIVATE);
                String s = prefs.getString("id",null);
                userKey = Utils.decode(context,s) ;
                PasteDeleter deleter = new PasteDeleter();
                deleted = deleter.deletePaste(context.getString(R.string.dev_id),userKey,pasteKey);
            }catch( Exception e)
            {
                // deleted stays false, and onPostExecute tells the user before it recreates the
                // activity.
                e.printStackTrace();
            }
            return null;
        }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (!deleted) {
                    Toast.makeText(context, "The old paste could not be deleted!", Toast.LENGTH_LONG).show();
                }
                // The host activity is recreated whether or not the delete succeeded, and the cast
                // needs context to be an AppCompatActivity.
                AppCompatActivity activity = (AppCompatActivity )context;
                activity.recreate();
            }
        }
    }


}
