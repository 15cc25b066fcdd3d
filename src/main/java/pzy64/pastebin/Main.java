/*
 * Application class that, at startup, applies the saved night-mode choice and sets a default font
 * for the whole app, then writes the choice back on termination. nightMode is public shared state
 * that activities read through the application context to pick their themes.
 */
package pzy64.pastebin;

import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

public class Main extends MultiDexApplication
{
    public boolean nightMode;
    public SharedPreferences pref;

    static
    {
        // Runs once when the class is loaded, before onCreate, so vector drawables from resources
        // work in every activity.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        pref = getSharedPreferences("Pref", MODE_PRIVATE);
        // The key is nightmod and defaults to false, so a fresh install starts in day mode.
        nightMode = pref.getBoolean("nightmod", false);
        if (nightMode)
        {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
        else
        {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        // Installs the Calligraphy interceptor so that wrapped activity contexts inflate text with
        // this default font unless a view sets the fontPath attribute.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/Quicksand-Medium.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());
    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();
        SharedPreferences.Editor editor = pref.edit();
        // Saves the in-memory flag back under the same key read in onCreate.
        editor.putBoolean("nightmod", nightMode);
        editor.apply();
    }
}
