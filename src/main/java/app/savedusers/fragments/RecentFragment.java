/*
 * Fills a single-column RecyclerView with cards built from the static list
 * app.fragment.RecentFragment.recentItems. onAttach keeps the context, and onViewCreated attaches
 * the layout manager and adapter and appends every card to SECTION_1. A date value is also read
 * from the "Pref" preferences through Utils. Any exception while building stops filling and is
 * only printed, so the cards added before it stay shown.
 */
package app.savedusers.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import pzy64.pastebin.Utils;

import recycler.adapter.section.SectionedAdapter;

import app.model.RecentPaste;
import app.paste.cards.CardType;
import app.paste.cards.FreeCardAdapter;
import app.paste.cards.RecentAdAdapter;
import app.paste.cards.RecentAdapter;
import app.paste.cards.SectionType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import pzy64.pastebin.R;

/**
 * Lists app.fragment.RecentFragment.recentItems as cards. One ad card goes inside the first third
 * and a free card goes at the end.
 */
public class RecentFragment extends Fragment {
    /**
     * Created once per fragment instance and attached to rv in onViewCreated, where cards are
     * appended to it.
     */
    public SectionedAdapter<SectionType, CardType> adapter = new SectionedAdapter<>();
    public RecyclerView rv;
    public GridLayoutManager lm;
    public Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Needed by onViewCreated for the layout manager and SharedPreferences.
        this.context = context;
    }

    /**
     * When no animation comes back but nextAnim is given, it is loaded. The view uses a
     * hardware layer until the animation ends.
     */
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        if (anim == null && nextAnim != 0) {
            anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        }
        if (anim != null && getView() != null) {
            getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    if (getView() != null) {
                        getView().setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                }
            });
        }
        return anim;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_recent_child, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            rv = view.findViewById(R.id.rv);
            // A span count of 1 makes the grid a single column.
            lm = new GridLayoutManager(context, 1);
            rv.setLayoutManager(lm);
            rv.setAdapter(adapter);

            SharedPreferences sh = context.getSharedPreferences("Pref", Context.MODE_PRIVATE);
            // Java evaluates the fallback argument first, so Utils.encode runs even when "now" is
            // already stored.
            String s1 = sh.getString("now", Utils.encode(context, "01/01/1001"));
            Utils.decode(context, s1);

            Calendar rightNow = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            String now = df.format(rightNow.getTime());
            // the ad card goes somewhere in the first third of the list
            int pos = 0;
            // The range is a third of the list size, rounded down: with 7 items, 7/3 = 2, so pos
            // is 0 or 1; with 2 items, 2/3 = 0, so pos stays 0 and the ad comes first.
            if ((app.fragment.RecentFragment.recentItems.size()) / 3 > 0) {
                pos = new Random().nextInt((app.fragment.RecentFragment.recentItems.size()) / 3);
            }
            int x = 0;
            for (RecentPaste recentItem : app.fragment.RecentFragment.recentItems) {
                // The ad card goes before the item at index pos; an empty list never enters the
                // loop, so it gets no ad and only the free card.
                if (x == pos) {
                    adapter.add(SectionType.SECTION_1, new RecentAdAdapter(getActivity()));
                }
                adapter.add(SectionType.SECTION_1, (new RecentAdapter(getActivity(), recentItem)));
                x++;
            }
            // Appended after all recent items and the ad, so it is always the last card.
            adapter.add(SectionType.SECTION_1, new FreeCardAdapter(getActivity()));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
