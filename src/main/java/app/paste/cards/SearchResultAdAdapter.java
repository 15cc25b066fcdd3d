/*
 * Shows an ad card among search results. It carries no data; each bind initializes the Mobile Ads
 * SDK with the activity and loads a fresh default AdRequest into the holder's AdView.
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

public class SearchResultAdAdapter extends BaseItem {

    public Activity activity;

    public SearchResultAdAdapter(Activity activity) {
        super(activity, CardType.SEARCH_RESULT_AD);
        this.activity = activity;
    }

    @Override
    public int getLayoutId() {
        return R.layout.search_res_card_ad;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View itemView) {
        return new SearchResultAdHolder(itemView);
    }

    @Override
    public void onBindViewHolder(Object holder, int position) {
        SearchResultAdHolder viewHolder = (SearchResultAdHolder) holder;
        // Called on every bind, ahead of building and loading the request, so a holder that is
        // bound again asks for a new ad each time.
        MobileAds.initialize(activity);
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        viewHolder.adView.loadAd(adRequest);
        Utils.animateCard(viewHolder);
    }

    /**
     * Static because it uses nothing from the adapter; it only looks up the AdView in the
     * search_res_card_ad layout.
     */
    public static class SearchResultAdHolder extends RecyclerView.ViewHolder {

        public AdView adView;

        SearchResultAdHolder(View view) {
            super(view);

            adView = view.findViewById(R.id.adView);
        }
    }
}
