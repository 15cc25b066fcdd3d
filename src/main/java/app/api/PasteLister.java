/*
 * Lists the pastes of a Pastebin account and exposes the outcome through two public fields
 * alongside the boolean. listPastes posts the list request and converts the XML reply to JSON with
 * XmlToJson. It then turns each paste element into a PasteSummary in pastes. Callers read the
 * fields only after the call returns, and the call blocks on the network.
 */
package app.api;

import okhttp3.Call;
import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.TlsVersion;

import app.api.model.PasteSummary;

import fr.arnaudguyon.xmltojson.XmlToJson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PasteLister {

    /**
     * Replaced by a new list only after the reply passes both error checks. After an early false
     * it keeps its previous value, which is null before the first success.
     */
    public List<PasteSummary> pastes;
    /**
     * Holds the raw reply, then its JSON conversion, then the exception's message if one is
     * thrown. After false it therefore holds either the server's "Bad API request" text or that
     * message.
     */
    public String errorMessage;

    public boolean listPastes(String apiKey, String userKey){
        try{
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("api_dev_key", apiKey);
            builder.add("api_user_key",userKey);
            // Asks for up to 1000 pastes in one reply.
            builder.add("api_results_limit","1000");
            builder.add("api_option","list");

            FormBody body = builder.build();

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.method("POST", body);
            requestBuilder.url("https://pastebin.com/api/api_post.php");
            Request request = requestBuilder.build();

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

            errorMessage = execute.execute().body().string();
            if(errorMessage.contains("Bad API request")){
                return false;
            }
            XmlToJson.Builder data = new XmlToJson.Builder(errorMessage);
            XmlToJson converter = data.build();
            errorMessage = converter.toString();
            if(errorMessage.contains("Bad API request"))return false;

            pastes = new ArrayList<>();

            JSONObject jsonObject = new JSONObject(errorMessage);
            JSONArray jsonArray = null;
            // When the reply has exactly one paste, the converted JSON holds "paste" as an object
            // rather than an array. getJSONArray then throws, and the catch reads that single
            // object and returns at once. If "paste" is missing altogether, getJSONObject throws
            // too and the outer catch returns false.
            try{
                jsonArray = jsonObject.getJSONArray("paste");
            }catch (JSONException e){
                JSONObject obj = jsonObject.getJSONObject("paste");
                String title;
                try {
                    title = obj.getString("paste_title");
                    // Only this single-paste branch also turns an empty title into "untitled". The
                    // loop below does that only for a missing title.
                    if(title.contentEquals(""))title = "untitled";
                }catch (JSONException e2){
                    title = "untitled";
                }
                // paste_size is parsed with Long.valueOf, so a non-numeric size throws
                // NumberFormatException. That exception reaches the outer catch and fails the
                // whole listing.
                pastes.add(new PasteSummary(
                        title,
                        obj.getString("paste_format_short"),
                        obj.getString("paste_private"),
                        obj.getString("paste_hits"),
                        obj.getString("paste_key"),
                        Long.valueOf(obj.getString("paste_size"))
                ));
                return true;
            }
            if(jsonArray.length() > 0){
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    String title;
                    try {
                        title = obj.getString("paste_title");
                    }catch (JSONException e){
                        title = "untitled";
                    }
                    pastes.add(new PasteSummary(
                            title,
                            obj.getString("paste_format_short"),
                            obj.getString("paste_private"),
                            obj.getString("paste_hits"),
                            obj.getString("paste_key"),
                            Long.valueOf(obj.getString("paste_size"))
                    ));
                }
            }

            return true;
        }catch (Exception e){
            e.printStackTrace();
            errorMessage = e.getMessage();
            return false;
        }
    }



}
