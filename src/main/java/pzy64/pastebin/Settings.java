/*
 * Activity for editing three display settings kept in the "Pref" shared preferences: an in-app
 * edit flag, a text wrap flag and a wrap margin. Each control is first set from its stored value
 * and then writes any change back with apply(). The margin section is shown only while text wrap
 * is checked. The margin label follows the seek bar on every step, but the margin is stored only
 * when a drag ends. The background colour follows the application's nightMode flag.
 */
package pzy64.pastebin;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class Settings extends AppCompatActivity {

    public SharedPreferences preferences;
    public CheckBox inAppEditBox;
    public CheckBox textWrapBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar(findViewById(R.id.toolbar));
        inAppEditBox = findViewById(R.id.inappedit);
        textWrapBox = findViewById(R.id.textWrap);
        // Both stored flags default to false when no value is stored yet.
        preferences = getSharedPreferences("Pref",MODE_PRIVATE);
        // The checked state is set before the listener is attached, so loading the stored value
        // does not write it straight back.
        inAppEditBox.setChecked(preferences.getBoolean("inAppEdit",false));
        inAppEditBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean("inAppEdit",isChecked).apply();
            }
        });
        textWrapBox.setChecked(preferences.getBoolean("textWrap",false));
        // The visibility is applied here for the stored value, since the listener below reacts
        // only to later changes.
        findViewById(R.id.textWrapMArginSettings).setVisibility(textWrapBox.isChecked()?View.VISIBLE:View.GONE);
        textWrapBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean("textWrap",isChecked).apply();
                findViewById(R.id.textWrapMArginSettings).setVisibility(isChecked?View.VISIBLE:View.GONE);
            }
        });
        final SeekBar seek = findViewById(R.id.wordWrapMargin);
        final TextView value = findViewById(R.id.wordWrapMarginValue);
        // The seek bar and its label read the same key with the same default of 40, so they start
        // out agreeing.
        seek.setProgress(preferences.getInt("textWrapMargin",40));
        value.setText(String.valueOf(preferences.getInt("textWrapMargin",40)));
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                value.setText(String.valueOf(progress));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value is stored once per drag, when the touch is released, not on every
                // progress step.
                preferences.edit().putInt("textWrapMargin",seek.getProgress()).apply();
            }
        });
        if(((Main) getApplication()).nightMode){
            findViewById(R.id.content).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryNight));
        }else{
            findViewById(R.id.content).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }
}
