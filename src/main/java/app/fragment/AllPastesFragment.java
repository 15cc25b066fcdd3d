/*
 * Lists pastes stored in the local "DStore" table as cards in a single-column grid, newest first.
 * onViewCreated connects the RecyclerView to one SectionedAdapter and runs LoadAllTask at start
 * and on every swipe-to-refresh. In each run, onPreExecute shows the spinner, creates a new
 * DataStore and clears SECTION_1. doInBackground then reads the rows into a new list and puts it
 * in pastes, and onPostExecute refills the section with one ad card at a random position, one card
 * per paste and a closing FreeCardAdapter card. dbHelper and pastes are fields shared by every
 * run.
 */
package app.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import pzy64.pastebin.Utils;

import app.listeners.DataStore;
import app.model.PasteInfo;
import app.paste.cards.CardType;
import app.paste.cards.FreeCardAdapter;
import app.paste.cards.MyPasteAdapter;
import app.paste.cards.MyPasteAllAdAdapter;
import app.paste.cards.SectionType;
import recycler.adapter.section.SectionedAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import pzy64.pastebin.R;

public class AllPastesFragment extends Fragment {
    public Context context;
    /**
     * One adapter serves the fragment's whole life. Each load clears SECTION_1 and adds its cards
     * again.
     */
    public SectionedAdapter<SectionType, CardType> pastesAdapter = new SectionedAdapter<>();
    public DataStore dbHelper;
    /**
     * Replaced by the list each background read builds, and then read in onPostExecute on the main
     * thread.
     */
    public List<PasteInfo> pastes;
    public RecyclerView recyclerView;
    public GridLayoutManager gridLayoutManager;
    public SwipeRefreshLayout refreshLayout;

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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        return inflater.inflate(R.layout.frag_my_pastes_all, viewGroup, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        recyclerView = v.findViewById(R.id.rv);
        // A span count of 1 makes the grid a single column.
        gridLayoutManager = new GridLayoutManager(context, 1);
        pastes = new ArrayList<>();
        refreshLayout = v.findViewById(R.id.SwipeRefresh);

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(pastesAdapter);

        // Loads once when the view is created. The refresh listener below starts another load on
        // each pull.
        new LoadAllTask().execute();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new LoadAllTask().execute();
            }
        });
    }

    public class LoadAllTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... voids) {
            // The old list is emptied first. The new rows go into a separate list that replaces
            // pastes at the end.
            pastes.clear();
            ArrayList<PasteInfo> list = new ArrayList<>();
            dbHelper.open();
            // Only these four columns are read. They are passed to PasteInfo in the order title,
            // id_, lang, visibility.
            String[] columns = {"id_", "title", "lang", "visibility"};
            Cursor cursor = dbHelper.database.query("DStore", columns, null, null, null, null, null);
            // read the stored pastes newest first
            cursor.moveToLast();
            // Stepping back from the first row leaves the cursor before the first row, which ends
            // the loop. On an empty table isBeforeFirst is already true, so the list stays empty.
            while (!cursor.isBeforeFirst()) {
                list.add(new PasteInfo(cursor.getString(cursor.getColumnIndex("title")),
                        cursor.getString(cursor.getColumnIndex("id_")), cursor.getString(cursor.getColumnIndex("lang")),
                        cursor.getString(cursor.getColumnIndex("visibility"))));
                cursor.moveToPrevious();
            }
            cursor.close();
            // The helper is closed after the cursor. onPreExecute creates a new DataStore for the
            // next run.
            dbHelper.helper.close();
            pastes = list;
            return null;

        }

        @Override
        public void onPostExecute(Void v) {
            super.onPostExecute(v);
            // Any exception in this block is only logged. The cards below are built either way.
            try {
                SharedPreferences prefs = context.getSharedPreferences("Pref", Context.MODE_PRIVATE);
                String now = prefs.getString("now", Utils.encode(context, "01/01/1001"));
                now = Utils.decode(context, now);
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                String format = sdf.format(cal.getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // random position at which the ad card is inserted
            int ad = (pastes.size() > 0 ? new Random().nextInt(pastes.size()) : 0);


            // j counts pastes so that the ad card goes just before the paste at index ad. For
            // example, with 5 pastes and ad = 2 the order is p0, p1, ad, p2, p3, p4, free card.
            // With no pastes the loop body never runs, so only the free card is added.
            int j = 0;
            for (PasteInfo summary : pastes) {
                if (j == ad) {
                    pastesAdapter.add(SectionType.SECTION_1, new MyPasteAllAdAdapter(getActivity()));
                }

                pastesAdapter.add(SectionType.SECTION_1, new MyPasteAdapter(getActivity(), summary));

                j++;
            }

            // The free card is always added last, even when there are no pastes.
            pastesAdapter.add(SectionType.SECTION_1, new FreeCardAdapter(getActivity()));
            // Hides the spinner that onPreExecute showed.
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            refreshLayout.setRefreshing(true);
             // A new DataStore is created on the main thread for every run, before doInBackground
             // opens it.
             dbHelper = new DataStore(context);
            // The section is emptied on the main thread before the background read starts.
            pastesAdapter.clearSection(SectionType.SECTION_1);
        }

    }
}
