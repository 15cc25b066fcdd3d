/*
 * Shows a pastebin user's profile: the name and avatar in the toolbar, and the user's pastes as a
 * list of cards. onCreate takes the username from a VIEW intent's URI or from the "link" extra,
 * builds the profile URL and starts UserInfoTask. That task's onPreExecute starts PastesLoadTask
 * on the same URL. Each task scrapes the page with Jsoup off the UI thread and applies its result
 * only if the activity is not destroyed. The save button opens SaveUserSheet with the username,
 * and the outcome comes back through onUserSaved.
 */
package pzy64.pastebin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.makeramen.roundedimageview.RoundedImageView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import app.model.RecentPaste;
import app.paste.cards.CardType;
import app.paste.cards.FreeCardAdapter;
import app.paste.cards.RecentAdAdapter;
import app.paste.cards.RecentAdapter;
import app.paste.cards.SectionType;
import app.fragment.SaveUserSheet;
import recycler.adapter.section.SectionedAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import static app.paste.cards.SectionType.SECTION_1;

public class UserActivity extends AppCompatActivity implements SaveUserSheet.OnSaveListener {
    public RecyclerView recyclerView;
    public Context context;
    public Intent intent;
    public ProgressBar progressBar;
    /**
     * The adapter is created with the object so it can be attached in onCreate. PastesLoadTask
     * clears and refills it.
     */
    public SectionedAdapter<SectionType, CardType> adapter = new SectionedAdapter<>();
    public GridLayoutManager layoutManager;
    public Toolbar toolbar;
    public RoundedImageView avatar;
    public String username;
    public FloatingActionButton saveUserButton;
    /**
     * True only between onResume and onPause. The save snackbar is dropped while false. Task
     * results are shown unless the activity is destroyed, so a screen left for a while still fills.
     */
    public boolean resumed;

    @Override
    public void attachBaseContext(Context newBase) {
        // The base context is wrapped by ViewPump before the activity uses it.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onUserSaved(boolean saved) {
        if (resumed) {
            Snackbar.make(recyclerView, getString(saved ? R.string.user_saved : R.string.user_already_saved), Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        avatar = findViewById(R.id.avatar);
        progressBar = findViewById(R.id.pg);
        progressBar.setVisibility(View.INVISIBLE);
        context = this;
        recyclerView = findViewById(R.id.rv);
        layoutManager = new GridLayoutManager(UserActivity.this, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        intent = getIntent();
        // For a link opened from outside, the username is the last path segment. For example, a
        // path /u/someuser gives "someuser".
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            List<String> segments = intent.getData().getPathSegments();
            if (segments.size() > 0) {
                username = segments.get(segments.size() - 1);

            }
        } else {
            username = intent.getStringExtra("link");
        }
        // Both background tasks fetch this same profile page.
        UserInfoTask task = new UserInfoTask("https://pastebin.com/u/" + username);
        task.execute();
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        saveUserButton = findViewById(R.id.saveuser);
        saveUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SaveUserSheet fragment = new SaveUserSheet();
                Bundle b = new Bundle();
                b.putString("username", username);
                fragment.setArguments(b);
                // In night mode the sheet uses the dark bottom sheet dialog style. Otherwise it
                // keeps its default style.
                if(((Main) getApplicationContext()).nightMode){
                    fragment.setStyle(SaveUserSheet.STYLE_NORMAL,R.style.Theme_Design_BottomSheetDialog);
                }
                fragment.show(getSupportFragmentManager(), fragment.getTag());
            }
        });

        if(((Main) getApplication()).nightMode){
            findViewById(R.id.content).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryNight));
        }else{
            findViewById(R.id.content).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled above just finishes, returning to the previous screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * Reads the profile header text and the avatar image path. Both start as "" so onPostExecute
     * always has strings to use.
     */
    public class UserInfoTask extends AsyncTask<Void, Void, Void> {
        public String url, title = "";
        public String avatarUrl = "";

        public UserInfoTask(String url) {
            this.url = url;

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs before this task is handed to its executor. On AsyncTask's default
            // serial executor, the paste list task is therefore queued ahead of this one.
            new UserActivity.PastesLoadTask(url).execute();
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                Document document = Jsoup.connect(url).get();
                // The title is the text of the info-top block inside the info-bar block.
                title = document.select("div[class=info-bar] div[class=info-top]").text();
                Element avatar = document.select("div[class=user-icon] img").first();
                avatarUrl = avatar.attr("src");
            } catch (Exception e) {
                // Also a page with no avatar, where avatar is null: title is kept, avatarUrl "".
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Views of a destroyed activity are not touched, so a late result is dropped.
            if (!isDestroyed()) {
                toolbar.setTitle(title);
                Glide.with(UserActivity.this).load("https://pastebin.com/" + avatarUrl).into(avatar);
            }
        }
    }

    /**
     * Scrapes the table rows of the profile page into RecentPaste items, then rebuilds the card
     * list on the UI thread.
     */
    public class PastesLoadTask extends AsyncTask<Void, Void, Void> {
        public String url;
        public List<RecentPaste> pastes;

        public PastesLoadTask(String url) {
            Log.d("XXE", url);
            this.url = url;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // The list is made fresh on the UI thread before the background fill, so each run
            // starts empty.
            pastes = new ArrayList<>();
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                Connection conn = Jsoup.connect(url);
                Document doc = conn.get();
                Elements pastelist = doc.select("tr");
                for (Element p : pastelist) {
                    // Rows with no td cells, such as header rows, are skipped.
                    if (p.select("td").size() > 0) {
                        // The fourth cell holds the view count. Slashes and commas are removed, so
                        // "1,234" becomes "1234 HITS".
                        String views = p.select("td").get(3).text().replaceAll("[/,]*", "") + " HITS";
                        String title = p.select("td a").first().text();
                        // The time text is the last link's href with "/archive/" removed.
                        String time = p.select("td a").last().attr("href").replace("/archive/", "");
                        // The paste id is the first link's href with every slash removed, so
                        // "/abc123" becomes "abc123".
                        String pid = p.select("td a").first().attr("href").replace("/", "");
                        RecentPaste paste = new RecentPaste(title, pid, views, time);
                        pastes.add(paste);
                    }
                }
            } catch (Exception e) {
                // On failure, the rows parsed before it stay in pastes and are still shown.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!isDestroyed()) {
                try {
                    SharedPreferences settings = context.getSharedPreferences("Pref", MODE_PRIVATE);
                    Utils.decode(context,settings.getString("now", Utils.encode(context,"01/01/1001")));
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                    format.format(calendar.getTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int x = 0;
                int adPosition = 0;
                // The ad card goes before the paste at a random index in [0, size). For example,
                // with 5 pastes the index is 0 to 4. With no pastes, no ad card is added.
                if (pastes.size() > 0) {
                    Random random = new Random();
                    adPosition = random.nextInt(pastes.size());
                }
                progressBar.setVisibility(View.INVISIBLE);
                // Old cards are removed before the new list is added, so a repeated run does not
                // duplicate entries.
                adapter.clear();

                for (RecentPaste paste : pastes) {
                    if (x == adPosition) {
                        adapter.add(SECTION_1, new RecentAdAdapter(UserActivity.this));
                    }
                    adapter.add(SECTION_1, new RecentAdapter(UserActivity.this, paste));
                    x++;
                }
                // The FreeCardAdapter card is always added last, even when the paste list is
                // empty.
                adapter.add(SECTION_1, new FreeCardAdapter(UserActivity.this));
            }
        }
    }
}
