/*
 * Card for a saved paste reached through a content Uri string (uid) instead of a plain file path.
 * A tap opens DownloadedActivity with that Uri as path, the title and an androidQ flag. A long
 * press asks to delete the document behind the Uri and shows the outcome in a snackbar. Both
 * actions read the Uri and title back from the card's text views, so the values bound in
 * onBindViewHolder are the ones used.
 */
package app.paste.cards;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import pzy64.pastebin.Utils;

import com.google.android.material.snackbar.Snackbar;

import pzy64.pastebin.DownloadedActivity;
import pzy64.pastebin.R;
import recycler.adapter.section.item.BaseItem;

public class DownloadedPasteAdapter extends BaseItem {

    /**
     * uid holds the document Uri in string form. It is shown in the card's uid view and parsed
     * back from it on delete.
     */
    public String title, uid;
    /**
     * The holder is an inner class, so it reaches this; every card of a list uses the activity of
     * the screen that made it.
     */
    public Activity activity;

    public DownloadedPasteAdapter(Activity context, String title,
								  String uid) {
        super(context, CardType.DOWNLOAD_CONTENT);
        activity = context;
        this.title = title;
        this.uid = uid;
    }

    @Override
    public int getLayoutId() {
        return R.layout.downloaded_card;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new DownloadedCardHolder(view);
    }

    @Override
    public void onBindViewHolder(Object holder, int position) {
        final DownloadedCardHolder h = (DownloadedCardHolder) holder;
        h.title.setText(title);
        // The uid view carries the Uri, since the listeners read it from the view rather than from
        // this item.
        h.uid.setText(uid);
        Utils.animateCard(h);
    }

    public class DownloadedCardHolder extends RecyclerView.ViewHolder {
        public TextView title, uid;
        public View card;

    	@SuppressLint("ClickableViewAccessibility")
        public DownloadedCardHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.paste_title);
            uid = itemView.findViewById(R.id.uid);
            card = itemView.findViewById(R.id.card);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                	Utils.animateTap(v);
                    // The Handler is built on the main thread; the 80 ms delay gives the tap
                    // animation time before the activity starts.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(activity,
                                    DownloadedActivity.class);
                            // Here path carries the Uri string, not a file path, and androidQ is
                            // set to true. DownloadedLocalAdapter sends a real file path and no
                            // such flag.
                            intent.putExtra("path",uid.getText().toString());

                            intent.putExtra("title", title.getText().toString());
                            intent.putExtra("androidQ",true);
                            activity.startActivity(intent);
                        }
                    },80);
                }
            });
            // Returning true consumes the long press so no tap follows.
            card.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog alertDialog = new AlertDialog.Builder(activity)
                            .setTitle("Delete Paste")
                            .setMessage("This paste will be deleted from the device!!")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {


                                    // fromSingleUri wraps one document Uri. If it yields null,
                                    // deleted stays false and the failure message is shown instead
                                    // of a crash.
                                    DocumentFile file = DocumentFile.fromSingleUri(itemView.getContext(),
											Uri.parse(uid.getText().toString()));

                                    // This is a boxed Boolean, but it always holds a value (false
                                    // or the result of delete), so unboxing in the if cannot fail.
                                    Boolean deleted = false;
                                    if (file != null) {
                                        deleted = file.delete();
                                    }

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
                    // The colours go on after show(), once the dialog's buttons exist.
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, R.color.colorAccent));
                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(activity, R.color.colorAccent));
                    return true;
                }
            });
        }
    }
}
