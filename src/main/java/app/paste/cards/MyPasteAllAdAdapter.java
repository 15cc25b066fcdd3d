package app.paste.cards;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import a.a.b.b.g.j_2;
import b.d.b.a.a.e_2;
import pzy64.pastebin.Utils;

import com.google.android.gms.ads.AdView;

import pzy64.pastebin.R;
import recycler.adapter.section.item.BaseItem;

/**
 * Card that shows an AdView among the MYPASTE_ALL cards. It uses its own layout and item kind.
 */
public class MyPasteAllAdAdapter  extends BaseItem {

    public Activity activity;

    public MyPasteAllAdAdapter(Activity context) {
        super(context, CardType.MYPASTE_ALL_AD);
        this.activity = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.mypaste_all_ad;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new MyPasteAllAdHolder(view);
    }

    @Override
    public void onBindViewHolder(Object holder, int position) {
        final MyPasteAllAdHolder h = (MyPasteAllAdHolder) holder;
        j_2.r(activity);
        e_2.a_2 builder = new e_2.a_2();
        e_2 adRequest = new e_2(builder);
        // A fresh request is built on every bind and passed to the AdView, so each rebinding of a
        // recycled holder repeats it.
        h.adView.a(adRequest);
        Utils.animateCard(h);
    }


    public static class MyPasteAllAdHolder extends RecyclerView.ViewHolder {
        public AdView adView;

        public MyPasteAllAdHolder(View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.adView);
        }
    }

}
