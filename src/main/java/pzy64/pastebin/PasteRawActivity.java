/*
 * The context is wrapped with ViewPump; onCreate then copies the three extras of the starting
 * intent into the toolbar and the text view. The up arrow finishes the screen and returns to the
 * caller. Missing extras leave the title and the text empty.
 */
package pzy64.pastebin;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Shows a paste as plain, selectable text: the "body" extra, titled by "title" with the paste
 * "id" below it.
 */
public class PasteRawActivity extends AppCompatActivity {

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping before super means every later inflation goes through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paste_raw);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("title"));
        // Calligraphy puts the inflated (empty) subtitle back at the first layout, so the id is set
        // after it.
        toolbar.post(() -> toolbar.setSubtitle(getIntent().getStringExtra("id")));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView text = findViewById(R.id.txt);
        text.setText(getIntent().getStringExtra("body"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate; other items go to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
