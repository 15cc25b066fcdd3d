/*
 * Deletes one paste through the Pastebin API with a single form POST and reports whether the
 * server accepted it. deletePaste builds the form and the request, then builds a new OkHttpClient
 * limited to one TLS connection spec and runs the call synchronously. Because the call blocks, it
 * must not run on Android's main thread.
 */
package app.api;

import okhttp3.Call;
import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.TlsVersion;

import java.util.Collections;

public class PasteDeleter {

    /**
     * Returns true whenever the response body lacks the text "Bad API request", so any other reply
     * counts as deleted. Any exception gives false, including a failed connection or a missing
     * body.
     */
    public boolean deletePaste(String apiKey,String userKey, String pasteKey){
        try{
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("api_dev_key", apiKey);
            builder.add("api_user_key",userKey);
            builder.add("api_paste_key",pasteKey);
            builder.add("api_option","delete");

            FormBody body = builder.build();

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.method("POST", body);
            requestBuilder.url("https://pastebin.com/api/api_post.php");
            Request request = requestBuilder.build();

            // Starts from MODERN_TLS and narrows it to TLS 1.0–1.2 and four ECDHE GCM suites. A
            // server that offers none of these fails the handshake, and that failure lands in the
            // catch.
            ConnectionSpec.Builder cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
            cs.tlsVersions(TlsVersion.TLS_1_2,TlsVersion.TLS_1_1,TlsVersion.TLS_1_0);
            cs.cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                    CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384, CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384);

            ConnectionSpec spec = cs.build();
            OkHttpClient client = new OkHttpClient();
            OkHttpClient.Builder newClient = client.newBuilder();
            newClient.connectionSpecs(Collections.singletonList(spec));

            OkHttpClient response = newClient.build();
            Call execute = response.newCall(request);

            String paste = execute.execute().body().string();
            if(paste.contains("Bad API request"))return false;
            else return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

}
