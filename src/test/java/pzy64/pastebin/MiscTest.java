/*
 * Checks single screens and helper classes on their own: the settings screen's writes to the Pref
 * preferences, BrowserActivity's two modes chosen by the BOTTOM extra, Utils' reversible encoding
 * of stored values, and the parcel round trips of ResultReceiverParcel, StorageRoot and
 * TextHelper.readInterface. Unlike the other classes, this one never calls Ui.site. emptyReceiver
 * builds the shared input for the parcel tests: a parcel that holds one null binder, rewound so
 * that reading starts at it.
 */
package pzy64.pastebin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.receiver.ResultReceiverParcel;
import storage.roots.RootManager;
import storage.roots.StorageRoot;
import util.text.TextHelper;

/** Settings, BrowserActivity, the stored-value encoding and the library pieces. */
@RunWith(RobolectricTestRunner.class)
public class MiscTest {

    /** Each setting is written to the preferences the paste screens read. */
    @Test
    public void settings() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        SharedPreferences prefs = settings.getSharedPreferences("Pref", 0);
        // The margin row stays hidden until wrapping is switched on; checking a box writes its
        // preference at once.
        View margin = settings.findViewById(R.id.textWrapMArginSettings);
        assertEquals(View.GONE, margin.getVisibility());
        ((CheckBox) settings.findViewById(R.id.inappedit)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.textWrap)).setChecked(true);
        assertTrue(prefs.getBoolean("inAppEdit", false));
        assertTrue(prefs.getBoolean("textWrap", false));
        assertEquals(View.VISIBLE, margin.getVisibility());
        SeekBar seek = settings.findViewById(R.id.wordWrapMargin);
        // The margin starts at 40, the same default that the preference read below falls back to.
        assertEquals("40", ((TextView) settings.findViewById(R.id.wordWrapMarginValue)).getText().toString());
        // Setting 0 reads back as 1, so the bar never holds zero.
        seek.setProgress(0);
        assertEquals(1, seek.getProgress());
        seek.setProgress(25);
        // A setProgress call from code never starts or stops tracking, so the test calls
        // onStopTrackingTouch itself; that is where the value 25 gets saved.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals(25, prefs.getInt("textWrapMargin", 40));
    }

    /** The captcha and edit modes, and the progress bar following the page. */
    @Test
    public void browserModes() {
        // BOTTOM picks the mode: SPAM sets the captcha title and bottom text, EDIT sets the edit
        // title and hides the bottom text; both load the URL extra.
        BrowserActivity spam = Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra("URL", "https://pastebin.com/Ab12Cd34").putExtra("BOTTOM", "SPAM")).setup().get();
        assertEquals(spam.getString(R.string.fill_captcha), ((Toolbar) spam.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(spam.getString(R.string.please_fill_the_captcha), spam.bottomText.getText().toString());
        assertEquals("https://pastebin.com/Ab12Cd34", shadowOf(spam.webView).getLastLoadedUrl());
        // The chrome client's progress callback drives the progress bar: 60 in gives 60 shown.
        shadowOf(spam.webView).getWebChromeClient().onProgressChanged(spam.webView, 60);
        assertEquals(60, ((ProgressBar) spam.findViewById(R.id.progressBar)).getProgress());
        BrowserActivity edit = Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra("URL", "https://pastebin.com/edit/Ab12Cd34").putExtra("BOTTOM", "EDIT")).setup().get();
        assertEquals(edit.getString(R.string.edit_paste), ((Toolbar) edit.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(View.GONE, edit.bottomText.getVisibility());
    }

    /** Stored values come back as written, and are not kept as plain text. */
    @Test
    public void storedValueEncoding() {
        // The activity is only built, not created, because Utils needs nothing more than a Context
        // here.
        Context context = Robolectric.buildActivity(Splash.class).get();
        String key = "0123456789abcdef0123456789abcdef";
        // The encoded form must differ from the input, yet decoding must give back the exact
        // string, dates included; a null input decodes to the empty string instead of throwing.
        assertNotEquals(key, Utils.encode(context, key));
        assertEquals(key, Utils.decode(context, Utils.encode(context, key)));
        assertEquals("01/01/1001", Utils.decode(context, Utils.encode(context, "01/01/1001")));
        assertEquals("", Utils.decode(context, null));
    }

    /** A receiver parcelled and read back delivers send to onReceiveResult. */
    @Test
    public void resultReceiverAcrossParcel() {
        final Bundle[] got = new Bundle[1];
        final int[] code = new int[1];
        // The one-element arrays let the anonymous override report what it received, since inner
        // classes can capture only effectively final locals.
        ResultReceiverParcel receiver = new ResultReceiverParcel(emptyReceiver()) {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                code[0] = resultCode;
                got[0] = resultData;
            }
        };
        Parcel parcel = Parcel.obtain();
        // Writing, rewinding and reading back makes a second object; send on that copy still
        // reaches the override above, so the parcel carries a link back to the original receiver.
        receiver.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ResultReceiverParcel copy = ResultReceiverParcel.CREATOR.createFromParcel(parcel);
        Bundle data = new Bundle();
        data.putString("k", "v");
        copy.send(7, data);
        assertEquals(7, code[0]);
        assertEquals("v", got[0].getString("k"));
        // A receiver built from the empty parcel, with no override, must accept send without
        // throwing.
        new ResultReceiverParcel(emptyReceiver()).send(1, data);
    }

    /**
     * Returns a parcel whose only content is a null binder, rewound to position 0 so the first
     * read sees it; it is the input for both ResultReceiverParcel and TextHelper.readInterface.
     */
    public static Parcel emptyReceiver() {
        Parcel empty = Parcel.obtain();
        empty.writeStrongBinder(null);
        empty.setDataPosition(0);
        return empty;
    }

    /** Roots parcel and compare by name, and RootManager keeps them across instances. */
    @Test
    public void storageRoots() {
        Context context = Robolectric.buildActivity(Splash.class).get();
        StorageRoot root = new StorageRoot("defroot", Uri.parse("content://test.documents/tree/root"));
        Parcel parcel = Parcel.obtain();
        root.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        StorageRoot copy = StorageRoot.CREATOR.createFromParcel(parcel);
        assertEquals(root.uri, copy.uri);
        // Equality and order go by name alone: the same name with another Uri is equal, another
        // name with the same Uri is not, and defroot sorts before zzz.
        assertEquals(root, new StorageRoot("defroot", Uri.parse("content://other/tree/x")));
        assertFalse(root.equals(new StorageRoot("other", root.uri)));
        assertTrue(root.compareTo(new StorageRoot("zzz", root.uri)) < 0);

        RootManager roots = new RootManager(context);
        roots.roots.add(root);
        // saveRoots persists the list, so a second RootManager on the same context finds the root
        // by name; an unknown name gives null.
        roots.saveRoots(context);
        assertEquals(root.uri, new RootManager(context).findRoot("defroot").uri);
        assertEquals(null, new RootManager(context).findRoot("other"));
    }

    /** TextHelper's sums and labels, and reading an interface from a parcel. */
    @Test
    public void textHelper() {
        // Exact expected values pin the arithmetic of scaledSum and mapRange; appendTwo returns
        // the concatenation as a String.
        assertEquals(11, TextHelper.scaledSum(7, 3, 2, 1));
        assertEquals(19f, TextHelper.mapRange(5, 2, 3, 10), 0f);
        assertEquals("ab", TextHelper.appendTwo(new StringBuilder(), "a", "b"));
        RecyclerView list = new RecyclerView(Robolectric.buildActivity(Splash.class).get());
        // A RecyclerView with no adapter is labelled after the existing text with a space, the
        // view's toString and adapter:null.
        assertTrue(TextHelper.appendExceptionLabel(list, new StringBuilder("x")).startsWith("x " + list + ", adapter:null"));
        // A parcel that holds a null binder reads back as a null interface.
        assertEquals(null, TextHelper.readInterface(emptyReceiver()));
    }
}
