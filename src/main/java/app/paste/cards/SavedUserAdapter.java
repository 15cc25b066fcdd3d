/*
 * Shows a saved user as a card with a name and description taken from a NamedValue. A tap opens
 * UserActivity for the name on the card, and a long press asks for confirmation and then deletes
 * that name's rows from the UStore table of the local UserStore database. Both listeners read the
 * name from the bound username TextView, so they act on whatever user the holder was last bound
 * to.
 */
package app.paste.cards;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import pzy64.pastebin.Utils;

import app.listeners.UserStore;
import app.model.NamedValue;
import recycler.adapter.section.item.BaseItem;
import pzy64.pastebin.R;
import pzy64.pastebin.UserActivity;

public class SavedUserAdapter extends BaseItem {

    public NamedValue user;
    /**
     * The holder is an inner class, so it reaches this; every card of a list uses the activity of
     * the screen that made it.
     */
    public Activity activity;

    public SavedUserAdapter(Activity activity, NamedValue user) {
        super(activity, CardType.SAVEDUSER);
        this.activity = activity;
        this.user = user;
    }

    @Override
    public int getLayoutId() {
        return R.layout.saved_user_card;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View itemView) {
        return new SavedUserHolder(itemView);
    }

    @Override
    public void onBindViewHolder(Object holder, int position) {
        SavedUserHolder viewHolder = (SavedUserHolder) holder;
        // The name goes to the username view and becomes the key both listeners use later; value
        // fills the description.
        viewHolder.username.setText(user.name);
        viewHolder.description.setText(user.value);
        Utils.animateCard(viewHolder);
    }

    public class SavedUserHolder extends RecyclerView.ViewHolder {

        public TextView username, description;
        public View card;

        public SavedUserHolder(View view) {
            super(view);

            username = view.findViewById(R.id.username);
            description = view.findViewById(R.id.desc);
            card = view.findViewById(R.id.card);

            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.animateTap(v);
                    // Runs 80 ms later so the tap animation starts before UserActivity opens; the
                    // "link" extra is the username text at that moment.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent(activity, UserActivity.class);
                            i.putExtra("link", username.getText().toString());
                            activity.startActivity(i);
                        }
                    }, 80);
                }
            });
            card.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    Utils.animateTap(v);
                    AlertDialog mAlertDialog = new AlertDialog.Builder(activity)
                            .setTitle("Delete User")
                            .setMessage("This User will be deleted from the device!!")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The database is opened for this delete only and the helper
                                    // closed right after; the username is bound as a query
                                    // argument, so every row with exactly that name is removed.
                                    UserStore userStore = new UserStore(activity);
                                    String str = username.getText().toString();
                                    userStore.open();
                                    userStore.database.execSQL("DELETE FROM UStore WHERE username = ? ; ", new Object[]{str});
                                    userStore.helper.close();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                    // getButton needs the dialog to be shown first, so the accent colour is
                    // applied after show().
                    mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, R.color.colorAccent));
                    mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(activity, R.color.colorAccent));
                    // True consumes the long press, so the tap listener does not also run.
                    return true;
                }
            });
        }

    }
}
