/*
 * Ad card of kind MYPASTE_ALL_AD with the mypaste_all_ad layout. Each bind initialises the mobile
 * ads SDK with the activity, loads a fresh default AdRequest into the AdView, and animates the
 * card.
 */
package app.paste.cards;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.AdRequest;
import pzy64.pastebin.Utils;

import com.google.android.gms.ads.AdView;

import pzy64.pastebin.R;
import recycler.adapter.section.item.BaseItem;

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
        // Called on every bind, so binding the card again both reinitialises the SDK and loads
        // another ad request.
        MobileAds.initialize(activity);
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        h.adView.loadAd(adRequest);
        Utils.animateCard(h);
    }


    /**
     * Static holder; its only view is the AdView found in the layout.
     */
    public static class MyPasteAllAdHolder extends RecyclerView.ViewHolder {
        public AdView adView;

        public MyPasteAllAdHolder(View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.adView);
        }
    }

}
