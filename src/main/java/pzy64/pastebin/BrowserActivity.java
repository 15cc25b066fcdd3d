/*
 * Opens the URL given in the "URL" extra inside an in-app WebView, with JavaScript and zoom turned
 * on and a progress bar that follows page loading. The "BOTTOM" extra picks the toolbar title and
 * the bottom note, and the toolbar's up arrow closes the screen.
 */
package pzy64.pastebin;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class BrowserActivity extends AppCompatActivity {
    public WebView webView;
    public ProgressBar progressBar;
    public TextView bottomText;
    public String url;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        Toolbar toolbar = findViewById(R.id.toolbar);
        bottomText = findViewById(R.id.bottomtext);
        String s = getIntent().getStringExtra("BOTTOM");
        // "SPAM" shows the captcha note with the matching title, and "EDIT" hides the note. Any
        // other value leaves the title and note as the layout defines them.
        if (s.contentEquals("SPAM")) {
            bottomText.setText(getString(R.string.please_fill_the_captcha));
            toolbar.setTitle(R.string.fill_captcha);
        } else if (s.contentEquals("EDIT")) {
            bottomText.setVisibility(View.GONE);
            toolbar.setTitle(R.string.edit_paste);
        }
        setSupportActionBar(toolbar);
        url = getIntent().getStringExtra("URL");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = findViewById(R.id.web);
        progressBar = findViewById(R.id.progressBar);
        // JavaScript is needed for pages such as the captcha form to work inside the view.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100 and is copied straight onto the bar.
                progressBar.setProgress(newProgress);
            }
        });

        // With a plain WebViewClient set, links clicked in the page load in this WebView instead
        // of handing off to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow ends this activity, returning to whatever screen started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
