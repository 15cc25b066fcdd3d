/*
 * Static helpers with no shared state. encode and decode are inverses over UTF-8 bytes and Base64
 * without line breaks, so a string round-trips unchanged. The animation helpers start
 * ViewPropertyAnimator runs on the given views and return at once.
 */
package pzy64.pastebin;

import android.content.Context;
import android.util.Base64;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Small helpers shared by the screens: card animations, the encoding of values kept in the
 * preferences (the user key "id" and "now"), and emptying the cache folder.
 */
public class Utils {

    /** Entry animation of a freshly bound card: it fades in while rising into place. */
    public static void animateCard(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        view.setAlpha(0f);
        // The offset is 24 dp in pixels: at density 2.0 the card starts 48 px low and rises into
        // place over 250 ms.
        view.setTranslationY(view.getResources().getDisplayMetrics().density * 24);
        view.animate().alpha(1f).translationY(0f).setDuration(250).start();
    }

    /** Tap feedback: the view dips and springs back within the 80 ms callers wait after it. */
    public static void animateTap(final View view) {
        // The two 40 ms halves add up to the 80 ms; the second half is chained by withEndAction.
        view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(40).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().scaleX(1f).scaleY(1f).setDuration(40).start();
            }
        }).start();
    }

    /**
     * Decodes a value written by encode; a missing value gives "", and a value that encode did not
     * write throws IllegalArgumentException.
     */
    public static String decode(Context context, String s) {
        // NO_WRAP matches encode, so no line breaks are expected, and the bytes are read back as
        // UTF-8.
        return s == null ? "" : new String(Base64.decode(s, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    /** Deletes everything inside dir, keeping dir itself. */
    public static void clearDirectory(File dir) {
        File[] children = dir.listFiles();
        // listFiles gives null when dir is not a directory or can't be listed; in that case
        // nothing is deleted.
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Children are emptied first because File.delete removes a directory only when it
                // is empty.
                clearDirectory(child);
            }
            child.delete();
        }
    }

    /** Encodes a value for the preferences; decode gives it back. */
    public static String encode(Context context, String s) {
        // s must not be null, or getBytes throws. Example: "ab" encodes to "YWI=".
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
