/*
 * Fetches account details for a user key from a remote paste API in the background and hands them
 * to a callback. Callers build the fetcher with a context and user key, assign callback, then
 * execute an inner UserDetailsTask. The task posts a form, converts the XML reply to JSON, maps
 * codes to readable labels, and calls callback.onResult on the main thread with seven strings. Any
 * failure yields "error" in all seven.
 */
package app.listeners;

import android.content.Context;
import android.os.AsyncTask;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.TlsVersion;

import fr.arnaudguyon.xmltojson.XmlToJson;

import java.util.Collections;

import org.json.JSONObject;

import pzy64.pastebin.R;

public class UserDetailsFetcher {

    public Context context;
    public String userKey;
    /**
     * Must be set before the task finishes, because onPostExecute calls it unconditionally.
     */
    public UserDetailsCallback callback;

    public UserDetailsFetcher(Context context, String userKey) {
        this.context = context;
        this.userKey = userKey;
    }

    /**
     * Holds the parsed fields between doInBackground and onPostExecute; they stay null on failure.
     */
    public class UserDetailsTask extends AsyncTask<Void, Void, Boolean> {
        public String userName;
        public String email;
        public String accountType;
        public String format;
        public String privacy;
        public String expiration;
        public String avatarUrl;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            Boolean status;
            // The developer key comes from a string resource and the user key from the enclosing
            // fetcher.
            String devKey = context.getString(R.string.dev_id);
            String userKey = UserDetailsFetcher.this.userKey;
            try {
                FormBody.Builder formBuilder = new FormBody.Builder();
                formBuilder.add("api_dev_key", devKey);
                formBuilder.add("api_user_key", userKey);
                formBuilder.add("api_option", "userdetails");
                FormBody formBody = formBuilder.build();
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.method("POST", formBody);
                requestBuilder.url("https://pastebin.com/api/api_post.php");
                Request request = requestBuilder.build();

                // Limits the client's connection spec to TLS 1.2 and the four cipher suites below.
                ConnectionSpec.Builder cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
                cs.tlsVersions(TlsVersion.TLS_1_2);
                cs.cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                    CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384, CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384);
                ConnectionSpec cs1 = cs.build();
                OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
                clientBuilder.connectionSpecs(Collections.singletonList(cs1));
                OkHttpClient client = clientBuilder.build();
                // execute blocks this background thread until the whole body is read into a
                // string.
                String xml = client.newCall(request).execute().body().string();
                // An error reply is detected by its text rather than its HTTP status, returning
                // false without parsing.
                if (!xml.contains("Bad API request")) {
                    XmlToJson.Builder tr = new XmlToJson.Builder(xml);
                    XmlToJson converter = tr.build();
                    String xmlObject = converter.toString();
                    // The converter wraps the XML root element as a JSON key, so the details sit
                    // under "user"; a missing key or field throws and falls to the catch.
                    JSONObject obj = new JSONObject(xmlObject);
                    JSONObject userObj = obj.getJSONObject("user");

                    this.userName = userObj.getString("user_name");
                    this.format = userObj.getString("user_format_short");
                    this.expiration = userObj.getString("user_expiration");
                    String privacyCode = userObj.getString("user_private");
                    // Codes map "0" to Public, "1" to Unlisted, and anything else, such as "2", to
                    // Private.
                    this.privacy = privacyCode.contentEquals("0") ? "Public" : privacyCode.contentEquals("1") ? "Unlisted" : "Private";
                    this.avatarUrl = userObj.getString("user_avatar_url");
                    this.email = userObj.getString("user_email");
                    // Only "0" maps to Normal; any other code becomes Pro.
                    this.accountType = userObj.getString("user_account_type").contentEquals("0") ? "Normal" : "Pro";
                    status = true;


                } else {
                    status = false;
                }
            } catch (Exception exc) {
                exc.printStackTrace();
                status = false;
            }
            return status;
        }

        @Override
        public void onPostExecute(Boolean status) {
            super.onPostExecute(status);
            // Runs on the main thread; the boolean chooses between the parsed fields and seven
            // "error" placeholders.
            if (status) {
                callback.onResult(this.userName, this.email, this.accountType, this.format, this.privacy, this.expiration, this.avatarUrl);
            } else {
                callback.onResult("error", "error", "error", "error", "error", "error", "error");
            }

        }
    }

    /**
     * Receives the seven details in order: name, email, account type, format, privacy, expiration,
     * avatar URL.
     */
    public interface UserDetailsCallback {
        void onResult(String userName, String email, String accountType, String format, String privacy, String expiration, String avatarUrl);
    }
}
