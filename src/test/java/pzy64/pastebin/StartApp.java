/*
 * Starts the app the way a launcher would and reports its first screen; it runs as a JUnit test
 * only so that Robolectric hosts it. Splash is created, and the activity it starts becomes a
 * visible BaseActivity. Once the list has filled, the toolbar title, the screen's fragment, the
 * visible drawer items, the FAB text and each card's texts are printed, and the window is drawn
 * into a PNG. Native graphics mode makes that drawing produce real pixels.
 */
package pzy64.pastebin;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command, not a test: boots the paste-site stand-in, starts the app from its
 * launcher (Splash) under Robolectric, prints what the first screen shows and writes
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Ui.site();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Splash's started intent is reused so BaseActivity opens exactly as it would after
        // launch; visible attaches the window so it is laid out and can be drawn.
        BaseActivity base = Robolectric.buildActivity(BaseActivity.class, shadowOf(splash).getNextStartedActivity())
                .setup().visible().get();
        Ui.idle(300);
        Ui.waitUntil(() -> base.getSupportFragmentManager().findFragmentById(R.id.base_layout) != null);
        RecyclerView list = base.findViewById(R.id.rv);
        Ui.waitUntil(() -> list.getAdapter().getItemCount() > 0);
        Ui.idle(1000);
        System.out.println("Toolbar: " + base.toolbar.getTitle());
        System.out.println("Screen:  " + base.getSupportFragmentManager().findFragmentById(R.id.base_layout).getClass().getSimpleName());
        Menu menu = ((NavigationView) base.findViewById(R.id.nav_view)).getMenu();
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                // Visible titles are joined with a comma and a space, with none before the first.
                items.append(items.length() == 0 ? "" : ", ").append(menu.getItem(i).getTitle());
            }
        }
        System.out.println("Drawer:  " + items);
        System.out.println("FAB:     " + base.createPasteFab.getText());
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("Card:    " + texts(list.getChildAt(i)));
        }
        View root = base.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so a window with no size still gets
        // a 1 by 1 picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target directory must exist there.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png");
    }

    /**
     * Collects the text of every TextView under a view depth-first, each followed by a space; leaf
     * views of other kinds add nothing.
     */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder s = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                s.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return s.toString();
    }
}
