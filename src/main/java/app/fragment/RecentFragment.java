/*
 * Shows recently posted pastes, with a language filter. The dropdown is filled from
 * R.array.langs_recent, and onViewCreated runs one scrape of the base address at start. The filter
 * button hides the keyboard and starts a ScrapeRecentTask for the base address or, for any other
 * text, the base address plus "/" and that text. Each task creates its list in onPreExecute, fills
 * it from the page's table rows in doInBackground, and in onPostExecute publishes it, shows any
 * error as a toast and, if the fragment is still added, replaces the child in base_layout_frag.
 */
package app.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.button.MaterialButton;

import app.model.RecentPaste;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.helper.HttpConnection;
import org.jsoup.nodes.Element;

import pzy64.pastebin.R;

/**
 * Scrapes the recent-pastes page, whose address comes from R.string.getrecent, into recentItems.
 * It then shows them by swapping in app.savedusers.fragments.RecentFragment as a child.
 */
public class RecentFragment extends Fragment {
    /**
     * Starts out as "all", fully selected so that typing a language replaces it.
     */
    public AppCompatAutoCompleteTextView langsInput;
    public MaterialButton filterButton;
    public Context context;
    /**
     * Static and shared by all instances. Each ScrapeRecentTask fills a list of its own in the
     * background and puts it here in onPostExecute, so an earlier scrape never adds to a later one.
     */
    public static List<RecentPaste> recentItems;
    /**
     * True only between onResume and onPause.
     */
    public boolean resumed;

    /**
     * A public no-argument constructor is needed for the fragment framework to recreate the
     * fragment.
     */
    public RecentFragment() {

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        if (anim == null && nextAnim != 0) {
            anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        }

        if (anim != null && getView() != null) {
            getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (getView() != null) {
                        getView().setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        return anim;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_recent, viewGroup, false);
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        resumed = true;
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        langsInput = v.findViewById(R.id.langs);
        langsInput.setText("all");
        langsInput.selectAll();

        filterButton = v.findViewById(R.id.filter);
        // The dropdown suggestions come from R.array.langs_recent. The input stays free text, so
        // any value can be submitted.
        ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.langs_recent));
        langsInput.setAdapter(adapter);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager inputManager = (InputMethodManager)
                        context.getSystemService(Context.INPUT_METHOD_SERVICE);

                // Hides the keyboard before the new scrape starts.
                inputManager.hideSoftInputFromWindow(langsInput.getWindowToken(), 0);
                String lang = langsInput.getText().toString();
                // Only the exact text "all" maps to the base address. Any other text, including an
                // empty field, is appended after a slash: "python" gives the base address +
                // "/python", and an empty field gives the base address + "/".
                if (lang.contentEquals("all"))
                    new ScrapeRecentTask(getString(R.string.getrecent)).execute();
                else
                    new ScrapeRecentTask(getString(R.string.getrecent) + "/" + lang).execute();
            }
        });
        // The first scrape at start always uses the unfiltered base address.
        new ScrapeRecentTask(getString(R.string.getrecent)).execute();
    }


    public class ScrapeRecentTask extends AsyncTask<Void, Void, Void> {
        public String url;
        public List<RecentPaste> items;
        public String error;

        /**
         * url is the full address of the page to scrape, with any language suffix already added.
         */
        public ScrapeRecentTask(String url) {
            this.url = url;
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                // Every table row on the page is examined. Rows are told apart by how many links
                // their cells contain, and rows with no link or more than two links are skipped.
                for (Element item : HttpConnection.connect(url).get().select("tr")) {
                    // A row with one link gets the fixed privacy value "text". The second cell
                    // (index 1) is read as the language, so a row with fewer than two cells throws
                    // and ends the scrape.
                    if (item.select("td a").size() == 1) {
                        String code_lang = item.select("td").get(1).text();
                        String title = item.select("td a").first().text();
                        // The paste id is the link's href with every "/" removed: "/abc12" becomes
                        // "abc12".
                        String text = item.select("td a").first().attr("href").replace("/", "");
                        String privacy = "text";
                        items.add(new RecentPaste(title, text, code_lang, privacy));
                    } else if (item.select("td a").size() == 2) {
                        String code_lang = item.select("td").get(1).text();
                        String title = item.select("td a").first().text();
                        // In a row with two links, the privacy field is the last link's href with
                        // "/archive/" removed: "/archive/xyz" gives "xyz".
                        String privacy = item.select("td a").last().attr("href").replace("/archive/", "");
                        String text = item.select("td a").first().attr("href").replace("/", "");
                        items.add(new RecentPaste(title, text, code_lang, privacy));
                    }
                }
            } catch (Exception e) {
                // An exception ends the scrape; the items already added are shown with the error.
                e.printStackTrace();
                error = e.toString();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Replaces the shared static list outright, even when the scrape failed partway. It is
            // set before the child fragment is created below.
            RecentFragment.recentItems = items;
            if (error != null) {
                // A failed scrape is still reported as a toast, even if the fragment is no longer
                // added.
                Toast.makeText(context, "Error :" + error, Toast.LENGTH_LONG).show();
            }
            // getChildFragmentManager throws if the fragment is not attached, so nothing is
            // replaced once it has been removed.
            if (isAdded()) {
                app.savedusers.fragments.RecentFragment fragment = new app.savedusers.fragments.RecentFragment();
                if (isAdded()) {
                    // The child is replaced while the fragment is added, even if it is paused or its
                    // state is saved; a restored screen scrapes again, so no results are lost.
                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    // The slide animations must be set before replace for them to apply to this
                    // transaction.
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out);
                    fragmentTransaction.replace(R.id.base_layout_frag, fragment).commitAllowingStateLoss();
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // A new list is created for each run on the main thread before doInBackground adds to
            // it.
            items = new ArrayList<>();
        }
    }

}
