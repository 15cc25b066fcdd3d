/*
 * Shows an ad card in the saved-users list. It has no data of its own; each bind initializes the
 * Mobile Ads SDK with the activity and loads a new default AdRequest into the holder's AdView.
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

public class SavedUserAdAdapter extends BaseItem {

    public Activity activity;

    public SavedUserAdAdapter(Activity activity) {
        super(activity, CardType.SAVED_USER_AD);
        this.activity = activity;
    }

    @Override
    public int getLayoutId() {
        return R.layout.saved_user_ad;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View itemView) {
        return new SavedUserAdHolder(itemView);
    }

    @Override
    public void onBindViewHolder(Object holder, int position) {
        SavedUserAdHolder viewHolder = (SavedUserAdHolder) holder;

        // Initialization runs on every bind, not once, and comes before the request is built and
        // loaded, so each rebinding of a holder asks for another ad.
        MobileAds.initialize(activity);

        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        viewHolder.adView.loadAd(adRequest);
        Utils.animateCard(viewHolder);
    }

    /**
     * Static because it needs nothing from the adapter; it only finds the AdView in the
     * saved_user_ad layout.
     */
    public static class SavedUserAdHolder extends RecyclerView.ViewHolder {

        public AdView adView;

        SavedUserAdHolder(View view) {
            super(view);

            adView = view.findViewById(R.id.adView);
        }
    }
}
