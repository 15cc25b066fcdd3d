/*
 * Starts the local paste server and drives the app under Robolectric's paused main looper. Tests
 * wait on a condition by stepping the looper while background threads run. They can hold AsyncTask
 * work and run it at a chosen moment, and they reach the server's API directly over OkHttp to set
 * up accounts and pastes. hold and release must be paired: hold replaces the executor for every
 * later AsyncTask until release puts the serial one back. signIn writes the user key where the app
 * reads it, so it must run before the activity that needs a signed-in user.
 */
package pzy64.pastebin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import site.PasteSite;

/** Test helpers: the paste-site stand-in, waiting on the main looper, and a signed-in user. */
public class Ui {
    /**
     * Sent as api_dev_key with every API call; the server answers each call with its invalid
     * api_dev_key error unless the key is among the dev entries it loaded.
     */
    public static final String DEV_KEY = "3f1c9a7e5b2d48c6a0e7f9b1d3c5a7e9";

    public static void site() {
        try {
            // After the first call in a JVM, the server's port is already taken and start returns
            // without replacing the running server. Failures become an AssertionError, so a
            // @BeforeClass that calls this fails with the cause attached.
            PasteSite.start();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, moving its clock on, until done holds; background tasks run meanwhile. */
    public static void waitUntil(BooleanSupplier done) {
        // The 15-second limit is wall-clock time, not looper time, because the condition usually
        // depends on server threads and background tasks.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass moves the looper's clock 50 ms, running whatever falls due, then sleeps 10
            // ms of real time so other threads can post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs anything the final step posted that is already due, without moving the clock any
        // further.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the background work of every AsyncTask started from now on, until release. */
    public static List<Runnable> hold() {
        List<Runnable> held = new ArrayList<>();
        // held::add acts as the executor, so execute only queues the work; nothing runs until
        // release.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** Runs the held work, and the work it starts, with its results; later tasks run as usual. */
    public static void release(List<Runnable> held) {
        while (!held.isEmpty()) {
            // Removing from the front runs tasks in the order they were started. Work that starts
            // new tasks appends them to held, so the loop runs those too.
            held.remove(0).run();
            // Idling after each task delivers its result on the main thread before the next task
            // starts.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only release restores the serial executor; without it, every later AsyncTask in the test
        // would be queued and never run.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /** Moves the main looper's clock on by ms. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Starts BaseActivity with intent (null: the launcher's) and waits for its first screen; the
     * storage permission request it starts with is dropped from the started activities.
     */
    public static BaseActivity base(android.content.Intent intent) {
        // setup takes the activity through create, start, resume and becoming visible.
        BaseActivity base = org.robolectric.Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        waitUntil(() -> base.getSupportFragmentManager().findFragmentById(R.id.base_layout) != null);
        // Clearing the started activities leaves only the ones a test itself triggers for
        // getNextStartedActivity to find.
        shadowOf(base).clearNextStartedActivities();
        return base;
    }

    /** The screen BaseActivity shows. */
    public static androidx.fragment.app.Fragment screen(BaseActivity base) {
        return base.getSupportFragmentManager().findFragmentById(R.id.base_layout);
    }

    /** Taps a drawer item and lets the screen change. */
    public static void drawer(BaseActivity base, int id) {
        com.google.android.material.navigation.NavigationView nav = base.findViewById(R.id.nav_view);
        // Calls the drawer listener directly instead of clicking a menu view; the 200 ms that
        // follow let the fragment transaction and its posted work run.
        base.onNavigationItemSelected(nav.getMenu().findItem(id));
        idle(200);
    }

    /** The first laid-out card holder of the given type in list. */
    public static <T> T holder(androidx.recyclerview.widget.RecyclerView list, Class<T> type) {
        // Off-screen positions have no holder; findViewHolderForAdapterPosition gives null for
        // them, and isInstance(null) is false, so they are skipped.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (type.isInstance(list.findViewHolderForAdapterPosition(i))) {
                return type.cast(list.findViewHolderForAdapterPosition(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Clicks the positive button of the dialog shown last. */
    public static void confirm() {
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The short idle lets the click's posted work run before the caller checks anything.
        idle(10);
    }

    /** Calls the site's API. */
    public static String api(String file, String... pairs) {
        FormBody.Builder form = new FormBody.Builder();
        // pairs alternate name and value. A null value drops its pair, so an optional field can be
        // passed as null; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                form.add(pairs[i], pairs[i + 1]);
            }
        }
        try {
            // Blocks the test thread. An API refusal comes back as its "Bad API request" text, not
            // as an exception.
            return new OkHttpClient().newCall(new Request.Builder().url(PasteSite.HOST + "api/" + file)
                    .post(form.build()).build()).execute().body().string();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs the user in as the app keeps it: the key encoded under "id"; returns the key. */
    public static String signIn(String name, String password) {
        String key = api("api_login.php", "api_dev_key", DEV_KEY, "api_user_name", name, "api_user_password", password);
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so an activity created right after finds the encoded key
        // under "id" in "Pref".
        context.getSharedPreferences("Pref", 0).edit().putString("id", Utils.encode(context, key)).commit();
        return key;
    }

    /** Posts a paste through the API; returns its key. */
    public static String post(String userKey, String title, String text, String format, String privacy) {
        String link = api("api_post.php", "api_dev_key", DEV_KEY, "api_option", "paste", "api_user_key", userKey,
                "api_paste_name", title, "api_paste_code", text, "api_paste_format", format, "api_paste_private", privacy);
        // A successful post answers HOST followed by the key, so cutting HOST off leaves just the
        // eight-character key.
        return link.substring(PasteSite.HOST.length());
    }
}
