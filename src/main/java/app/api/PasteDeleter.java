package app.api;

import h.d0;
import h.f_2;
import h.h_2;
import h.o;
import h.u;
import h.w;
import h.x;

import java.util.Collections;

public class PasteDeleter {

    public boolean deletePaste(String apiKey,String kye, String pasteKey){
        try{
            o.a_2 builder = new o.a_2();
            builder.a("api_dev_key", apiKey);
            builder.a("api_user_key",kye);
            builder.a("api_paste_key",pasteKey);
            builder.a("api_option","delete");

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

            String paste = execute.a().g.A();
            if(paste.contains("Bad API request"))return false;
            else return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

}
