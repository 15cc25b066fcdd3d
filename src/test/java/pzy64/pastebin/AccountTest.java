/*
 * Robolectric tests that drive the login, account, own-pastes and create-paste screens by clicks.
 * Each outcome is then checked in three places: on screen, through direct API calls with Ui.api
 * and Ui.DEV_KEY, and in the "Pref" preferences or the DStore table. site runs once for the class
 * before any test. Tests that need an account call Ui.signIn, whose returned user key is also used
 * for direct API calls. login, sheet and raw are helpers shared by the tests.
 */
package pzy64.pastebin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.List;

import app.fragment.AccountFragment;
import app.fragment.CreatePasteSheet;
import app.fragment.MyPastesFragment;
import app.listeners.DataStore;
import app.paste.cards.MyPasteAdAdapter;
import app.paste.cards.MyPasteAdapter;
import app.paste.cards.MyPasteAdapter2;
import app.paste.cards.MyPasteAllAdAdapter;
import recycler.adapter.section.item.BaseItem;

/** Login, account, own pastes, creating pastes and all pastes. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @BeforeClass
    public static void site() {
        Ui.site();
    }

    /**
     * Builds and resumes a fresh Login, types the credentials, taps login and blocks until its
     * progress dialog is hidden, so the request has ended either way when this returns.
     */
    public static Login login(String name, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(name);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        Ui.waitUntil(() -> !login.progressDialog.isShowing());
        return login;
    }

    /** A good login stores the key under "id" and says so; BaseActivity restarts logged in. */
    @Test
    public void loginStoresKey() throws Exception {
        Login login = login("reader", "reader-pass");
        // The key the API itself gives for the same credentials. The preference holds it encoded,
        // hence the decode before comparing.
        String key = Ui.api("api_login.php", "api_dev_key", Ui.DEV_KEY, "api_user_name", "reader", "api_user_password", "reader-pass");
        assertEquals(key, Utils.decode(login, login.getSharedPreferences("Pref", 0).getString("id", null)));
        AlertDialog success = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.you_are_login), ((TextView) success.findViewById(android.R.id.message)).getText().toString());
        // Login reports success to whoever started it.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        BaseActivity base = Ui.base(null);
        Ui.drawer(base, R.id.login);
        // The drawer's login item starts Login for a result; feeding RESULT_OK back must finish
        // this BaseActivity and start a new one.
        Intent started = shadowOf(base).getNextStartedActivityForResult().intent;
        assertEquals(Login.class.getName(), started.getComponent().getClassName());
        shadowOf(base).receiveResult(started, Activity.RESULT_OK, null);
        assertTrue(base.isFinishing());
        assertEquals(BaseActivity.class.getName(), shadowOf(base).getNextStartedActivity().getComponent().getClassName());
    }

    /** A wrong password, or no answer, stores nothing and shows the error; Sign-up opens the site's page. */
    @Test
    public void wrongPassword() {
        Login login = login("reader", "wrong");
        assertFalse(login.getSharedPreferences("Pref", 0).contains("id"));
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.login_error), ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // The toast carries the API's own error text.
        assertEquals("Bad API request, invalid login", ShadowToast.getTextOfLatestToast());
        // The site unreachable: every connection goes through a proxy that nothing listens on.
        ProxySelector net = ProxySelector.getDefault();
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("localhost", 1)));
        try {
            login = login("reader", "reader-pass");
        } finally {
            // Restored in finally so later tests connect normally even if login throws.
            ProxySelector.setDefault(net);
        }
        error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.login_error), ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // Only part of the failure message is fixed, so it is matched as a substring.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Failed to connect"));
        login.findViewById(R.id.signup).performClick();
        // Sign-up starts a view intent on the site's sign-up page.
        assertEquals("https://pastebin.com/signup", shadowOf(login).getNextStartedActivity().getDataString());
    }

    /** The account screen shows the user's details; a bad key leads to Login. */
    @Test
    public void accountDetails() throws Exception {
        Ui.signIn("sampledev", "sample-pass");
        BaseActivity base = Ui.base(null);
        Ui.drawer(base, R.id.my_self);
        AccountFragment account = (AccountFragment) Ui.screen(base);
        // The details arrive in the background; a non-empty name marks the load as done.
        Ui.waitUntil(() -> account.nameView.getText().length() > 0);
        assertEquals("sampledev", account.nameView.getText().toString());
        assertEquals("sampledev@example.com", account.emailView.getText().toString());
        assertEquals("PRO", account.accountTypeView.getText().toString());

        // The key is well encoded but wrong: decode succeeds, so only the API can reject it.
        base.prefs.edit().putString("id", Utils.encode(base, "not-a-key")).commit();
        // Leaving the account screen and reopening it reloads it with the new key.
        Ui.drawer(base, R.id.my_pastes_all);
        Ui.drawer(base, R.id.my_self);
        // On rejection the name shows "error" and Login is started.
        Ui.waitUntil(() -> "error".contentEquals(account.nameView.getText()));
        assertEquals(Login.class.getName(), shadowOf(base).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Own pastes listed from the API with their details; open, copy and delete on the site; a
     * failed list stops loading.
     */
    @Test
    public void myPastes() throws Exception {
        String userKey = Ui.signIn("sampledev", "sample-pass");
        // The content "12345" is 5 bytes and is shown below as "5 B"; visibility "1" is shown as
        // "Unlisted".
        String key = Ui.post(userKey, "Listed", "12345", "python", "1");
        BaseActivity base = Ui.base(null);
        Ui.drawer(base, R.id.my_pastes);
        MyPastesFragment mine = (MyPastesFragment) Ui.screen(base);
        // The list loads in the background, so the test waits until the adapter holds more than
        // one item.
        Ui.waitUntil(() -> mine.pastesAdapter.getItemCount() > 1);
        List<BaseItem> cards = RecentTest.cards(mine.recyclerView);
        assertTrue(cards.stream().anyMatch(c -> c instanceof MyPasteAdAdapter));
        int at = 0;
        // Scans for the card of the posted paste. If the card is missing, the index runs past the
        // end, get throws and the test fails.
        while (!(cards.get(at) instanceof MyPasteAdapter2 && ((MyPasteAdapter2) cards.get(at)).paste.pasteId.equals(key))) {
            at++;
        }
        // Scrolling and idling lay the card out; findViewHolderForAdapterPosition gives null for a
        // position that is not laid out.
        mine.recyclerView.scrollToPosition(at);
        Ui.idle(100);
        MyPasteAdapter2.MyPasteHolder holder = (MyPasteAdapter2.MyPasteHolder) mine.recyclerView.findViewHolderForAdapterPosition(at);
        assertEquals("python", holder.language.getText().toString());
        assertEquals("Unlisted", holder.visibility.getText().toString());
        assertEquals("5 B", holder.size.getText().toString());
        holder.card.performClick();
        Ui.idle(100);
        Intent open = shadowOf(base).getNextStartedActivity();
        // Opening one of the user's pastes passes logged=true along with its id.
        assertTrue(open.getBooleanExtra("logged", false));
        assertEquals(key, open.getStringExtra("id"));
        holder.card.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) base.getSystemService(Context.CLIPBOARD_SERVICE);
        // A long click copies the paste's full link.
        assertEquals("https://pastebin.com/" + key, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        holder.deleteButton.performClick();
        // Deletion asks first. Once the dialog is confirmed, the "Deleted" toast marks the API
        // call as done.
        Ui.confirm();
        Ui.waitUntil(() -> "Deleted".equals(ShadowToast.getTextOfLatestToast()));
        // The API listing no longer has the key.
        assertFalse(Ui.api("api_post.php", "api_dev_key", Ui.DEV_KEY, "api_user_key", userKey, "api_option", "list").contains(key));
        base.prefs.edit().putString("id", Utils.encode(base, "not-a-key")).commit();
        // SwipeRefreshLayout keeps its listener in a private field, read here by reflection to
        // trigger a refresh by hand. With the bad key stored above, the list must fail and still
        // stop the spinner.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(mine.refreshLayout)).onRefresh();
        Ui.waitUntil(() -> !mine.refreshLayout.isRefreshing());
    }

    /** Edit opens the in-app sheet when that setting is on, else the site's edit page. */
    @Test
    public void editMyPaste() throws Exception {
        String userKey = Ui.signIn("sampledev", "sample-pass");
        String key = Ui.post(userKey, "Edited", "old text", "text", "0");
        BaseActivity base = Ui.base(null);
        Ui.drawer(base, R.id.my_pastes);
        MyPastesFragment mine = (MyPastesFragment) Ui.screen(base);
        Ui.waitUntil(() -> mine.pastesAdapter.getItemCount() > 1);
        // The first card, whichever paste it is, serves for the browser path.
        mine.recyclerView.scrollToPosition(0);
        Ui.idle(100);
        MyPasteAdapter2.MyPasteHolder holder = Ui.holder(mine.recyclerView, MyPasteAdapter2.MyPasteHolder.class);
        holder.editButton.performClick();
        Ui.idle(100);
        Intent browser = shadowOf(base).getNextStartedActivity();
        assertEquals("EDIT", browser.getStringExtra("BOTTOM"));
        // Without inAppEdit, the browser intent gets the edit address followed by the id shown on
        // the card, plus the "EDIT" marker under BOTTOM.
        assertEquals(base.getString(R.string.edit_paste_addr) + holder.pasteId.getText(), browser.getStringExtra("URL"));

        base.prefs.edit().putBoolean("inAppEdit", true).commit();
        // The edit reads its id from the card's text, so writing key there points the in-app edit
        // at the paste posted above.
        holder.pasteId.setText(key);
        holder.editButton.performClick();
        Ui.idle(100);
        // The sheet appears asynchronously, hence the wait; it opens filled with the paste's
        // current text.
        Ui.waitUntil(() -> sheet(base) != null);
        CreatePasteSheet sheet = sheet(base);
        assertEquals("old text", sheet.contentInput.getText().toString());
        sheet.contentInput.setText("new text");
        sheet.okButton.performClick();
        // Saving leaves the old key out of the user's list; the wait covers the background
        // request.
        Ui.waitUntil(() -> !Ui.api("api_post.php", "api_dev_key", Ui.DEV_KEY, "api_user_key", userKey, "api_option", "list").contains(key));
    }

    /**
     * Finds the CreatePasteSheet among the activity's fragments, or null when none is attached,
     * which lets it serve as a wait condition.
     */
    public static CreatePasteSheet sheet(BaseActivity base) {
        for (androidx.fragment.app.Fragment f : base.getSupportFragmentManager().getFragments()) {
            if (f instanceof CreatePasteSheet) {
                return (CreatePasteSheet) f;
            }
        }
        return null;
    }

    /** A posted paste is on the site with the chosen privacy and expiry, its link copied, its row stored. */
    @Test
    public void createPaste() throws Exception {
        String userKey = Ui.signIn("sampledev", "sample-pass");
        BaseActivity base = Ui.base(null);
        base.createPasteFab.performClick();
        Ui.idle(100);
        CreatePasteSheet sheet = sheet(base);
        // The sheet fills its language field in the background; "java" and the "1 Weeks" expiry
        // are its defaults.
        Ui.waitUntil(() -> "java".contentEquals(sheet.langsInput.getText()));
        assertEquals("1 Weeks", sheet.expirySpinner.getSelectedItem());
        sheet.titleInput.setText("Created");
        sheet.contentInput.setText("made in the sheet");
        sheet.langsInput.setText("lua");
        // Visibility index 1 is sent as private 1 and stored as "Unlisted". Expiry index 3 yields
        // 86400 seconds, 24 × 3600, between the paste's date and its expiry.
        sheet.visibilitySpinner.setSelection(1);
        sheet.expirySpinner.setSelection(3);
        sheet.okButton.performClick();
        // Both send buttons are disabled while posting, so a second tap can't send twice.
        assertFalse(sheet.okButton.isEnabled() || sheet.okButton2.isEnabled());
        Ui.waitUntil(() -> sheet.posted);
        ClipboardManager clipboard = (ClipboardManager) base.getSystemService(Context.CLIPBOARD_SERVICE);
        // The posted link lands on the clipboard, and the key is whatever follows the site prefix.
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        String key = link.substring("https://pastebin.com/".length());
        assertEquals("made in the sheet", raw(key));
        String listed = Ui.api("api_post.php", "api_dev_key", Ui.DEV_KEY, "api_user_key", userKey, "api_option", "list");
        // The listing is cut at this paste's entry, so the lazy regexes below take the first date
        // fields after it, which are this paste's; (?s) lets . cross line ends.
        listed = listed.substring(listed.indexOf("<paste_key>" + key));
        long date = Long.parseLong(listed.replaceAll("(?s).*?<paste_date>(\\d+).*", "$1"));
        long expires = Long.parseLong(listed.replaceAll("(?s).*?<paste_expire_date>(\\d+).*", "$1"));
        assertEquals(86400, expires - date);
        assertTrue(listed.contains("<paste_private>1</paste_private>"));
        DataStore store = new DataStore(base);
        store.open();
        // The row keeps the title, the visibility name and the language chosen in the sheet.
        Cursor row = store.database.rawQuery("SELECT title, visibility, lang FROM DStore WHERE id_ = ?", new String[]{key});
        assertTrue(row.moveToFirst());
        assertEquals("Created|Unlisted|lua", row.getString(0) + "|" + row.getString(1) + "|" + row.getString(2));
        row.close();
        // Closing the helper releases the database the test opened alongside the app.
        store.helper.close();
        // The sheet closes itself after a successful post.
        Ui.waitUntil(() -> !sheet.isAdded());
    }

    /**
     * All pastes lists the stored rows newest first; open, copy the link, delete the row and its
     * card, asked on its own screen though another has listed cards since.
     */
    @Test
    public void allPastes() {
        BaseActivity base = Ui.base(null);
        // Waits for the first load, so the rows inserted next are picked up only by a reload.
        Ui.waitUntil(() -> ((RecyclerView) base.findViewById(R.id.rv)).getAdapter().getItemCount() > 0);
        DataStore store = new DataStore(base);
        store.open();
        // Rows go straight into DStore; the row inserted later must be listed first.
        store.database.execSQL("INSERT INTO DStore VALUES ( ? , ? , ? , ? );", new Object[]{"Old12345", "Older", "Public", "text"});
        store.database.execSQL("INSERT INTO DStore VALUES ( ? , ? , ? , ? );", new Object[]{"New12345", "Newer", "Private", "java"});
        store.helper.close();
        // Switching screens and back reloads the list from the table.
        Ui.drawer(base, R.id.recent);
        Ui.drawer(base, R.id.my_pastes_all);
        RecyclerView rv = base.findViewById(R.id.rv);
        // Four items in all, an ad card among them.
        Ui.waitUntil(() -> rv.getAdapter().getItemCount() == 4);
        assertTrue(RecentTest.cards(rv).stream().anyMatch(c -> c instanceof MyPasteAllAdAdapter));
        MyPasteAdapter.MyPasteCardHolder holder = Ui.holder(rv, MyPasteAdapter.MyPasteCardHolder.class);
        assertEquals("New12345", holder.id.getText().toString());
        holder.card.performClick();
        Ui.idle(100);
        assertEquals("New12345", shadowOf(base).getNextStartedActivity().getStringExtra("id"));
        holder.card.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) base.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://pastebin.com/New12345", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A second BaseActivity lists its own cards, so the delete below must still ask on base.
        RecyclerView other = Ui.base(null).findViewById(R.id.rv);
        Ui.waitUntil(() -> other.getAdapter().getItemCount() == 4);
        holder.deleteButton.performClick();
        // The dialog's context may be wrapped; peeling off ContextWrapper layers reaches the
        // activity that owns it.
        Context owner = ShadowDialog.getLatestDialog().getContext();
        while (!(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        assertSame(base, owner);
        Ui.confirm();
        // The card goes at once, 4 to 3, and the table keeps only the other inserted row.
        assertEquals(3, rv.getAdapter().getItemCount());
        store.open();
        Cursor rows = store.database.rawQuery("SELECT id_ FROM DStore", null);
        assertTrue(rows.moveToFirst());
        assertEquals("Old12345", rows.getString(0));
        assertFalse(rows.moveToNext());
        store.helper.close();
    }

    /** Text shared to the app, and the create action, open the sheet; shared text fills it. */
    @Test
    public void sharedTextOpensSheet() {
        // A text/plain share fills the sheet's title from the subject and its content from the
        // text.
        BaseActivity shared = Ui.base(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "From elsewhere").putExtra(Intent.EXTRA_TEXT, "shared words"));
        assertEquals("From elsewhere", sheet(shared).titleInput.getText().toString());
        assertEquals("shared words", sheet(shared).contentInput.getText().toString());
        // The custom create action opens the sheet too.
        assertTrue(sheet(Ui.base(new Intent("sampledev.CREATEPASTE"))) != null);
    }

    /** An API error is shown and keeps the sheet open; dismissed text comes back as a draft. */
    @Test
    public void apiErrorAndDraft() {
        BaseActivity base = Ui.base(null);
        base.createPasteFab.performClick();
        Ui.idle(100);
        CreatePasteSheet sheet = sheet(base);
        sheet.titleInput.setText("Draft title");
        // Sent with a title but no content, so the API answers with an error.
        sheet.okButton.performClick();
        // The sheet is not cancelable while sending; becoming cancelable again marks the end of
        // the request.
        Ui.waitUntil(() -> sheet.isCancelable());
        assertEquals("Error :Bad API request, api_paste_code was empty", ShadowToast.getTextOfLatestToast());
        // Both buttons come back so the user can retry.
        assertTrue(sheet.okButton.isEnabled() && sheet.okButton2.isEnabled());
        // Dismissing keeps the typed text as a draft, shown again when the sheet next opens.
        sheet.dismiss();
        Ui.idle(100);
        base.createPasteFab.performClick();
        Ui.idle(100);
        assertEquals("Draft title", sheet(base).titleInput.getText().toString());
    }

    /**
     * Fetches a paste's raw text synchronously with a new OkHttp client and reads the whole body
     * as a string.
     */
    public static String raw(String key) throws Exception {
        return new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url("https://pastebin.com/raw/" + key).build())
                .execute().body().string();
    }
}
