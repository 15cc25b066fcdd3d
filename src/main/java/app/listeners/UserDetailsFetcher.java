package app.listeners;

import android.content.Context;
import android.os.AsyncTask;

import h.d0;
import h.u;
import h.w;
import h.x;

import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

import pzy64.pastebin.R;

public class UserDetailsFetcher {

    public Context context;
    public String userKey;
    public UserDetailsCallback callback;

    public UserDetailsFetcher(Context context, String userKey) {
        this.context = context;
        this.userKey = userKey;
        new HashMap<String, String>();
    }

    /**
     * Fetches the account's details from the Pastebin API off the main thread and reports them to
     * callback, which must be set before execute.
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
            // dev_id from resources is sent as the developer key, and userKey as the session key
            // for the account.
            String devKey = context.getString(R.string.dev_id);
            String userKey = UserDetailsFetcher.this.userKey;
            try {
                h.o.a_2 formBuilder = new h.o.a_2();
                formBuilder.a("api_dev_key", devKey);
                formBuilder.a("api_user_key", userKey);
                formBuilder.a("api_option", "userdetails");
                h.o formBody = formBuilder.b();
                x.a_2 requestBuilder = new x.a_2();
                requestBuilder.c("POST", formBody);
                requestBuilder.d("https://pastebin.com/api/api_post.php");
                x request = requestBuilder.a();

                // Limits the client's connection spec to TLS 1.2 and the four values passed to b.
                h.h_2.a_2 cs = new h.h_2.a_2(h.h_2.h_3);
                cs.e(d0.TLS_1_2);
                cs.b(h.f_2.m, h.f_2.r, h.f_2.i, h.f_2.j);
                h.h_2 cs1 = new h.h_2(cs);
                u.b_2 clientBuilder = new u.b_2(new u());
                clientBuilder.a(Collections.singletonList(cs1));
                h.u client = new u(clientBuilder);
                String xml = ((w) client.a(request)).a().g.A();
                // The API reports errors as plain text containing "Bad API request"; anything else
                // is treated as XML with a user element.
                if (!xml.contains("Bad API request")) {
                    d.a.a.b_2.b_3 tr = new d.a.a.b_2.b_3(xml);
                    d.a.a.b_2 converter = new d.a.a.b_2(tr, null);
                    String xmlObject = converter.toString();
                    JSONObject obj = new JSONObject(xmlObject);
                    JSONObject userObj = obj.getJSONObject("user");

                    this.userName = userObj.getString("user_name");
                    this.format = userObj.getString("user_format_short");
                    this.expiration = userObj.getString("user_expiration");
                    String privacyCode = userObj.getString("user_private");
                    // user_private maps 0 to Public, 1 to Unlisted, and any other code to Private.
                    this.privacy = privacyCode.contentEquals("0") ? "Public" : privacyCode.contentEquals("1") ? "Unlisted" : "Private";
                    this.avatarUrl = userObj.getString("user_avatar_url");
                    this.email = userObj.getString("user_email");
                    // Account type 0 is Normal; every other value is reported as Pro.
                    this.accountType = userObj.getString("user_account_type").contentEquals("0") ? "Normal" : "Pro";
                    status = true;


                } else {
                    status = false;
                }
            } catch (Exception exc) {
                String error= exc.getMessage();
                exc.printStackTrace();
                status = false;
            }
            return status;
        }

        @Override
        public void onPostExecute(Boolean status) {
            super.onPostExecute(status);
            if (status) {
                callback.onResult(this.userName, this.email, this.accountType, this.format, this.privacy, this.expiration, this.avatarUrl);
            } else {
                // Failure is signalled by "error" in every field, which LoginResultCallback checks
                // on userName.
                callback.onResult("error", "error", "error", "error", "error", "error", "error");
            }

        }
    }

    public interface UserDetailsCallback {
        void onResult(String userName, String email, String accountType, String format, String privacy, String expiration, String avatarUrl);
    }
}
