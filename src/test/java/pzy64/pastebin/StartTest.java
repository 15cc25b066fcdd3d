/*
 * Checks BaseActivity's start-up and its controls: the launcher's hand-off, restoring the last
 * screen, the offline screen and Retry, logout, the night-mode switch, the FAB's first-run hint,
 * the new-version view, the drawer's outside links and the press-Back-to-exit toast. Several tests
 * call Ui.base a second time to see what a restart would show from the preferences the first
 * activity wrote. Restoring the screen and the FAB mode depend on those preferences persisting
 * between builds within a test.
 */
package pzy64.pastebin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.fragment.AccountFragment;
import app.fragment.AllPastesFragment;
import app.fragment.NoConnectionFragment;
import app.fragment.RecentFragment;

/** BaseActivity: start, no-connection screen, drawer, header, FAB and Back. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void site() {
        Ui.site();
    }

    /** The launcher clears the cache and opens BaseActivity, which shows all pastes. */
    @Test
    public void splashOpensAllPastes() throws Exception {
        // The first Splash is only built, not created, so it supplies the cache directory without
        // clearing it; the next build's create is what must delete the file.
        Splash splash = Robolectric.buildActivity(Splash.class).get();
        File cached = new File(splash.getCacheDir(), "old");
        assertTrue(cached.createNewFile());
        Robolectric.buildActivity(Splash.class).create();
        assertFalse(cached.exists());
        // A third Splash is created only to read the intent it starts, which must open
        // BaseActivity.
        Intent next = shadowOf(Robolectric.buildActivity(Splash.class).create().get()).getNextStartedActivity();
        assertEquals(BaseActivity.class.getName(), next.getComponent().getClassName());
        BaseActivity base = Ui.base(next);
        assertTrue(Ui.screen(base) instanceof AllPastesFragment);
        assertEquals(base.getString(R.string.all_pastes), base.toolbar.getTitle().toString());
        NavigationView nav = base.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.login).isVisible());
        assertFalse(nav.getMenu().findItem(R.id.logout).isVisible());
        RecyclerView rv = base.findViewById(R.id.rv);
        // Cards load in the background, so the test waits for the adapter to fill.
        Ui.waitUntil(() -> rv.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, base.createPasteFab.getVisibility());
    }

    /** The last screen opened comes back at the next start. */
    @Test
    public void lastOpenedScreenIsRestored() {
        BaseActivity base = Ui.base(null);
        Ui.drawer(base, R.id.recent);
        // Opening a screen from the drawer stores its name under LAST_OPENED, and a new
        // BaseActivity opens that screen.
        assertEquals("RECENT", base.prefs.getString("LAST_OPENED", ""));
        assertTrue(Ui.screen(Ui.base(null)) instanceof RecentFragment);
        Ui.drawer(base, R.id.my_pastes_all);
        assertTrue(Ui.screen(Ui.base(null)) instanceof AllPastesFragment);
    }

    /** Offline the no-connection screen shows; Retry once online switches to all pastes. */
    @Test
    public void retryWhenOnline() {
        ConnectivityManager cm = (ConnectivityManager) Robolectric.buildActivity(Splash.class).get()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back; setting null makes the app see no
        // connection.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        BaseActivity base = Ui.base(null);
        assertTrue(Ui.screen(base) instanceof NoConnectionFragment);
        shadowOf(cm).setActiveNetworkInfo(online);
        Ui.screen(base).getView().findViewById(R.id.retry).performClick();
        // The screen is swapped after the click, so the looper is idled briefly before checking.
        Ui.idle(10);
        assertTrue(Ui.screen(base) instanceof AllPastesFragment);
    }

    /** Logout asks, removes the key and shows the logged-out menu, and no account screen, again. */
    @Test
    public void logout() throws Exception {
        Ui.signIn("reader", "reader-pass");
        BaseActivity base = Ui.base(null);
        NavigationView nav = base.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.logout).isVisible());
        Ui.drawer(base, R.id.my_self);
        assertTrue(Ui.screen(base) instanceof AccountFragment);
        Ui.drawer(base, R.id.logout);
        // Logout waits on a dialog; the id preference is removed only after confirming.
        Ui.confirm();
        assertNull(base.prefs.getString("id", null));
        // A new start with the id gone shows all pastes, not the account screen, and the
        // logged-out menu.
        BaseActivity after = Ui.base(null);
        assertTrue(Ui.screen(after) instanceof AllPastesFragment);
        NavigationView again = after.findViewById(R.id.nav_view);
        assertTrue(again.getMenu().findItem(R.id.login).isVisible());
        assertFalse(again.getMenu().findItem(R.id.logout).isVisible());
    }

    /** The header switch flips night mode and relaunches the app. */
    @Test
    public void nightModeSwitch() {
        BaseActivity base = Ui.base(null);
        NavigationView nav = base.findViewById(R.id.nav_view);
        nav.getHeaderView(0).findViewById(R.id.nightModeSwitch).performClick();
        // The switch sets both the application flag and the nightmod preference, then starts
        // Splash and finishes this activity.
        assertTrue(((Main) base.getApplication()).nightMode);
        assertTrue(base.prefs.getBoolean("nightmod", false));
        assertEquals(Splash.class.getName(), shadowOf(base).getNextStartedActivity().getComponent().getClassName());
        assertTrue(base.isFinishing());
    }

    /** The first-run hint extends then shrinks the FAB once; a long press toggles the kept mode. */
    @Test
    public void fabHintAndMode() {
        BaseActivity base = Ui.base(null);
        // The hint begins about three seconds after start, so at 3.1 seconds the FAB is extended.
        Ui.idle(3100);
        assertTrue(base.createPasteFab.isExtended());
        // About two seconds later it shrinks again and FabInitialMessage is set, so the hint does
        // not run again.
        Ui.idle(2100);
        assertFalse(base.createPasteFab.isExtended());
        assertTrue(base.prefs.getBoolean("FabInitialMessage", false));
        // A long press flips FabMode; while it is true a new BaseActivity starts with the FAB
        // extended, and a second press sets it back to false.
        base.createPasteFab.performLongClick();
        assertTrue(base.prefs.getBoolean("FabMode", false));
        assertTrue(Ui.base(null).createPasteFab.isExtended());
        base.createPasteFab.performLongClick();
        assertFalse(base.prefs.getBoolean("FabMode", true));
    }

    /** The version paste above 83 shows the header's new-version view, which opens the store. */
    @Test
    public void newVersion() {
        BaseActivity base = Ui.base(null);
        View newVersion = ((NavigationView) base.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.newVersion);
        // The view appears only after the background version check, so the test waits for it; its
        // click opens a VIEW link ending in id= and the package name.
        Ui.waitUntil(() -> newVersion.getVisibility() == View.VISIBLE);
        newVersion.performClick();
        Intent store = shadowOf(base).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=" + base.getPackageName()));
    }

    /** About, developer messages, sharing the app, and Back twice to leave. */
    @Test
    public void aboutMessagesShareAndBack() {
        BaseActivity base = Ui.base(null);
        Ui.drawer(base, R.id.about);
        assertEquals(About.class.getName(), shadowOf(base).getNextStartedActivity().getComponent().getClassName());
        Ui.drawer(base, R.id.dev_msg);
        Intent user = shadowOf(base).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("sampledev", user.getStringExtra("link"));
        Ui.drawer(base, R.id.nav_share);
        // Share goes through a chooser; the text inside the wrapped intent must name the package.
        Intent share = shadowOf(base).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(base.getPackageName()));
        // About is built once only to run its setup.
        Robolectric.buildActivity(About.class).setup();
        // The first Back only shows the press-again toast; the second finishes the activity.
        base.onBackPressed();
        assertFalse(base.isFinishing());
        assertEquals(base.getString(R.string.press_back_to_exit), ShadowToast.getTextOfLatestToast());
        base.onBackPressed();
        assertTrue(base.isFinishing());
    }
}
