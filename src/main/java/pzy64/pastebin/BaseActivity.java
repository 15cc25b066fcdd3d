/*
 * Hosts the app's main screen: a navigation drawer, a toolbar search box and a floating button
 * around one content area whose fragment is swapped through showFragment and replaceFragment.
 * Drawer picks, search submits, connection changes and a delayed start-up runnable all choose a
 * fragment and send it through showFragment. While the activity is not resumed, that call queues
 * the swap and onPostResume runs the queue. replaceFragment stores the shown screen under
 * "LAST_OPENED" in the "Pref" preferences, and the next start reads it back to reopen that screen,
 * falling back when no "id" is stored.
 */
package pzy64.pastebin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import app.api.PasteFetcher;
import app.fragment.AccountFragment;
import app.fragment.AllPastesFragment;
import app.fragment.CreatePasteSheet;
import app.fragment.DownloadsFragment;
import app.fragment.MyPastesFragment;
import app.fragment.NoConnectionFragment;
import app.fragment.RecentFragment;
import app.fragment.SavedUsersFragment;
import app.listeners.BaseSheetDialog;
import app.listeners.FabInitialRunnable;
import app.listeners.FabModeLongClickListener;
import app.listeners.NewVersionListener;
import app.listeners.NightModeToggleListener;
import app.listeners.OpenSheetClickListener;

import java.util.ArrayDeque;
import java.util.Queue;

import pzy64.pastebin.fragments.FragPasteSearchResult;

/**
 * Serves as the drawer's item listener and as the host callback for the no-connection, my-pastes
 * and search-result fragments, so those fragments can ask it to switch screens or check the
 * network.
 */
public class BaseActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        NoConnectionFragment.ConnectionListener,
        MyPastesFragment.PasteHost,
        FragPasteSearchResult.LoadIndicator {

    public static final int defaultPosition = 0;
    public FragPasteSearchResult searchResultFragment;
    public NoConnectionFragment noConnectionFragment;
    public MyPastesFragment myPastesFragment;
    public AllPastesFragment myPastesAllFragment;
    public DownloadsFragment downloadsFragment;
    public AccountFragment accountFragment;
    public RecentFragment recentFragment;
    public ExtendedFloatingActionButton createPasteFab;
    /**
     * Set true in onCreate and onResume and false in onPause; showFragment reads it to decide
     * between swapping now and queueing the swap.
     */
    public boolean isResumed;
    /**
     * Set true by the first back press and cleared by a handler 2000 ms later; a second back press
     * inside that window reaches the default back handling.
     */
    public boolean exitPending = false;
    public Toolbar toolbar;
    /**
     * Holds the last submitted query after the pastebin.com prefix is stripped, so the next time
     * the search box opens it is prefilled with that query.
     */
    public String searchQuery;
    public SharedPreferences prefs;
    /**
     * Holds fragment swaps requested while the activity was paused, in request order; onPostResume
     * empties it.
     */
    public Queue<BaseSheetDialog> pendingActions = new ArrayDeque<>();

    /**
     * Every screen change in this class goes through here, so the resumed check and the queue
     * apply to drawer picks, searches and network changes alike.
     */
    public void showFragment(final Fragment fragment) {
        // Committing a fragment transaction after the activity state is saved throws
        // IllegalStateException, so while paused the swap is wrapped in a BaseSheetDialog whose
        // refresh() performs it later.
        if (!isResumed) {
            // Deferred until the activity is resumed again
            BaseSheetDialog sheet = new BaseSheetDialog() {
                @Override
                public void refresh() {
                    replaceFragment(fragment);
                }
            };
            sheet.fragment = fragment;
            pendingActions.add(sheet);
        } else {
            replaceFragment(fragment);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.pastebin);
        setSupportActionBar(toolbar);
        isResumed = true;
        final CoordinatorLayout content = findViewById(R.id.content);
        final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        // With the standard drawer icon off, the toolbar shows the home icon picked by night mode,
        // and the click listener below opens the drawer.
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setHomeAsUpIndicator(((Main) getApplicationContext()).nightMode ? R.drawable.ic_menu_white : R.drawable.ic_menu_black);
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });


        toggle.syncState();
        final NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Handler to replace Main page if network is available/unavailable
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posted for 250 ms so that it runs after onCreate returns; by then prefs has been
                // assigned further down, and the "RECENT" action from the launching intent has
                // already been written to "LAST_OPENED".
                boolean networkAvailable = isNetworkAvailable();
                Fragment fragment;
                if (networkAvailable) {
                    // "TREND" and "MY_PASTE_ALL" match no branch below, so both end in the else
                    // branch that opens AllPastesFragment.
                    String lastOpened = prefs.getString("LAST_OPENED", "TREND");
                    // The account's screens need a stored id; logged out, the default one opens.
                    if (prefs.getString("id", "DEF").contentEquals("DEF")
                            && (lastOpened.contentEquals("MY_PASTE") || lastOpened.contentEquals("MY_ACCOUNT"))) {
                        lastOpened = "TREND";
                    }
                    if (lastOpened.contentEquals("MY_PASTE")) {
                        if (myPastesFragment == null) {
                            myPastesFragment = new MyPastesFragment();
                        }
                        fragment = myPastesFragment;
                    } else if (lastOpened.contentEquals("RECENT")) {
                        if (recentFragment == null) {
                            recentFragment = new RecentFragment();
                        }
                        fragment = recentFragment;
                    } else if (lastOpened.contentEquals("MY_ACCOUNT")) {
                        if (accountFragment == null) {
                            accountFragment = new AccountFragment();
                        }
                        fragment = accountFragment;
                    } else if (lastOpened.contentEquals("DOWNLOADS")) {
                        if (downloadsFragment == null) {
                            downloadsFragment = new DownloadsFragment();
                        }
                        fragment = downloadsFragment;
                    } else if (lastOpened.contentEquals("USERS")) {
                        // A new instance is created here on every call, unlike the other screens,
                        // which reuse their cached fields.
                        fragment = new SavedUsersFragment();
                    } else {
                        if (myPastesAllFragment == null) {
                            myPastesAllFragment = new AllPastesFragment();
                        }
                        fragment = myPastesAllFragment;
                    }
                } else {
                    if (noConnectionFragment == null) {
                        noConnectionFragment = new NoConnectionFragment();
                    }
                    fragment = noConnectionFragment;
                }
                BaseActivity.this.showFragment(fragment);
            }
        }, 250);


        // Assigned after the delayed runnable is posted and before it runs; every later read of
        // prefs in this class depends on that order.
        prefs = getSharedPreferences("Pref", MODE_PRIVATE);
        Menu menu = navigationView.getMenu();
        // "DEF" is the fallback when no "id" is stored, which means logged out; in that case only
        // Login is shown, and Account, My Pastes and Logout are hidden.
        if (prefs.getString("id", "DEF").contentEquals("DEF")) {
            menu.findItem(R.id.login).setVisible(true);
            menu.findItem(R.id.my_self).setVisible(false);
            menu.findItem(R.id.my_pastes).setVisible(false);
            menu.findItem(R.id.logout).setVisible(false);
        } else {
            menu.findItem(R.id.login).setVisible(false);
            menu.findItem(R.id.my_self).setVisible(true);
            menu.findItem(R.id.my_pastes).setVisible(true);
            menu.findItem(R.id.logout).setVisible(true);
        }

        // for Storage permission
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

        final Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // For text shared from other apps
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                // Text shared from another app prefills the create-paste sheet, with the subject
                // as the title and the text as the content. from_intent 2 tells the sheet where
                // the data came from.
                Bundle bundle = new Bundle();
                bundle.putString("title", intent.getStringExtra(Intent.EXTRA_SUBJECT));
                bundle.putString("content", intent.getStringExtra(Intent.EXTRA_TEXT));
                bundle.putInt("from_intent", 2);
                CreatePasteSheet dialog = new CreatePasteSheet();
                dialog.setArguments(bundle);
                if (((Main) getApplicationContext()).nightMode)
                    dialog.setStyle(CreatePasteSheet.STYLE_NORMAL, R.style.Theme_Design_BottomSheetDialog);
                dialog.show(getSupportFragmentManager(), dialog.getTag());
            }
        } else if ("sampledev.CREATEPASTE".equals(action)) {
            CreatePasteSheet dialog = new CreatePasteSheet();
            if (((Main) getApplicationContext()).nightMode)
                dialog.setStyle(CreatePasteSheet.STYLE_NORMAL, R.style.Theme_Design_BottomSheetDialog);
            dialog.show(getSupportFragmentManager(), dialog.getTag());
        } else if ("sampledev.RECENT".equals(action)) {
            // Only the stored value changes here; the delayed start-up runnable reads it 250 ms
            // later and opens RecentFragment.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("LAST_OPENED", "RECENT");
            editor.apply();
        }

        final View nightModeSwitch = navigationView.getHeaderView(0).findViewById(R.id.nightModeSwitch);
        nightModeSwitch.setOnClickListener(new NightModeToggleListener(this));

        TextView tv = navigationView.getHeaderView(0).findViewById(R.id.appVersion);
        tv.setText("v9.9(83)");

        final View newVersionView = navigationView.getHeaderView(0).findViewById(R.id.newVersion);
        newVersionView.setOnClickListener(new NewVersionListener(this));

        // Runs in the background and only toggles newVersionView's visibility when it completes.
        new VersionCheckTask(newVersionView).execute();

        createPasteFab = findViewById(R.id.create_paste);
        // The hint about the floating button is scheduled 3000 ms out, and only while the
        // "FabInitialMessage" flag is still false.
        if (!prefs.getBoolean("FabInitialMessage", false)) {
            new Handler().postDelayed(new FabInitialRunnable(this), 3000);
        }
        // The long-click listener below works with this stored "FabMode" flag, which decides
        // whether the button starts extended or shrunk.
        if (prefs.getBoolean("FabMode", false))
            createPasteFab.extend();
        else createPasteFab.shrink();
        createPasteFab.setOnLongClickListener(new FabModeLongClickListener(this));
        createPasteFab.setOnClickListener(new OpenSheetClickListener(this));

        drawerLayout.setBackgroundColor(ContextCompat.getColor(this, ((Main) getApplication()).nightMode ? R.color.colorPrimaryNight : R.color.colorPrimary));
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set before onSaveInstanceState can run, so any showFragment call from here on is queued
        // rather than committed.
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    public void onConnectionChanged(boolean connectionState) {
        // true reopens the all-pastes screen and false shows the no-connection screen. Both reuse
        // cached instances, which also keeps the class checks in replaceFragment matching.
        Fragment fragment;
        if (connectionState) {
            if (myPastesAllFragment == null)
                myPastesAllFragment = new AllPastesFragment();
            fragment = myPastesAllFragment;
        } else {
            if (noConnectionFragment == null)
                noConnectionFragment = new NoConnectionFragment();
            fragment = noConnectionFragment;
        }

        showFragment(fragment);
    }

    @Override
    public void stop() {
    }

    @Override
    public boolean start() {
        // Called by a fragment before it loads. Without a network, the no-connection screen is
        // shown and false tells the caller to stop.
        boolean networkState = isNetworkAvailable();
        if (networkState) {
            return true;
        }
        if (noConnectionFragment == null)
            noConnectionFragment = new NoConnectionFragment();


        showFragment(noConnectionFragment);
        return false;

    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means no connection; a network that is still connecting already
        // counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Swaps the fragment in R.id.base_layout with slide animations, then sets the toolbar title
     * and the saved "LAST_OPENED" key from the fragment's class.
     */
    public final void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager
                = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction
                = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out);
        fragmentTransaction.replace(R.id.base_layout, fragment).commit();

        SharedPreferences.Editor editor = prefs.edit();
        // Each check compares classes against a cached field and is skipped while that field is
        // null. For example, an AllPastesFragment shown before myPastesAllFragment is set gets
        // neither a title nor a stored key.
        if (myPastesAllFragment != null && fragment.getClass().equals(myPastesAllFragment.getClass())) {
            editor.putString("LAST_OPENED", "MY_PASTE_ALL");
            toolbar.setTitle(R.string.all_pastes);
        } else if (myPastesFragment != null && fragment.getClass().equals(myPastesFragment.getClass())) {
            editor.putString("LAST_OPENED", "MY_PASTE");
            toolbar.setTitle(R.string.my_pastes);
        } else if (recentFragment != null && fragment.getClass().equals(recentFragment.getClass())) {
            editor.putString("LAST_OPENED", "RECENT");
            toolbar.setTitle(R.string.recent_pastes);
        } else if (accountFragment != null && fragment.getClass().equals(accountFragment.getClass())) {
            editor.putString("LAST_OPENED", "MY_ACCOUNT");
            toolbar.setTitle(R.string.account);
        } else if (downloadsFragment != null && fragment.getClass().equals(downloadsFragment.getClass())) {
            editor.putString("LAST_OPENED", "DOWNLOADS");
            toolbar.setTitle(R.string.downloads);
        } else if (fragment.getClass().equals(new FragPasteSearchResult().getClass())) {
            toolbar.setTitle(R.string.results_search);
        } else if (fragment.getClass().equals(new SavedUsersFragment().getClass())) {
            editor.putString("LAST_OPENED", "USERS");
            toolbar.setTitle(R.string.saved_users);
        }
        // When no branch matches, as for NoConnectionFragment, nothing has been written and the
        // title stays as it was.
        editor.apply();
    }

    @Override
    public void onBackPressed() {
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // The first press only shows a toast and opens a 2000 ms window; the activity's
            // default back handling runs only on a second press inside that window.
            if (!exitPending) {
                exitPending = true;
                Toast.makeText(this, R.string.press_back_to_exit, Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main_menu, menu);
        final MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint("PasteId or Pastelink");
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SearchView searchView = (SearchView) v;
                searchView.findFocus();
                // Prefills the box with the last submitted, already-stripped query, so reopening
                // search shows the paste id rather than the full link.
                if (searchQuery != null) {
                    searchView.setQuery(searchQuery, false);
                }
            }
        });


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                query = query.replaceAll("((http|https)(://)pastebin.com|pastebin.com)/", "")
                        .trim();
                searchResultFragment = new FragPasteSearchResult();
                Bundle bundle = new Bundle();
                bundle.putString("query", query);
                searchResultFragment.setArguments(bundle);
                BaseActivity.this.showFragment(searchResultFragment);
                // Collapses the search box and then hides the keyboard from the view that still
                // holds focus, if any.
                searchItem.collapseActionView();
                searchQuery = query;
                View view = BaseActivity.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) BaseActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                return false;
            }
        });

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem menuItem) {
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // The drawer closes first; the 180 ms delay lets its close animation run before a new
        // screen or activity starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent;
                switch (menuItem.getItemId()) {

                    case R.id.login:
                        intent = new Intent(BaseActivity.this, Login.class);
                        startActivityForResult(intent, 10);
                        return;
                    case R.id.savedusers:
                        BaseActivity.this.showFragment(new SavedUsersFragment());
                        return;
                    case R.id.my_self:
                        if (accountFragment == null) {
                            accountFragment = new AccountFragment();
                        }
                        showFragment(accountFragment);
                        return;
                    case R.id.my_pastes_all:
                        if (myPastesAllFragment == null) {
                            myPastesAllFragment = new AllPastesFragment();
                        }
                        showFragment(myPastesAllFragment);
                        return;
                    case R.id.my_pastes:
                        if (myPastesFragment == null) {
                            myPastesFragment = new MyPastesFragment();
                        }
                        showFragment(myPastesFragment);

                        return;
                    case R.id.about:
                        intent = new Intent(BaseActivity.this, About.class);
                        startActivity(intent);
                        return;
                    case R.id.settings:
                        intent = new Intent(BaseActivity.this, Settings.class);
                        startActivity(intent);
                        return;
                    case R.id.dev_msg:
                        intent = new Intent(BaseActivity.this, UserActivity.class);
                        intent.putExtra("link", "sampledev");
                        BaseActivity.this.startActivity(intent);
                        return;
                    case R.id.downloads:
                        if (downloadsFragment == null) {
                            downloadsFragment = new DownloadsFragment();
                        }
                        BaseActivity.this.showFragment(downloadsFragment);
                        return;
                    case R.id.nav_share:
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        String shareBody = ("Get Pastebin App here: https://play.google" +
                                ".com/store/apps/details?id=" + getPackageName());
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Download Pastebin app!!");
                        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(intent, "Share Pastebin"));
                        return;
                    case R.id.logout:
                        // Confirming removes the stored "id" and recreates the activity. onCreate
                        // then sees the "DEF" fallback and rebuilds the drawer in its logged-out
                        // state.
                        AlertDialog alertDialog = new AlertDialog.Builder(BaseActivity.this)
                                .setTitle(R.string.sure_qmark)
                                .setMessage(R.string.logout_qmark_desc)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        SharedPreferences.Editor editor = BaseActivity.this
                                                .getSharedPreferences("Pref", MODE_PRIVATE).edit();
                                        editor.remove("id");
                                        editor.apply();
                                        BaseActivity.this.recreate();

                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                        // Both dialog buttons are tinted with the accent color. getButton needs
                        // the dialog shown first, which is why this comes after show().
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor
                                (ContextCompat.getColor(BaseActivity.this, R.color.colorAccent));
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor
                                (ContextCompat.getColor(BaseActivity.this, R.color.colorAccent));
                        return;
                    case R.id.recent:
                        if (recentFragment == null) {
                            recentFragment = new RecentFragment();
                        }
                        showFragment(recentFragment);
                }

            }
        }, 180);
        // Returning false leaves the tapped item unmarked as selected in the drawer.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 10 is the one used for Login. After a successful login, this activity is
        // replaced by a fresh one so that onCreate re-reads "id" and shows the logged-in menu.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            BaseActivity.this.finish();
            Intent intentB = new Intent(BaseActivity.this, BaseActivity.class);
            BaseActivity.this.startActivity(intentB);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onPostResume() {
        super.onPostResume();
        // Runs the swaps queued while paused, oldest first, each through replaceFragment now that
        // transactions can commit.
        while (!pendingActions.isEmpty()) {
            BaseSheetDialog pendingAction = pendingActions.remove();
            pendingAction.refresh();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                }
        }
    }

    /**
     * Fetches a raw paste in the background and treats its text as a version number, then shows or
     * hides the new-version view in the header.
     */
    public class VersionCheckTask extends AsyncTask<Void, Object, Object> {
        public View versionView;

        public VersionCheckTask(View versionView) {
            this.versionView = versionView;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Void... voids) {
            String result;
            try {
                PasteFetcher pasteFetcher = new PasteFetcher();
                result = pasteFetcher.getRawPaste("WXwj2aKh");
            } catch (Exception e) {
                e.printStackTrace();
                // On failure, the exception message becomes the result; it is not numeric, so
                // onPostExecute ends in its NumberFormatException branch.
                result = e.getMessage();
            }
            return result;
        }

        @Override
        public void onPostExecute(Object response) {
            super.onPostExecute(response);
            String versionCode = (String) response;
            try {
                // A numeric result above 83 shows the view, and any other number hides it. Text
                // that does not parse, null included, throws NumberFormatException and leaves the
                // visibility as it was.
                if (Integer.valueOf(versionCode) > 83) {
                    versionView.setVisibility(View.VISIBLE);
                } else {
                    versionView.setVisibility(View.GONE);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }
}
