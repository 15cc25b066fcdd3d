/*
 * Deletes one of the user's pastes after a confirm dialog. OK removes the row keyed by the card's
 * id text and then removes the card from its sectioned list. Cancel only dismisses the dialog.
 */
package app.paste.cards;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.DataStore;
import recycler.adapter.section.SectionedAdapter;
import pzy64.pastebin.Utils;

import pzy64.pastebin.R;

/**
 * Removes a paste's row from the local DStore table, and its card from the list. Nothing outside
 * the device is touched.
 */
public class DeletePasteClickListener implements View.OnClickListener {

	public final MyPasteAdapter.MyPasteCardHolder holder;

	public DeletePasteClickListener(MyPasteAdapter.MyPasteCardHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(View view) {
		Utils.animateTap(view);
		AlertDialog alertDialog = new AlertDialog.Builder(holder.itemView.getContext())
				.setTitle("Delete Paste")
				.setMessage("This paste will be deleted from this app!!")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						final DataStore dataStore = new DataStore(holder.itemView.getContext().getApplicationContext());
						final String id = holder.id.getText().toString();
						dataStore.open();
						// The id is passed as a bound argument rather than joined into the SQL
						// text.
						dataStore.database.execSQL("DELETE FROM DStore " + "WHERE id_ = ? ; ", new Object[]{id});
						// A new DataStore is opened for each delete, and its helper is closed
						// right after the single statement.
						dataStore.helper.close();
						// The card's parent is taken to be the RecyclerView and its adapter a
						// SectionedAdapter. The card's adapter position at OK time picks what is
						// removed.
						RecyclerView list = (RecyclerView) holder.itemView.getParent();
						((SectionedAdapter<?, ?>) list.getAdapter()).remove(holder.getAdapterPosition());
					}})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).show();
		// getButton only returns buttons once the dialog has been shown, so the colours are set
		// after show().
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorAccent));
		alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorAccent));

	}
}
