package app.api;

import h.d0;
import h.f_2;
import h.h_2;
import h.o;
import h.u;
import h.w;
import h.x;

import java.util.Collections;

public class PasteFetcher {

    public String getRawPaste(String key){
        try{
            x.a_2 builder = new x.a_2();

            builder.d("https://pastebin.com/raw/"+key);
            x request = builder.a();

            h_2.a_2 cs = new h_2.a_2(h_2.h_3);
            cs.e(d0.TLS_1_2,d0.TLS_1_1,d0.TLS_1_0);
            cs.b(f_2.m, f_2.r,f_2.i,f_2.j);

            h_2 spec = new h_2(cs);
            u client = new u();
            u.b_2 newClient = new u.b_2(client);
            newClient.a(Collections.singletonList(spec));

            u response = new u(newClient);
            w execute = (w) response.a(request);

            return execute.a().g.A();
        }catch (Exception e){
            e.printStackTrace();
            return e.getMessage();
        }
    }

    public String getPasteText(String apiKey,String key, String pasteKey){
        try{
            o.a_2 builder = new o.a_2();
            builder.a("api_dev_key", apiKey);
            builder.a("api_user_key",key);
            builder.a("api_paste_key",pasteKey);
            builder.a("api_option","show_paste");

            o body = builder.b();

            x.a_2 requestBuilder = new x.a_2();
            requestBuilder.c("POST", body);
            requestBuilder.d( "https://pastebin.com/api/api_raw.php");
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

            return execute.a().g.A();
        }catch (Exception e){
            e.printStackTrace();
            return e.getMessage();
        }
    }

}
