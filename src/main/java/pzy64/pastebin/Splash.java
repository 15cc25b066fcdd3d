/*
 * Launch screen that empties the cache directory, starts BaseActivity and then finishes itself.
 */
package pzy64.pastebin;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class Splash extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        try{
            // Any failure while clearing the cache is ignored, so startup still goes on.
            Utils.clearDirectory(getCacheDir());
        }catch (Exception w){
        }
        Intent intent = new Intent(this, BaseActivity.class);
        startActivity(intent);
    }

    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }
    @Override
    public void onPause() {
        super.onPause();
        // The splash finishes once BaseActivity covers it, so Back never returns to it.
        finish();
    }
}
