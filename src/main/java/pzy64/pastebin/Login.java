/*
 * Signs a user in to the Pastebin API from a name-and-password form, and has a signup button that
 * opens the site's signup page. Pressing login runs LoginTask. Its onPreExecute shows a spinner
 * and copies the field text into username and password. doInBackground posts them with the
 * developer key and stores the reply in response and errorMessage. onPostExecute hands response to
 * UserDetailsFetcher with a LoginResultCallback to continue; resumed is kept up to date by onPause
 * and onResume.
 */
package pzy64.pastebin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import app.listeners.LoginResultCallback;
import app.listeners.UserDetailsFetcher;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

import java.util.Collections;

public class Login extends AppCompatActivity
{
    /**
     * Set in onResume and cleared in onPause. onPostExecute starts the follow-up fetch unless the
     * activity is destroyed, so a login left running while away still ends.
     */
    public boolean resumed;
    public EditText emailField;
    public EditText passwordField;
    public Button loginButton;
    public Button signupButton;
    /**
     * Holds the body of the last login reply, or null after a failed request; onPostExecute passes
     * it on as is.
     */
    public String response = "";
    public String username;
    public String password;
    /**
     * Set to the exception text when the request fails, or to the reply body when the server
     * rejects the login.
     */
    public String errorMessage;
    public ProgressDialog progressDialog;

    @Override
    public void attachBaseContext(Context context)
    {
        // Wrapping the base context lets the ViewPump font interceptor set up in Main act on views
        // inflated here.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Get views
        emailField = findViewById(R.id.email);
        passwordField = findViewById(R.id.password);
        loginButton = findViewById(R.id.login);
        signupButton = findViewById(R.id.signup);

        loginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new LoginTask().execute();
            }
        });

        signupButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The page is opened with ACTION_VIEW, so whichever app handles web links shows
                // it.
                intent.setData(Uri.parse("https://pastebin.com/signup"));
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        resumed = true;
    }

    public class LoginTask extends AsyncTask<Void, Void, Boolean>
    {
        public final Login outer = Login.this;

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Login.this);
            progressDialog.setMessage(getString(R.string.logging_you));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            // Field text is read here, on the main thread, before doInBackground needs it, since
            // views must not be touched from the background thread.
            username = emailField.getText().toString();
            password = passwordField.getText().toString();
        }

        @Override
        public Boolean doInBackground(Void... params)
        {
            boolean result = false;
            String DEV_ID = getString(R.string.dev_id);
            // This local shadows the response field; it is copied to the field at the end of the
            // method.
            String response = null;
            try
            {
                FormBody.Builder formBody = new FormBody.Builder()
                        .add("api_dev_key", DEV_ID)
                        .add("api_user_name", username)
                        .add("api_user_password", password);
                FormBody requestBody = formBody.build();
                Request request = new Request.Builder()
                        .method("POST", requestBody)
                        .url("https://pastebin.com/api/api_login.php").build();
                // The client accepts only TLS 1.2 with four ECDHE AES-GCM cipher suites; a server
                // offering nothing in that set fails the handshake, and the call lands in the
                // catch.
                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384, CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384)
                        .build();
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .connectionSpecs(Collections.singletonList(cs))
                        .build();
                Response response1 = client.newCall(request)
                        .execute();

                response = response1.body().string();
                // Login counts as successful unless the body contains the text Bad API request;
                // any other reply, including an empty one, counts as success.
                result = !response.contains("Bad API request");
            }
            catch (Exception e)
            {
                // Any exception leaves result false and response null; errorMessage then tells
                // what failed.
                e.printStackTrace();
                Login.this.errorMessage = e.toString();
            }
            Login.this.response = response;
            if (result) return true;
            // When the server answered but rejected the login, its reply replaces errorMessage.
            if (response != null) Login.this.errorMessage = response;
            return false;
        }

        @Override
        public void onPostExecute(Boolean loggedIn)
        {
            super.onPostExecute(loggedIn);
            // The follow-up runs whether or not login succeeded; it is skipped only once the
            // activity has been destroyed.
            if (!isDestroyed())
            {
                UserDetailsFetcher fetcher = new UserDetailsFetcher(Login.this, response);
                // The callback is given the task, whose outer field keeps the activity reachable.
                fetcher.callback = new LoginResultCallback(this);
                fetcher.new UserDetailsTask().execute();
            }
        }

    }
}
