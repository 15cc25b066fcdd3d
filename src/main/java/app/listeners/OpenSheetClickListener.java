/*
 * Creates and shows a new CreatePasteSheet bottom sheet on each click through the activity's
 * support fragment manager.
 */
package app.listeners;

import android.view.View;

import app.fragment.CreatePasteSheet;

import pzy64.pastebin.BaseActivity;
import pzy64.pastebin.Main;
import pzy64.pastebin.R;

public class OpenSheetClickListener implements View.OnClickListener {

    public final BaseActivity activity;

    public OpenSheetClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CreatePasteSheet sheet = new CreatePasteSheet();
        Main context = (Main) activity.getApplicationContext();
        // In night mode the sheet gets the design library's bottom sheet dialog theme; otherwise
        // it keeps its default style.
        if (context.nightMode) {
            sheet.setStyle(CreatePasteSheet.STYLE_NORMAL, R.style.Theme_Design_BottomSheetDialog);
        }
        sheet.show(activity.getSupportFragmentManager(), sheet.getTag());
    }
}
