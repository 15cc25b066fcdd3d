/*
 * The WebView is filled straight from the intent's string rather than loaded from a URL. The
 * context is wrapped with ViewPump as in the other screens, and the up arrow ends the screen.
 */
package pzy64.pastebin;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Renders the HTML passed in the "content" extra.
 */
public class RenderActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate; null before then.
     */
    public WebView webView;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_render);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        webView = findViewById(R.id.web);
        webView.getSettings().setJavaScriptEnabled(true);
        // With no base URL, relative links and resources inside the HTML have nothing to resolve
        // against; the data is read as UTF-8 text/html.
        webView.loadDataWithBaseURL(null, getIntent().getStringExtra("content"), "text/html", "UTF-8", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
