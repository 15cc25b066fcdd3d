package app.api;

import h.d0;
import h.f_2;
import h.h_2;
import h.o;
import h.u;
import h.w;
import h.x;

import app.api.summary.PasteSummary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PasteLister {

    public List<PasteSummary> pastes;
    public String errorMessage;

    public boolean listPastes(String apiKey, String userKey){
        try{
            o.a_2 builder = new o.a_2();
            builder.a("api_dev_key", apiKey);
            builder.a("api_user_key",userKey);
            builder.a("api_results_limit","1000");
            builder.a("api_option","list");

            o body = builder.b();

            x.a_2 requestBuilder = new x.a_2();
            requestBuilder.c("POST", body);
            requestBuilder.d( "https://pastebin.com/api/api_post.php");
            x request = requestBuilder.a();

            h_2.a_2 cs = new h_2.a_2(h_2.h_3);
            cs.e(d0.TLS_1_2,d0.TLS_1_1,d0.TLS_1_0);
            cs.b(f_2.m, f_2.r,f_2.i,f_2.j);

            h_2 spec = new h_2(cs);
            u client = new u();
            u.b_2 newClient = new u.b_2(client);
            newClient.a(Collections.singletonList(spec));

            u response = new u(newClient);
            w execute = (w) response.a(request);

            errorMessage = execute.a().g.A();
            if(errorMessage.contains("Bad API request")){
                return false;
            }
            d.a.a.b_2.b_3 data = new d.a.a.b_2.b_3(errorMessage);
            d.a.a.b_2 json_data_org = new d.a.a.b_2(data, null);
            errorMessage = json_data_org.toString();
            if(errorMessage.contains("Bad API request"))return false;

            pastes = new ArrayList<>();

            JSONObject jsonObject = new JSONObject(errorMessage);
            JSONArray jsonArray = null;
            try{
                jsonArray = jsonObject.getJSONArray("paste");
            }catch (JSONException e){
                JSONObject obj = jsonObject.getJSONObject("paste");
                String title;
                try {
                    title = obj.getString("paste_title");
                    if(title.contentEquals(""))title = "untitled";
                }catch (JSONException e2){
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
