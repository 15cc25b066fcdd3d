/*
 * Shows the saved users in a single-column RecyclerView, loading them from UserStore in
 * LoadUsersTask when the view is created and on each swipe-to-refresh. The task shows the refresh
 * spinner and a progress dialog, reads the users off the main thread, then refills the sectioned
 * adapter: an ad card before one randomly chosen user, one card per user, and a closing free card.
 * The attached flag, set in onAttach and cleared in onDetach, stops a load that finishes late from
 * touching a detached fragment.
 */
package app.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import pzy64.pastebin.Utils;

import recycler.adapter.section.SectionedAdapter;

import app.listeners.UserStore;
import app.model.NamedValue;
import app.paste.cards.CardType;
import app.paste.cards.FreeCardAdapter;
import app.paste.cards.SavedUserAdAdapter;
import app.paste.cards.SavedUserAdapter;
import app.paste.cards.SectionType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import pzy64.pastebin.R;

public class SavedUsersFragment extends Fragment {

    public SectionedAdapter<SectionType, CardType> adapter;
    public GridLayoutManager layoutManager;
    public List<NamedValue> users;
    public SwipeRefreshLayout refreshLayout;
    public Context context;
    public RecyclerView recyclerView;
    public boolean attached;
    /**
     * The running load's dialog, dismissed at detach so that its window does not outlive the
     * screen.
     */
    public ProgressDialog progressDialog;

    /**
     * A fragment is rebuilt through this no-argument constructor, so it only creates the adapter;
     * the views come in onViewCreated.
     */
    public SavedUsersFragment() {

        adapter = new SectionedAdapter<>();

    }

    @Override
    public void onAttach(@NonNull Context context) {
        attached = true;
        this.context = context;
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,  @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_savedusers,container,false);

        return view;
    }

    @Override
    public void onDetach() {
        // Clearing the flag makes a load that finishes later skip its UI update, which is why the
        // dialog is dismissed here.
        attached = false;
        if (progressDialog != null) progressDialog.dismiss();
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.rv);

        // One span, so the cards form a single column.
        layoutManager = new GridLayoutManager(context,1);

        refreshLayout = view.findViewById(R.id.SwipeRefresh);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);
        // First load on view creation; each refresh starts another task, and each task replaces
        // progressDialog with its own.
        LoadUsersTask loadUsersTask = new LoadUsersTask();
        loadUsersTask.execute();


        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LoadUsersTask loadUsersTask = new LoadUsersTask();
                loadUsersTask.execute();
            }
        });
    }

    /**
     * Collects users into its own list; onPreExecute creates the store and the dialog on the main
     * thread before doInBackground runs.
     */
    public class LoadUsersTask extends AsyncTask<Void, Void, Void>{

        public UserStore repository;
        public List<NamedValue> users;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            refreshLayout.setRefreshing(true);
            repository = new UserStore(context);
            users = new ArrayList<>();


            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Loading..");
            // Touching outside does not close the dialog; onPostExecute or onDetach dismisses it.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            users = repository.getUsers();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // After detach there is no activity for the cards, so the whole update is skipped, and
            // onDetach has already dismissed the dialog.
            if(attached){
                adapter.clear();
                String today;
                // Reads the stored "now" value, with a fallback date, and formats today's date;
                // any failure is only logged and the list is still built.
                try {

                    SharedPreferences prefs = context.getSharedPreferences("Pref", 0);
                    String encryptedTime = prefs.getString("now", Utils.encode(context,"01/01/1001"));
                    String decryptedTime = Utils.decode(context,encryptedTime);
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    today = dateFormat.format(calendar.getTime());
                }catch (Exception e){
                    e.printStackTrace();
                }

                // the ad card is placed before a randomly chosen user
                int pos = 0;
                // With no users the loop never runs, so no ad card is added. With 3 users, pos is
                // 0, 1 or 2; for example, 1 puts the ad between the first and second user.
                if(users.size() > 0)
                    pos = new Random().nextInt(users.size());
                adapter.clear();
                int count = 0;
                for(NamedValue entry : users){
                    if(count == pos)
                        adapter.add(SectionType.SECTION_1, new SavedUserAdAdapter(getActivity()));
                    adapter.add(SectionType.SECTION_1, new SavedUserAdapter(getActivity(),entry));
                    count++;
                }
                // The free card always closes the list, even when there are no users.
                adapter.add(SectionType.SECTION_1, new FreeCardAdapter(getActivity()));

                // The spinner and the progress dialog are cleared here, or the dialog at detach.
                refreshLayout.setRefreshing(false);
                progressDialog.dismiss();
            }

        }


    }
}
