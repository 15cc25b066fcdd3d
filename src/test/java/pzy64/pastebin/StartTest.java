package pzy64.pastebin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.fragment.AllPastesFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void site() {
        Ui.site();
    }

    /** J1: the launcher clears the cache and opens BaseActivity, which shows all pastes. */
    @Test
    public void splashOpensAllPastes() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).create().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(BaseActivity.class.getName(), next.getComponent().getClassName());
        BaseActivity base = Robolectric.buildActivity(BaseActivity.class, next).setup().get();
        Ui.idle(300);
        Ui.waitUntil(() -> base.getSupportFragmentManager().findFragmentById(R.id.base_layout) != null);
        assertTrue(base.getSupportFragmentManager().findFragmentById(R.id.base_layout) instanceof AllPastesFragment);
        assertEquals(base.getString(R.string.all_pastes), base.toolbar.getTitle().toString());
        NavigationView nav = base.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.login).isVisible());
        assertFalse(nav.getMenu().findItem(R.id.logout).isVisible());
        RecyclerView rv = base.findViewById(R.id.rv);
        Ui.waitUntil(() -> rv.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, base.createPasteFab.getVisibility());
    }
}
