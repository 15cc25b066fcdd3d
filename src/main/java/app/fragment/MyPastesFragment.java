/*
 * Shows the user's pastes, fetched from the API through PasteLister, as cards in a vertical list.
 * The hosting activity must implement PasteHost. onViewCreated casts the activity to it and runs
 * LoadPastesTask at start and on each swipe-to-refresh. doInBackground calls host.start(), and
 * only if that returns true and the fragment is attached does it decode the stored "id" key and
 * call listPastes with the dev id. onPostExecute rebuilds the list from the API result if the call
 * succeeded and the fragment is still attached, and it always calls host.stop() and hides the
 * spinner.
 */
package app.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import pzy64.pastebin.Utils;

import app.api.PasteLister;
import app.api.model.PasteSummary;
import app.paste.cards.CardType;
import app.paste.cards.FreeCardAdapter;
import app.paste.cards.MyPasteAdAdapter;
import app.paste.cards.MyPasteAdapter2;
import app.paste.cards.SectionType;
import recycler.adapter.section.SectionedAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import pzy64.pastebin.R;

public class MyPastesFragment extends Fragment {
    /**
     * Assigned in onViewCreated by casting the activity, so an activity that does not implement
     * PasteHost makes that cast throw ClassCastException.
     */
    public PasteHost host;
    public Context context;
    /**
     * True from onAttach until onDetach. Both task steps check it before using the context or
     * resources.
     */
    public boolean attached;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public SectionedAdapter<SectionType, CardType> pastesAdapter = new SectionedAdapter<>();
    public SwipeRefreshLayout refreshLayout;


    @Override
    public void onAttach(@NonNull Context context) {
        attached = true;
        this.context = context;
        super.onAttach(context);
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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        return inflater.inflate(R.layout.frag_mypastes, viewGroup, false);
    }

    @Override
    public void onDetach() {
        attached = false;
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        host = (PasteHost) getActivity();
        // An AppCompat setting for the whole process. It lets vector drawables be loaded from
        // resources through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        recyclerView = v.findViewById(R.id.rv);
        // A vertical list that is not reversed. The task itself sets the display order.
        layoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(pastesAdapter);

        refreshLayout = v.findViewById(R.id.SwipeRefresh);

        new LoadPastesTask().execute();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The section is cleared before the new task runs. If that task does not succeed,
                // the list stays empty, because only a successful run adds cards again.
                pastesAdapter.clearSection(SectionType.SECTION_1);
                new LoadPastesTask().execute();
            }
        });
    }

    /**
     * success stays false unless the API call below runs and reports success. In that case
     * onPostExecute only stops the loading state.
     */
    public class LoadPastesTask extends AsyncTask<Void, Void, Void> {
        public boolean success;
        /**
         * Each task has its own lister. Its pastes list is read in onPostExecute only when success
         * is true.
         */
        public PasteLister api = new PasteLister();

        @Override
        public Void doInBackground(Void... voids) {
            try {
                // host.start() is always called first. If it returns false, nothing is fetched and
                // success stays false, but onPostExecute still calls host.stop().
                if (host.start() && attached) {
                    Context context = MyPastesFragment.this.context;
                    SharedPreferences prefs = context.getSharedPreferences("Pref", Context.MODE_PRIVATE);
                    String key = Utils.decode(context, prefs.getString("id", null));
                    // This runs on the background thread. getString relies on the fragment being
                    // attached, which was checked just above.
                    success = api.listPastes(getString(R.string.dev_id), key);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void v) {
            super.onPostExecute(v);
            // attached is checked again because the fragment may have detached while the request
            // was running.
            if (success && attached) {
                List<PasteSummary> pastes = api.pastes;
                try {
                    SharedPreferences prefs = MyPastesFragment.this.context.getSharedPreferences("Pref", Context.MODE_PRIVATE);
                    Context context = MyPastesFragment.this.context;
                    String now = prefs.getString("now", Utils.encode(context, "01/01/1001"));
                    now = Utils.decode(context, now);
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    String d = sdf.format(cal.getTime());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // random position at which the ad card is inserted
                int ad = (pastes.size() > 0 ? new Random().nextInt(pastes.size()) : 0);

                pastesAdapter.clear();
                // Walks the API list from last to first and puts the ad card just before the paste
                // at index ad. For example, with 4 pastes and ad = 1 the order is p3, p2, ad, p1,
                // p0, free card. An empty list gives only the free card.
                for (int i = pastes.size() - 1; i >= 0; i--) {
                    if (i == ad) {
                        pastesAdapter.add(SectionType.SECTION_1, new MyPasteAdAdapter(getActivity()));
                    }
                   PasteSummary  summary = pastes.get(i);
                    pastesAdapter.add(SectionType.SECTION_1, new MyPasteAdapter2(getActivity(), summary));

                }

                pastesAdapter.add(SectionType.SECTION_1, new FreeCardAdapter(getActivity()));
            }
            // Pairs with host.start() from doInBackground, on success and failure alike.
            host.stop();
            // Hides the spinner from onPreExecute whatever the outcome.
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            refreshLayout.setRefreshing(true);

        }
    }

    /**
     * Implemented by the hosting activity. start() decides whether a fetch happens, and stop() is
     * called once at the end of every task.
     */
    public interface PasteHost {
        boolean start();

        void stop();
    }
}
