/*
 * Exercises PasteActivity end to end against the site that is set up once per class: loading a
 * paste by id, the answers that are not a paste, the logged path, loading in the background and
 * network failure, wrapping, language choice, the options menu and incoming links. Most tests go
 * through open, which builds the screen from an intent and waits until highlightView.content
 * leaves the loading text, so assertions see the finished load. The id, title, lang and logged
 * extras choose what is fetched and how. Ui.post creates pastes for a test, and shared reads the
 * text out of the chooser intent that a share item starts.
 */
package pzy64.pastebin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.List;

import com.pddstudio.highlightjs.models.Language;

/** PasteActivity: view, menu, render, links from outside. */
@RunWith(RobolectricTestRunner.class)
public class PasteTest {
    /**
     * The text the screen shows while a paste loads; open polls until content differs from it, so
     * the removed and error messages also end the wait.
     */
    public static final String LOADING = "Loading content.....";

    @BeforeClass
    public static void site() {
        Ui.site();
    }

    public static PasteActivity open(Intent intent) {
        PasteActivity paste = Robolectric.buildActivity(PasteActivity.class, intent).setup().get();
        Ui.waitUntil(() -> !LOADING.equals(paste.highlightView.content));
        return paste;
    }

    public static PasteActivity open(String id, String lang, boolean logged) {
        // The title is always T, which is why downloads are named T[id].txt.
        return open(new Intent().putExtra("id", id).putExtra("title", "T").putExtra("lang", lang).putExtra("logged", logged));
    }

    /** The raw text is shown and the author is looked up for the snackbar and menu. */
    @Test
    public void viewPaste() throws Exception {
        // A paste posted by a signed-in user has an author that the screen looks up separately, so
        // the author needs its own wait after the content has arrived.
        String key = Ui.post(Ui.signIn("sampledev", "sample-pass"), "Shown", "int x = 1;", "java", "0");
        PasteActivity paste = open(key, "java", false);
        assertTrue(paste.highlightView.content.startsWith("int x = 1;"));
        Ui.waitUntil(() -> "sampledev".equals(paste.author));
        // The java lang extra selects the JAVA highlighter, and a known author makes the user menu
        // item visible.
        assertEquals(Language.JAVA, paste.highlightView.language);
        assertTrue(paste.menu.findItem(R.id.user).isVisible());
    }

    /** The answers that are not a paste: removed page, spam page, and an HTML page to scrape. */
    @Test
    public void removedSpamAndHtmlAnswers() throws Exception {
        // An unknown id yields the removed message as the content, not an error.
        assertEquals("Sorry, selected content is removed!!", open("NoSuchId", "TEXT", false).highlightView.content);

        String spam = Ui.post(null, "S", "<title>Possible Spam Detected</title>", "text", "0");
        // The spam page is recognised from the fetched content and hands over to BrowserActivity
        // in SPAM mode on the paste's page address; the test waits for that started activity
        // instead of waiting for content.
        PasteActivity paste = Robolectric.buildActivity(PasteActivity.class,
                new Intent().putExtra("id", spam).putExtra("title", "S")).setup().get();
        Ui.waitUntil(() -> shadowOf(paste).peekNextStartedActivity() != null);
        Intent browser = shadowOf(paste).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("SPAM", browser.getStringExtra("BOTTOM"));
        assertEquals("https://pastebin.com/" + spam, browser.getStringExtra("URL"));

        // The page's text comes trimmed, unlike the raw text.
        String page = Ui.post(null, "P", "  <title>x - Pastebin.com</title>", "text", "0");
        assertTrue(open(page, "TEXT", false).highlightView.content.startsWith("<title>x - Pastebin.com</title>"));
    }

    /** From the user's own list the paste comes through the API, which shows private pastes. */
    @Test
    public void ownPrivatePasteThroughApi() throws Exception {
        // With logged true the paste is fetched through the account; the same key opened without
        // it comes back as removed.
        String key = Ui.post(Ui.signIn("sampledev", "sample-pass"), "Mine", "secret text", "text", "2");
        assertTrue(open(key, "TEXT", true).highlightView.content.startsWith("secret text"));
        assertEquals("Sorry, selected content is removed!!", open(key, "TEXT", false).highlightView.content);
    }

    /** A paste loads while its screen is away; a logged fetch that fails says so. */
    @Test
    public void pasteLeftOrUnreachable() {
        // Ui.hold collects the background work instead of running it; the screen is paused before
        // release, so the load completes while the screen is not in front and must still fill the
        // content.
        List<Runnable> held = Ui.hold();
        ActivityController<PasteActivity> away = Robolectric.buildActivity(PasteActivity.class,
                new Intent().putExtra("id", "Hk3xLw9Q").putExtra("title", "T")).setup().pause();
        Ui.release(held);
        assertTrue(away.get().highlightView.content.startsWith("class Hello"));
        // The site unreachable: every connection goes through a proxy that nothing listens on.
        ProxySelector net = ProxySelector.getDefault();
        // Port 1 on localhost takes no connections, so every fetch fails through this proxy and
        // the logged path shows its error text; the default selector is global to the JVM, so
        // finally puts it back for later tests.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("localhost", 1)));
        try {
            assertTrue(open("Hk3xLw9Q", "TEXT", true).highlightView.content.startsWith("Error loading Paste!"));
        } finally {
            ProxySelector.setDefault(net);
        }
    }

    /** Wrapping follows the settings: off leaves the text, on breaks it near the margin. */
    @Test
    public void wrapText() {
        PasteActivity paste = open("NoSuchId", "TEXT", false);
        String text = "aaaa bbbb cccc dddd eeee ffff gggg hhhh iiii jjjj";
        // With no wrap preference the text comes back unchanged.
        assertEquals(text, paste.wrapText(text));
        SharedPreferences.Editor prefs = paste.getSharedPreferences("Pref", 0).edit();
        // commit writes synchronously, so the next call already sees wrapping on with margin 20.
        prefs.putBoolean("textWrap", true).putInt("textWrapMargin", 20).commit();
        // With margin 20 the later lines hold at most 19 characters, such as eeee ffff gggg hhhh,
        // and every line, the last included, ends in a newline; the first break comes right after
        // aaaa.
        assertEquals("aaaa\nbbbb cccc dddd\neeee ffff gggg hhhh\niiii jjjj\n", paste.wrapText(text));
    }

    /** Language names are matched top to bottom; HTML brings the render button. */
    @Test
    public void languageOrderAndRender() {
        PasteActivity paste = open("NoSuchId", "TEXT", false);
        paste.applyLanguage("COFFEESCRIPT");
        assertEquals(Language.COFFEE_SCRIPT, paste.highlightView.language);
        // JAVASCRIPT resolves to JAVA, so a JAVA check is met before any JavaScript one; the order
        // of the checks decides overlapping names.
        paste.applyLanguage("JAVASCRIPT");
        assertEquals(Language.JAVA, paste.highlightView.language);
        // After a string that is no language the highlighter is C_PLUS_PLUS, and a null name
        // neither throws nor changes it.
        paste.applyLanguage("0 min ago");
        assertEquals(Language.C_PLUS_PLUS, paste.highlightView.language);
        paste.applyLanguage(null);
        assertEquals(Language.C_PLUS_PLUS, paste.highlightView.language);
        assertEquals(View.GONE, paste.renderButton.getVisibility());
        // HTML brings the render button only after a short delay, hence the idle.
        paste.applyLanguage("html5");
        assertEquals(Language.HTML, paste.highlightView.language);
        Ui.idle(500);
        assertEquals(View.VISIBLE, paste.renderButton.getVisibility());
        // The button sends whatever content holds at click time, so setting the field chooses what
        // is rendered; RenderActivity loads it as data into its WebView.
        paste.content = "<b>bold</b>";
        paste.renderButton.performClick();
        Intent render = shadowOf(paste).getNextStartedActivity();
        assertEquals("<b>bold</b>", render.getStringExtra("content"));
        RenderActivity shown = Robolectric.buildActivity(RenderActivity.class, render).setup().get();
        assertEquals("<b>bold</b>", shadowOf(shown.webView).getLastLoadDataWithBaseURL().data);
    }

    /** Copy, raw view, the three shares and the author's page. */
    @Test
    public void pasteMenu() {
        PasteActivity paste = open("Hk3xLw9Q", "JAVA", false);
        // The user item needs the author, so the menu is used only after the author lookup has
        // finished.
        Ui.waitUntil(() -> paste.author != null);
        shadowOf(paste).clickMenuItem(R.id.action_copy);
        ClipboardManager clipboard = (ClipboardManager) paste.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(paste.content, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        shadowOf(paste).clickMenuItem(R.id.action_raw);
        Intent raw = shadowOf(paste).getNextStartedActivity();
        PasteRawActivity rawView = Robolectric.buildActivity(PasteRawActivity.class, raw).setup().get();
        assertEquals(paste.content, ((TextView) rawView.findViewById(R.id.txt)).getText().toString());
        // The raw screen shows the same content, with the paste id as the toolbar subtitle.
        assertEquals("Hk3xLw9Q", ((androidx.appcompat.widget.Toolbar) rawView.findViewById(R.id.toolbar)).getSubtitle());
        shadowOf(paste).clickMenuItem(R.id.share_text);
        assertEquals(paste.content, shared(paste));
        shadowOf(paste).clickMenuItem(R.id.share_link);
        assertEquals("https://pastebin.com/Hk3xLw9Q", shared(paste));
        shadowOf(paste).clickMenuItem(R.id.share_raw_link);
        assertEquals("https://pastebin.com/raw/Hk3xLw9Q", shared(paste));
        shadowOf(paste).clickMenuItem(R.id.user);
        Intent user = shadowOf(paste).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("sampledev", user.getStringExtra("link"));
    }

    /**
     * Each share item starts a chooser whose EXTRA_INTENT holds the actual share intent, and the
     * shared text is that intent's EXTRA_TEXT; each call consumes the next started activity, so
     * calls must follow their clicks in order.
     */
    public static String shared(PasteActivity paste) {
        Intent chooser = shadowOf(paste).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The site's links open PasteActivity (paste id) and UserActivity (/u/ name). */
    @Test
    public void siteLinks() {
        Context context = Robolectric.buildActivity(Splash.class).get();
        // Paste ids and /u/ user paths must each resolve to exactly one activity.
        assertEquals(PasteActivity.class.getName(), resolve(context, "https://pastebin.com/Hk3xLw9Q"));
        assertEquals(UserActivity.class.getName(), resolve(context, "https://pastebin.com/u/sampledev"));
        assertEquals(UserActivity.class.getName(), resolve(context, "https://pastebin.com/u/reader"));
        // A plain VIEW link carries no id extra; the id is taken from the link's path.
        PasteActivity paste = open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://pastebin.com/Hk3xLw9Q")));
        assertEquals("Hk3xLw9Q", paste.pasteId);
        assertTrue(paste.highlightView.content.startsWith("class Hello"));
    }

    /**
     * Queries the manifest's filters for a browsable VIEW of the link and fails unless exactly one
     * activity matches; returns that activity's class name.
     */
    public static String resolve(Context context, String link) {
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE), 0);
        assertEquals(1, found.size());
        return found.get(0).activityInfo.name;
    }
}
