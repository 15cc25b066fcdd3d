/*
 * Card for a paste saved as a file under a Pastebin folder in external storage, named by its
 * title. A tap opens DownloadedActivity with the file's path and title after a short delay. A long
 * press asks to delete the file and reports the result in a snackbar. The title shown on the card
 * builds the path in both cases, so the card text and the file name must match.
 */
package app.paste.cards;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import pzy64.pastebin.Utils;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;

import pzy64.pastebin.DownloadedActivity;
import pzy64.pastebin.R;
import recycler.adapter.section.item.BaseItem;

public class DownloadedLocalAdapter extends BaseItem {

    /**
     * File name of the saved paste. It is bound as the card's title and later read back from the
     * view to form the path.
     */
    public String title;
    /**
     * The holder is an inner class, so it reaches this; every card of a list uses the activity of
     * the screen that made it.
     */
    public Activity activity;

    public DownloadedLocalAdapter(Activity context, String title) {
        super(context, CardType.DOWNLOAD_CONTENT);
        activity = context;
        this.title = title;
    }

    @Override
    public int getLayoutId() {
        return R.layout.downloaded_card;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new LocalCardHolder(view);
    }

    @Override
    public void onBindViewHolder(Object holder, int position) {
        // Binding only sets the title text. The listeners were attached once when the holder was
        // created, so recycled holders keep them and read whatever title is bound.
        final LocalCardHolder h = (LocalCardHolder) holder;
        h.title.setText(title);
        Utils.animateCard(h);
    }

    public class LocalCardHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public View card;

    	@SuppressLint("ClickableViewAccessibility")
        public LocalCardHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.paste_title);
            card = itemView.findViewById(R.id.card);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                	Utils.animateTap(v);
                    // The Handler is built on the main thread here, so the runnable runs there
                    // too. The 80 ms wait gives the tap animation time before the new screen
                    // opens.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(activity,
                                    DownloadedActivity.class);
                            // The path is the external storage root plus /Pastebin/ plus the
                            // title; for example, title notes.txt gives <root>/Pastebin/notes.txt.
                            intent.putExtra("path",Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pastebin/" + title.getText().toString());
                            intent.putExtra("title", title.getText().toString());
                            activity.startActivity(intent);
                        }
                    },80);
                }
            });
            // The long press shows the confirm dialog and returns true, so the press is consumed
            // and no click follows.
            card.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog alertDialog = new AlertDialog.Builder(activity)
                            .setTitle("Delete Paste")
                            .setMessage("This paste will be deleted from the device!!")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                            + "/Pastebin/" + title.getText().toString());
                                    // File.delete reports failure by returning false rather than
                                    // throwing, for example when the file is already gone, which
                                    // selects the Unable to delete message.
                                    boolean deleted = file.delete();
                                    String snackString = "Unable to delete!!";
                                    if (deleted) {
                                        snackString = "Deleted!!";
                                    }
                                    Snackbar.make(title, snackString
                                            , Snackbar.LENGTH_SHORT).show();
                                }})
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).show();
                    // The buttons exist only after show(), so the accent colour is applied
                    // afterwards.
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, R.color.colorAccent));
                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(activity, R.color.colorAccent));
                    return true;
                }
            });
        }
    }
}
