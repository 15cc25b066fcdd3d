/*
 * Shows an ad card inside a sectioned list. It holds no data of its own; each bind initializes the
 * Mobile Ads SDK with the activity and loads a freshly built default AdRequest into the holder's
 * AdView, so a holder requests another ad every time it is bound.
 */
package app.paste.cards;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import pzy64.pastebin.Utils;

import com.google.android.gms.ads.AdRequest;

import com.google.android.gms.ads.AdView;

import com.google.android.gms.ads.MobileAds;
import recycler.adapter.section.item.BaseItem;
import pzy64.pastebin.R;

public class RecentAdAdapter extends BaseItem {

    public Activity activity;

    public RecentAdAdapter(Activity activity) {
        super(activity, CardType.RECENT_AD);
        this.activity = activity;
    }

    @Override
    public int getLayoutId() {
        return R.layout.recent_ad;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View itemView) {
        return new RecentAdHolder(itemView);
    }

    @Override
    public void onBindViewHolder(Object holder, int position) {
        RecentAdHolder viewHolder = (RecentAdHolder) holder;

        MobileAds.initialize(activity);
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        viewHolder.adView.loadAd(adRequest);
        Utils.animateCard(viewHolder);
    }

    /**
     * Static because it needs nothing from the adapter; it only looks up the AdView in the
     * recent_ad layout.
     */
    public static class RecentAdHolder extends RecyclerView.ViewHolder {

        public AdView adView;

        RecentAdHolder(View view) {
            super(view);

            adView = view.findViewById(R.id.adView);
        }
    }
}
