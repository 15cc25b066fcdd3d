/*
 * On a tap of a paste card, runs the tap animation and, after 80 ms, starts PasteActivity with the
 * card's id, title and language as extras.
 */
package app.paste.cards;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import pzy64.pastebin.Utils;

import pzy64.pastebin.PasteActivity;

public class OpenPasteClickListener implements View.OnClickListener {

	public final MyPasteAdapter.MyPasteCardHolder holder;

	public OpenPasteClickListener(MyPasteAdapter.MyPasteCardHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(final View view) {
		Utils.animateTap(view);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The values are read from the holder's views when the runnable fires, so they
				// follow what is bound at that moment, not at tap time.
				Intent intent = new Intent(holder.itemView.getContext(), PasteActivity.class);
				intent.putExtra("id", holder.id.getText().toString());

				intent.putExtra("title", holder.title.getText().toString());
				intent.putExtra("lang", holder.lang.getText().toString());
				holder.itemView.getContext().startActivity(intent);
			}
		},80);
	}
}
