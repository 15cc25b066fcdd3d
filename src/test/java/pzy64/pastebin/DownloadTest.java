/*
 * Drives the paste screen and the downloads screen through the storage folder picker under
 * Robolectric, answers the picker with a document tree Uri over the temporary folder, and then
 * checks the files written there. The class rule gives each test a fresh folder, volume registers
 * part of it as the primary shared volume before any picker intent is built, and site runs once
 * before any test. Each test clicks a button or opens a drawer entry, takes the started-for-result
 * picker intent from the shadow and feeds a result back, so the answer must come after the action
 * that asked for it.
 */
package pzy64.pastebin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.storage.StorageManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import app.paste.cards.DownloadAdAdapter;
import app.paste.cards.DownloadedPasteAdapter;
import recycler.adapter.section.item.BaseItem;

/** Downloading a paste and the downloads screen. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * A new empty folder for each test, deleted afterwards; the storage volume and the picked tree
     * both live inside it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void site() {
        Ui.site();
    }

    /** The device's shared storage, which the folder picker's intent is made for. */
    public void volume(Context context) throws Exception {
        // Must run before the app builds its picker intent; newFolder gives the volume its own
        // directory, apart from the root that the picker's answer points at.
        StorageManager storage = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", folder.newFolder(), "Shared",
                android.os.Process.myUserHandle(), "mounted").setIsPrimary(true).build());
    }

    /** The first download asks for a folder, then writes Pastebin/<title>[<id>].txt into it. */
    @Test
    public void downloadPaste() throws Exception {
        // PasteTest.open always sets the title to T, so the file is T plus the id in brackets,
        // T[Hk3xLw9Q].txt, inside a Pastebin folder.
        PasteActivity paste = PasteTest.open("Hk3xLw9Q", "JAVA", false);
        volume(paste);
        paste.downloadButton.performClick();
        // The click only starts the picker; nothing is written until the result below arrives.
        Intent pick = shadowOf(paste).getNextStartedActivityForResult().intent;
        shadowOf(paste).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(TreeProvider.serve(folder.getRoot())));
        File saved = new File(folder.getRoot(), "Pastebin/T[Hk3xLw9Q].txt");
        assertEquals(paste.content, new String(Files.readAllBytes(saved.toPath())));
    }

    /** A folder picked as the screen was made again is kept for the next tap; a refused file is told. */
    @Test
    public void pickedAfterRecreateAndRefused() throws Exception {
        PasteActivity paste = PasteTest.open("Hk3xLw9Q", "JAVA", false);
        volume(paste);
        // The result goes straight to onActivityResult with no picker started by this instance, as
        // it would reach a screen made again; the next click must then write without asking for a
        // folder.
        paste.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(TreeProvider.serve(folder.getRoot())));
        paste.downloadButton.performClick();
        File saved = new File(folder.getRoot(), "Pastebin/T[Hk3xLw9Q].txt");
        assertEquals(paste.content, new String(Files.readAllBytes(saved.toPath())));
        // A folder in the file's place: the provider makes no file.
        assertTrue(saved.delete() && saved.mkdir());
        paste.downloadButton.performClick();
        assertEquals(paste.getString(R.string.unable_to_download), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Leaving while the folder toast repeats is safe; the picked folder gets a Pastebin folder
     * whose files are listed on refresh; one opens highlighted, renders, and is deleted.
     */
    @Test
    public void downloadsScreen() throws Exception {
        BaseActivity base = Ui.base(null);
        volume(base);
        Ui.drawer(base, R.id.downloads);
        // The first pick is cancelled, which leaves the screen without a folder; the test then
        // leaves for Recent and idles six seconds so anything still repeating runs after the
        // downloads screen is gone.
        shadowOf(base).receiveResult(shadowOf(base).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        Ui.drawer(base, R.id.recent);
        Ui.idle(6000);
        Ui.drawer(base, R.id.downloads);
        Intent pick = shadowOf(base).getNextStartedActivityForResult().intent;
        shadowOf(base).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(TreeProvider.serve(folder.getRoot())));
        File saved = new File(folder.getRoot(), "Pastebin/page[Ab12Cd34].txt");
        // Files.write does not create parent directories, so this works only if the pick created
        // the Pastebin folder.
        Files.write(saved.toPath(), "<html><b>hi</b></html>".getBytes());
        SwipeRefreshLayout pull = base.findViewById(R.id.SwipeRefresh);
        // SwipeRefreshLayout keeps its listener in a private field and setRefreshing does not call
        // it, so reflection fetches the listener to start a refresh.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        RecyclerView list = base.findViewById(R.id.lvdwnld);
        Ui.idle(100);
        List<BaseItem> cards = RecentTest.cards(list);
        // Position 0 is the ad card, so the saved file is the card at position 1, titled with its
        // full file name.
        assertTrue(cards.get(0) instanceof DownloadAdAdapter);
        assertEquals("page[Ab12Cd34].txt", ((DownloadedPasteAdapter) cards.get(1)).title);
        DownloadedPasteAdapter.DownloadedCardHolder holder = (DownloadedPasteAdapter.DownloadedCardHolder) list.findViewHolderForAdapterPosition(1);
        holder.card.performClick();
        Ui.idle(100);
        Intent open = shadowOf(base).getNextStartedActivity();
        // The card's intent carries androidQ set to true; the same intent then builds
        // DownloadedActivity, whose content loads in the background, hence the wait.
        assertTrue(open.getBooleanExtra("androidQ", false));
        DownloadedActivity shown = Robolectric.buildActivity(DownloadedActivity.class, open).setup().get();
        Ui.waitUntil(() -> shown.highlightView.content != null);
        assertEquals("<html><b>hi</b></html>", shown.highlightView.content);
        // The render button becomes visible only after a delay, so the test idles before checking
        // it.
        Ui.idle(500);
        assertEquals(View.VISIBLE, shown.renderButton.getVisibility());
        shown.renderButton.performClick();
        assertEquals("<html><b>hi</b></html>", shadowOf(shown).getNextStartedActivity().getStringExtra("content"));
        // A long press asks for confirmation; the file is removed only after Ui.confirm.
        holder.card.performLongClick();
        Ui.confirm();
        assertFalse(saved.exists());
    }
}
