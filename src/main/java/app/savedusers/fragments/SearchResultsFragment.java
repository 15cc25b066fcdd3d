/*
 * Turns a JSON array of search results, passed as the "data" argument, into a single-column list
 * of cards. It adds one ad card at a random position, a paste card for each link that reduces to
 * an 8-character key, and a user card for each link containing "u/". A free card is appended at
 * the end. Links matching neither rule get no card. The parent fragment is cast to ParentListener,
 * and any parse or cast failure is caught and printed, which stops filling the list.
 */
package app.savedusers.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import recycler.adapter.section.SectionedAdapter;

import app.model.PastePreview;
import app.paste.cards.CardType;
import app.paste.cards.FreeCardAdapter;
import app.paste.cards.SearchResultAdAdapter;
import app.paste.cards.SearchResultAdapter;
import app.paste.cards.SearchUserAdapter;
import app.paste.cards.SectionType;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import pzy64.pastebin.R;

public class SearchResultsFragment extends Fragment {
    public RecyclerView rv;
    public GridLayoutManager lm;
    public ParentListener parentListener;
    public String json;
    /**
     * Created once per fragment instance; onViewCreated attaches it to rv and appends every card
     * to SECTION_1.
     */
    public SectionedAdapter<SectionType, CardType> adapter = new SectionedAdapter<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * When no animation comes back but nextAnim is given, it is loaded. The view uses a
     * hardware layer until the animation ends.
     */
    @Override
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

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.frag_page_search_res_child, container, false);
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the key is absent, "empty" is not valid JSON, so the JSONArray constructor throws.
        // The catch below then skips everything, and rv never gets its adapter.
        json = getArguments().getString("data", "empty");

        try {
            JSONArray a = new JSONArray(json);
            // A parent that does not implement ParentListener throws here, which is caught, so no
            // cards are added.
            parentListener = (ParentListener) getParentFragment();

            rv = view.findViewById(R.id.rv);
            lm = new GridLayoutManager(getContext(), 1);
            rv.setLayoutManager(lm);
            rv.setAdapter(adapter);
            // position of the ad card
            int pos = 0;
            if (a.length() > 0) {
                // The ad position covers the whole result list: with 5 results, pos is 0 to 4 and
                // the ad goes before that result. An empty array adds no ad.
                pos = new Random().nextInt(a.length());
            }

            SectionType st = SectionType.SECTION_1;

            for (int i = 0; i < a.length(); i++) {
                JSONObject j = a.getJSONObject(i);
                if (i == pos) {
                    adapter.add(st, new SearchResultAdAdapter(getActivity()));
                }
                // a bare 8-character key is a paste, a "u/" path is a user
                if (!j.getString("link").replaceAll("((http|https)(://)pastebin.com" +
                        "|pastebin.com)/", "").trim().contains("/") &&
                        (j.getString("link").replaceAll("((http|https)(://)pastebin.com" +
                                "|pastebin.com)/", "").trim().length()
                                 == 8)) {

                    // The stripped key goes into the preview along with the title and the trimmed
                    // content.
                    adapter.add(st, new SearchResultAdapter(getActivity(),
                            new PastePreview(
                                    j.getString("title"),
                                    j.getString("content").trim(),
                                    j.getString("link").replaceAll("((http|https)(://)pastebin.com" +
                                            "|pastebin.com)/", "").trim()
                            )));
                } else if (j.getString("link").replaceAll("((http|https)(://)pastebin.com" +
                        "|pastebin.com)/", "").trim().contains("u/")) {
                    PastePreview p = new PastePreview(
                            j.getString("title"),
                            j.getString("content").trim(),
                            j.getString("link").replaceAll("((http|https)(://)pastebin.com" +
                                    "|pastebin.com)/u/", "").trim()
                    );
                    adapter.add(st, new SearchUserAdapter(getActivity(),
                            p));
                }
            }
            // Added after the loop, so it follows every result card.
            adapter.add(st, new FreeCardAdapter(getActivity()));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no methods; the cast in onViewCreated only checks that the parent fragment has this
     * type.
     */
    public interface ParentListener {

    }
}
