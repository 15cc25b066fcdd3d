/*
 * Tests the Recent screen, which lists archive pastes in a child fragment's list with an ad card
 * mixed in, and has a format filter that replaces that child fragment. cards reads every item out
 * of the list's SectionedAdapter, ids keeps only the paste cards' ids, and positionOf finds a
 * paste card's adapter position. The second test holds the background work to check that a filter
 * tapped during the first scrape wins in the static recentItems list.
 */
package pzy64.pastebin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.fragment.RecentFragment;
import app.paste.cards.RecentAdAdapter;
import app.paste.cards.RecentAdapter;
import recycler.adapter.section.SectionedAdapter;
import recycler.adapter.section.item.BaseItem;

/** Recent pastes scraped from the archive, with ad card, filter, open and copy. */
@RunWith(RobolectricTestRunner.class)
public class RecentTest {

    @BeforeClass
    public static void site() {
        Ui.site();
    }

    /**
     * Reads through the adapter's item accessor instead of bound views, so cards outside the
     * visible area are included.
     */
    public static List<BaseItem> cards(RecyclerView rv) {
        List<BaseItem> items = new ArrayList<>();
        SectionedAdapter<?, ?> adapter = (SectionedAdapter<?, ?>) rv.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            items.add(adapter.item(i));
        }
        return items;
    }

    public static List<String> ids(List<BaseItem> items) {
        List<String> ids = new ArrayList<>();
        for (BaseItem item : items) {
            // Ad cards are not RecentAdapter and are skipped.
            if (item instanceof RecentAdapter) {
                ids.add(((RecentAdapter) item).paste.pasteId);
            }
        }
        return ids;
    }

    /** The shortcut opens the archive's cards; the filter narrows them to one format. */
    @Test
    public void recentCardsAndFilter() throws Exception {
        String key = Ui.post(null, "Recent one", "echo recent", "bash", "0");
        // This intent action opens BaseActivity straight on the Recent screen.
        BaseActivity base = Ui.base(new Intent("sampledev.RECENT"));
        RecentFragment recent = (RecentFragment) Ui.screen(base);
        // The list lives in a child fragment that is added later, so the test waits for it before
        // reading cards.
        Ui.waitUntil(() -> recent.getChildFragmentManager().findFragmentById(R.id.base_layout_frag) != null);
        RecyclerView rv = recent.getChildFragmentManager().findFragmentById(R.id.base_layout_frag).getView().findViewById(R.id.rv);
        List<BaseItem> items = cards(rv);
        assertTrue(ids(items).contains(key));
        assertTrue(ids(items).contains("Hk3xLw9Q"));
        assertTrue(items.stream().anyMatch(i -> i instanceof RecentAdAdapter));
        assertEquals("Ad", Ui.holder(rv, RecentAdAdapter.RecentAdHolder.class).adView.getText().toString());
        ((EditText) recent.getView().findViewById(R.id.langs)).setText("bash");
        recent.getView().findViewById(R.id.filter).performClick();
        // Filtering swaps in a new child fragment; the wait ends when its list is a different
        // RecyclerView from the old one.
        Ui.waitUntil(() -> recent.getChildFragmentManager().findFragmentById(R.id.base_layout_frag).getView()
                .findViewById(R.id.rv) != rv);
        RecyclerView filtered = recent.getChildFragmentManager().findFragmentById(R.id.base_layout_frag).getView().findViewById(R.id.rv);
        for (BaseItem item : cards(filtered)) {
            if (item instanceof RecentAdapter) {
                // These cards carry the format in paste.time, so every filtered card must read
                // bash.
                assertEquals("bash", ((RecentAdapter) item).paste.time);
            }
        }
        assertTrue(ids(cards(filtered)).contains(key));

        // positionOf gives -1 for a missing key; the contains check above rules that out.
        RecentAdapter.RecentHolder holder = (RecentAdapter.RecentHolder) filtered.findViewHolderForAdapterPosition(
                positionOf(filtered, key));
        holder.card.performClick();
        Ui.idle(100);
        Intent open = shadowOf(base).getNextStartedActivity();
        assertEquals(PasteActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(key, open.getStringExtra("id"));
        // A long press copies the paste's page address to the clipboard instead of opening the
        // paste.
        holder.card.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) base.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://pastebin.com/" + key, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** A filter tapped while the first scrape still runs shows the filter's rows alone. */
    @Test
    public void filterDuringScrape() {
        String key = Ui.post(null, "Filtered", "echo filtered", "bash", "0");
        // Scheduled work is held, so the filter is tapped before the first scrape has produced
        // anything.
        List<Runnable> held = Ui.hold();
        RecentFragment recent = (RecentFragment) Ui.screen(Ui.base(new Intent("sampledev.RECENT")));
        ((EditText) recent.getView().findViewById(R.id.langs)).setText("bash");
        recent.getView().findViewById(R.id.filter).performClick();
        Ui.release(held);
        // recentItems is static; after release it must hold only bash rows, the new paste among
        // them, so the unfiltered scrape must not overwrite the filtered result.
        assertTrue(RecentFragment.recentItems.stream().anyMatch(p -> p.pasteId.equals(key)));
        assertTrue(RecentFragment.recentItems.stream().allMatch(p -> p.time.equals("bash")));
    }

    /**
     * Returns the adapter position of the paste card with this id, ad cards counted, or -1 when
     * there is none.
     */
    public static int positionOf(RecyclerView rv, String key) {
        List<BaseItem> items = cards(rv);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof RecentAdapter && ((RecentAdapter) items.get(i)).paste.pasteId.equals(key)) {
                return i;
            }
        }
        return -1;
    }
}
