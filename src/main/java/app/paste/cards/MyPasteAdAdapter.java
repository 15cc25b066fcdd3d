/*
 * Ad card for the user's paste list, of kind MYPASTE_AD. Each bind initialises the mobile ads SDK
 * with the activity, loads a default AdRequest into the card's AdView, and animates the card.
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

public class MyPasteAdAdapter extends BaseItem {

    public Activity activity;

    public MyPasteAdAdapter(Activity context) {
        super(context, CardType.MYPASTE_AD);
        this.activity = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.mypaste_ad;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new MyPasteAdHolder(view);
    }

    @Override
    public void onBindViewHolder(Object holder, int position) {
        final MyPasteAdHolder h = (MyPasteAdHolder) holder;
        // This runs on every bind, so a rebound ad card initialises the SDK and requests a new ad
        // each time.
        MobileAds.initialize(activity);
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        h.adView.loadAd(adRequest);
        Utils.animateCard(h);
    }


    /**
     * Static holder that only looks up the AdView in the mypaste_ad layout.
     */
    public static class MyPasteAdHolder extends RecyclerView.ViewHolder {
        public AdView adView;

        public MyPasteAdHolder(View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.adView);
        }
    }

}
