/*
 * On a long press of a paste card, copies the paste's pastebin.com link to the clipboard and shows
 * a snackbar whose Share action sends the same link and the card title through a chooser.
 */
package app.paste.cards;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import pzy64.pastebin.Utils;

import com.google.android.material.snackbar.Snackbar;

public class CopyLinkLongClickListener implements View.OnLongClickListener {

	public final MyPasteAdapter.MyPasteCardHolder holder;

	public CopyLinkLongClickListener(MyPasteAdapter.MyPasteCardHolder holder) {
		this.holder = holder;
	}

	@Override
	public boolean onLongClick(View view) {
		Utils.animateTap(view);
		// The id is read once from the card's text when the press happens, so the share action and
		// the clipboard both use that key; for example, id abc gives the pastebin.com address
		// ending in /abc.
		final String id = holder.id.getText().toString();
		Snackbar.make(holder.card, "Link copied to Clipboard",
				Snackbar.LENGTH_SHORT).setAction("Share", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT,  holder.title.getText().toString());
				sendIntent.putExtra(Intent.EXTRA_TEXT,
						"https://pastebin.com/"+ id );
				holder.itemView.getContext().startActivity(Intent.createChooser(sendIntent, "Share"));
			}
		}).show();
		ClipboardManager clipboard = (ClipboardManager) holder.itemView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText(id,
				"https://pastebin.com/" + id);
		clipboard.setPrimaryClip(clip);
		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}
}
