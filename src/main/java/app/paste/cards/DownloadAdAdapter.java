/*
 * Ad card for the downloads list. Each bind initialises the mobile ads SDK with the activity,
 * builds a default request, loads it into the card's AdView, and then runs the card animation.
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

public class DownloadAdAdapter extends BaseItem {

    public Activity activity;

    public DownloadAdAdapter(Activity context) {
        super(context, CardType.DOWNLOAD_AD);
        this.activity = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.download_ad;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new DownloadAdHolder(view);
    }

    @Override
    public void onBindViewHolder(Object holder, int position) {
        final DownloadAdHolder h = (DownloadAdHolder) holder;
        // Initialisation runs on every bind, not once, so each rebound card starts another
        // initialise call before loading.
        MobileAds.initialize(activity);
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        h.adView.loadAd(adRequest);
        Utils.animateCard(h);
    }


    /**
     * Static holder; it only looks up the AdView in the download_ad layout.
     */
    public static class DownloadAdHolder extends RecyclerView.ViewHolder {
        public AdView adView;

        public DownloadAdHolder(View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.adView);
        }
    }

}
