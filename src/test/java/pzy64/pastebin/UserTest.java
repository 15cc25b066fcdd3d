/*
 * Robolectric tests of the user page, the saved-users list and search, run against the local paste
 * server that is started once for the class. Each test builds an activity, waits on the main
 * looper until its asynchronous loads land, then checks views, started intents and stored data.
 * Ui.hold and Ui.release keep background work queued, so a test can pause or leave a screen before
 * its load finishes. Cards are read through RecentTest's helpers, and some tests call inner tasks
 * or the page bridge directly to reach states the UI doesn't readily produce.
 */
package pzy64.pastebin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Executors;

import app.fragment.SaveUserSheet;
import app.fragment.SavedUsersFragment;
import app.listeners.UserStore;
import app.model.NamedValue;
import app.paste.cards.RecentAdAdapter;
import app.paste.cards.RecentAdapter;
import app.paste.cards.SavedUserAdapter;
import app.paste.cards.SearchResultAdAdapter;
import app.paste.cards.SearchResultAdapter;
import app.paste.cards.SearchUserAdapter;
import pzy64.pastebin.fragments.FragPasteSearchResult;
import recycler.adapter.section.item.BaseItem;

/** The user page, saved users and search. */
@RunWith(RobolectricTestRunner.class)
public class UserTest {

    @BeforeClass
    public static void site() {
        // Static, as @BeforeClass requires; start keeps a server already listening in this JVM, so
        // every test class can call it.
        Ui.site();
    }

    public static String snackbar(android.app.Activity activity) {
        // The snackbar's text view is found by Material's own id in the activity's view tree; this
        // gives null when no snackbar is shown.
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The user's page is scraped into cards; the user is saved once with a description. */
    @Test
    public void userPageAndSave() {
        UserActivity user = Robolectric.buildActivity(UserActivity.class, new Intent().putExtra("link", "sampledev")).setup().get();
        // The title is checked as well as the card count, because the cards and the title can
        // arrive at different times.
        Ui.waitUntil(() -> user.adapter.getItemCount() > 1 && user.toolbar.getTitle().toString().startsWith("sampledev"));
        assertEquals("sampledev's Pastebin", user.toolbar.getTitle().toString());
        List<BaseItem> cards = RecentTest.cards(user.recyclerView);
        // Ad cards are mixed in with the paste cards.
        assertTrue(cards.stream().anyMatch(c -> c instanceof RecentAdAdapter));
        // Hk3xLw9Q must be one of this user's public pastes in the server's data.
        assertTrue(cards.stream().anyMatch(c -> c instanceof RecentAdapter && ((RecentAdapter) c).paste.pasteId.equals("Hk3xLw9Q")));
        // The same user is saved twice with the same description: the first save reports "User
        // saved", and the second is refused as "User already saved".
        for (String expected : new String[]{"User saved", "User already saved"}) {
            user.saveUserButton.performClick();
            Ui.idle(100);
            // Each click opens a new sheet, so the sheet is looked up again on every round.
            SaveUserSheet sheet = (SaveUserSheet) user.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof SaveUserSheet).findFirst().get();
            sheet.contentInput.setText("writes Java");
            sheet.ok.performClick();
            Ui.idle(100);
            assertEquals(expected, snackbar(user));
        }
        List<NamedValue> saved = new UserStore(user).getUsers();
        // After two saves there is still one row, holding the first save's description.
        assertEquals(1, saved.size());
        assertEquals("writes Java", saved.get(0).value);
    }

    /** The user page fills while away; a page without the avatar, as an unknown user's, is no crash. */
    @Test
    public void userPageLeftOrWithoutAvatar() {
        // Held before the activity is built, so the page load it starts is queued, not run.
        List<Runnable> held = Ui.hold();
        // Paused before the load is released, so the results arrive while the activity is not
        // resumed.
        UserActivity away = Robolectric.buildActivity(UserActivity.class, new Intent().putExtra("link", "sampledev"))
                .setup().pause().get();
        Ui.release(held);
        assertTrue(RecentTest.ids(RecentTest.cards(away.recyclerView)).contains("Hk3xLw9Q"));
        // Even while paused, finishing the load hides the progress bar.
        assertEquals(View.INVISIBLE, away.progressBar.getVisibility());
        // A paste page, not a user page, has no user-icon image, so the task must end with an
        // empty avatarUrl, not an exception.
        UserActivity.UserInfoTask noAvatar = away.new UserInfoTask("https://pastebin.com/Hk3xLw9Q");
        // Called on the test thread, so the page is fetched synchronously and avatarUrl can be
        // read straight after.
        noAvatar.doInBackground();
        assertEquals("", noAvatar.avatarUrl);
    }

    /**
     * Saved users are listed; a tap opens the user, a long press deletes the row; leaving
     * while they load closes the dialog.
     */
    @Test
    public void savedUsers() {
        BaseActivity base = Ui.base(null);
        // The saved-users load started by the next tap stays queued.
        List<Runnable> held = Ui.hold();
        Ui.drawer(base, R.id.savedusers);
        // Leaving for the recent screen before the load runs must close the dialog the saved-users
        // screen opened.
        Ui.drawer(base, R.id.recent);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The held load runs only after its screen is gone.
        Ui.release(held);
        UserStore store = new UserStore(base);
        store.open();
        // The row goes straight into the UStore table. Each Robolectric test starts with empty app
        // data, so this is the only saved user.
        store.database.execSQL("INSERT INTO UStore VALUES ( ?, ? );", new Object[]{"reader", "reads"});
        // Closing the helper lets the fragment open the store itself.
        store.helper.close();
        Ui.drawer(base, R.id.savedusers);
        SavedUsersFragment users = (SavedUsersFragment) Ui.screen(base);
        // The screen shows three adapter items once the inserted user is loaded; holder then finds
        // its card, the only saved-user row.
        Ui.waitUntil(() -> users.adapter.getItemCount() == 3);
        SavedUserAdapter.SavedUserHolder holder = Ui.holder(users.recyclerView, SavedUserAdapter.SavedUserHolder.class);
        assertEquals("reads", holder.description.getText().toString());
        holder.card.performClick();
        Ui.idle(100);
        // A tap opens the user page with the saved name as its "link" extra.
        assertEquals("reader", shadowOf(base).getNextStartedActivity().getStringExtra("link"));
        holder.card.performLongClick();
        // A long press asks for confirmation; the positive button deletes the row from the store.
        Ui.confirm();
        assertTrue(store.getUsers().isEmpty());
    }

    public static FragPasteSearchResult search(BaseActivity base, String query) {
        SearchView search = (SearchView) shadowOf(base).getOptionsMenu().findItem(R.id.search).getActionView();
        // Passing true submits the query, as pressing search on the keyboard would.
        search.setQuery(query, true);
        Ui.idle(100);
        return (FragPasteSearchResult) Ui.screen(base);
    }

    /** A paste link opens the paste; anything but an 8-character id is refused with a toast. */
    @Test
    public void searchById() {
        BaseActivity base = Ui.base(null);
        search(base, "https://pastebin.com/Hk3xLw9Q");
        Ui.waitUntil(() -> shadowOf(base).peekNextStartedActivity() != null);
        assertEquals("Hk3xLw9Q", shadowOf(base).getNextStartedActivity().getStringExtra("id"));
        // Seven characters, one short of an id, so search is refused with a toast and no paste
        // opens.
        search(base, "Hk3xLw9");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Search functionality is removed"));
    }

    /** A removed paste loads the site search, whose page fills result cards and page numbers. */
    @Test
    public void searchResultsFromPage() throws Exception {
        BaseActivity base = Ui.base(null);
        // "zzzzzzzz" has the length of an id but isn't a paste; the server answers with its
        // removed page, and the fragment falls back to the site search.
        FragPasteSearchResult results = search(base, "zzzzzzzz");
        // Waits specifically for an https load, so any earlier load that isn't https is passed
        // over.
        Ui.waitUntil(() -> shadowOf(results.webView).getLastLoadedUrl() != null
                && shadowOf(results.webView).getLastLoadedUrl().startsWith("https"));
        assertEquals(base.getString(R.string.SearchURL) + "zzzzzzzz", shadowOf(results.webView).getLastLoadedUrl());
        // The page script reports through the interface registered as "HTMLOUT"; the test feeds it
        // what that script would send.
        FragPasteSearchResult.MyJavaScriptInterface page =
                (FragPasteSearchResult.MyJavaScriptInterface) shadowOf(results.webView).getJavascriptInterface("HTMLOUT");
        // The page's script replies on the WebView's bridge thread.
        Executors.newSingleThreadExecutor().submit(() -> {
            // One result links to a paste and one to a /u/ user page, which become a paste result
            // card and a user card.
            page.processHTML("[{\"title\":\"A paste\",\"link\":\"https://pastebin.com/Ab12Cd34\",\"content\":\"text\"},"
                    + "{\"title\":\"A user\",\"link\":\"https://pastebin.com/u/sampledev\",\"content\":\"about\"}]");
            // "TOTAL3" gives the page count, three, shown as page numbers in the list view.
            page.processHTML("TOTAL3");
        }).get();
        // Runs the UI updates the bridge calls posted to the main thread.
        Ui.idle(100);
        // The result cards sit in a child fragment inside the search screen, not in the activity's
        // own frame.
        Fragment child = results.getChildFragmentManager().findFragmentById(R.id.base_layout_frag);
        List<BaseItem> cards = RecentTest.cards((RecyclerView) child.getView().findViewById(R.id.rv));
        assertEquals("Ab12Cd34", cards.stream().filter(c -> c instanceof SearchResultAdapter).map(c -> ((SearchResultAdapter) c).result.pasteId)
                .findFirst().get());
        assertEquals("sampledev", cards.stream().filter(c -> c instanceof SearchUserAdapter).map(c -> ((SearchUserAdapter) c).user.pasteId)
                .findFirst().get());
        assertTrue(cards.stream().anyMatch(c -> c instanceof SearchResultAdAdapter));
        assertEquals(3, ((ListView) results.getView().findViewById(R.id.lv)).getAdapter().getCount());
    }
}
