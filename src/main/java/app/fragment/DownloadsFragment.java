/*
 * Shows the files in a Pastebin download folder as a one-column card list. One DownloadAdAdapter
 * card sits at a random position and a FreeCardAdapter card closes the list. On Android Q and
 * later it looks up a storage tree kept as "defroot", and prompts the user to pick one if it is
 * absent; the choice arrives in onActivityResult. Both paths then find or create a Pastebin
 * subfolder and call loadFiles. Earlier versions run ListFilesTask on the external storage
 * Pastebin directory instead, and swipe-to-refresh repeats whichever listing applies.
 */
package app.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.paste.cards.CardType;
import app.paste.cards.DownloadAdAdapter;
import app.paste.cards.DownloadedLocalAdapter;
import app.paste.cards.DownloadedPasteAdapter;
import app.paste.cards.FreeCardAdapter;
import app.paste.cards.SectionType;
import recycler.adapter.section.SectionedAdapter;

import lib.storage.roots.StorageException;
import storage.roots.RootManager;
import storage.roots.StorageRoot;
import support.compat.storage.document.util.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import pzy64.pastebin.R;

public class DownloadsFragment extends Fragment {

    public RecyclerView list;
    public GridLayoutManager layoutManager;
    /**
     * Filled by ListFilesTask on the background thread and read in onPostExecute. Each run of the
     * task replaces the list in onPreExecute.
     */
    public List<String> names;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Set in onAttach and cleared in onDetach. The retry toast chain and ListFilesTask's result
     * check it, so they stop touching the view once the fragment is gone.
     */
    public boolean attached;
    public Context context;
    public RootManager mStorageHelper;
    /**
     * The Pastebin subfolder on Q and later. It stays null until a root is found or picked, and
     * until then refresh lists nothing.
     */
    public DocumentFile folder;
    public DocumentFile[] files = null;
    /**
     * The running listing's dialog, dismissed at detach so that its window does not outlive the
     * screen.
     */
    public ProgressDialog distDialog;

    public SectionedAdapter<SectionType, CardType> adapter = new SectionedAdapter<SectionType, CardType>(){

        // Because the id is the position, an item's id changes whenever items before it are added
        // or removed.
        @Override
        public long getItemId(int position) {
            return position;
        }

    };

    @Override
    public void onAttach(Context context) {
        attached = true;
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        attached = false;
        if (distDialog != null) distDialog.dismiss();
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_downloads, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = view.findViewById(R.id.lvdwnld);
        refreshLayout = view.findViewById(R.id.SwipeRefresh);
        layoutManager = new GridLayoutManager(context, 1);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        mStorageHelper = new RootManager(requireContext());
        StorageRoot storageRoot = mStorageHelper.findRoot("defroot");
        if(storageRoot == null) {
            Log.d("`FragDownloads", "onViewCreated: error");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if(storageRoot == null || !storageRoot.isAccessible(requireContext())) {
                showRetryToast(5, "Choose Download Folder!");
                // onActivityResult takes the picked tree only for request code 100.
                startActivityForResult(mStorageHelper.createOpenTreeIntent(requireContext()), 100);
            } else {
                DocumentFile baseFolder = storageRoot.toDocumentFile(requireContext());
                if (baseFolder == null) return;
                try {
                    folder = FileHelper.findDirectory(baseFolder, "Pastebin");
                    // If the directory found under the base folder does not exist, a Pastebin
                    // directory is created there so there is a folder to list.
                    if (!folder.exists()) {
                        folder = baseFolder.createDirectory("Pastebin");
                    }
                    loadFiles(folder);
                } catch (StorageException e) {
                    e.printStackTrace();
                    Log.e("`FragDownloads", "onActivityResult: ", e);
                }
            }
        } else {
            new ListFilesTask().execute();
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

            @Override
            public void onRefresh() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    loadFiles(folder);
                } else {
                    new ListFilesTask().execute();
                }
            }

        });
    }

    /**
     * Clears the adapter first, so a null file array leaves the list empty, while an empty folder
     * yields only the FreeCardAdapter card. The DownloadAdAdapter card goes just before the file
     * at index pos. For example, three files with pos 1 give file 0, ad, file 1, file 2, free
     * card.
     */
    public final void loadFiles(DocumentFile folder) {
        if(folder != null){
            files = folder.listFiles();
            refreshLayout.setRefreshing(false);
            adapter.clear();
            final int pos;
            if (files != null) {
                // With no files the loop never runs, so pos 0 places no ad card.
                if (files.length > 0)pos = new Random().nextInt(files.length);else pos = 0;
                int i = 0;
                for (DocumentFile file : files) {
                    if(i == pos) adapter.add(SectionType.SECTION_1, new DownloadAdAdapter(getActivity()));
                    adapter.add(SectionType.SECTION_1,new DownloadedPasteAdapter(getActivity(),
                            file.getName(),file.getUri().toString()));
                    ++i;
                }
                adapter.add(SectionType.SECTION_1,new FreeCardAdapter(getActivity()));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // Registers the picked tree as "defroot", the same name onViewCreated looks up, so
            // later visits skip the picker while that root stays accessible.
            StorageRoot storageRoot = mStorageHelper.addRoot(requireContext(), "defroot", data);
            if(storageRoot == null) return;
            DocumentFile baseFolder = storageRoot.toDocumentFile(requireContext());
            if (baseFolder == null) return;
            try {
                folder = FileHelper.findDirectory(baseFolder, "Pastebin");
                if (!folder.exists()) {
                    folder = baseFolder.createDirectory("Pastebin");
                }
                loadFiles(folder);
            } catch (StorageException e) {
                e.printStackTrace();
                Log.e("`FragDownloads", "onActivityResult: ", e);
            }
        }
    }

    /**
     * Counts retry down by recursion: 5 gives toasts at 0, 1, 2, 3 and 4 seconds, then stops at 0.
     * Each repost checks attached, so the chain ends early once the fragment detaches.
     */
    public void showRetryToast(int retry, final String text) {
        if(retry <= 0) return;
        Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(attached) showRetryToast(retry - 1, text);
            }
        }, 1000);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        if (anim == null && nextAnim != 0) {
            anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        }

        if (anim != null && getView() != null) {
            getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
            anim.setAnimationListener(new Animation.AnimationListener(){
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if(getView() != null)getView().setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                });
        }

        return anim;
    }

    /**
     * Before Q, onPreExecute on the main thread resets names and shows a spinner dialog that
     * touches outside cannot cancel. doInBackground then reads file names from the external
     * storage Pastebin directory. onPostExecute rebuilds the list with the same card order as
     * loadFiles.
     */
    public class ListFilesTask extends AsyncTask<Void, Void, Void>{

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            refreshLayout.setRefreshing(true);
            names = new ArrayList<>();
            distDialog = new ProgressDialog(context);
            distDialog.setMessage("Loading..");
            distDialog.setCanceledOnTouchOutside(false);
            distDialog.setIndeterminate(true);
            distDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            distDialog.show();
        }

        @Override
        public Void doInBackground(Void[] voids) {
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Pastebin");
            // A missing directory, or a plain file at that path, leaves names empty, and the list
            // then shows just the free card.
            if (dir.isDirectory()) {
                File[] children = dir.listFiles();
                // listFiles() returns null when the folder cannot be read
                if (children != null) {
                    for (File c : children) {
                        names.add(c.getName());
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void data) {
            super.onPostExecute(data);
            // When detached, the list is not rebuilt and the dialog is not dismissed here;
            // onDetach dismisses it.
            if(attached){
                refreshLayout.setRefreshing(false);
                final int pos;
                if (names.size() > 0)pos = new Random().nextInt(names.size());else pos = 0;
                int i = 0;
                adapter.clear();
                for (String name : names) {
                    if(i == pos)adapter.add(SectionType.SECTION_1,new DownloadAdAdapter(getActivity()));
                    adapter.add(SectionType.SECTION_1,new DownloadedLocalAdapter(getActivity(), name));
                    ++i;
                }
                adapter.add(SectionType.SECTION_1,new FreeCardAdapter(getActivity()));
                distDialog.dismiss();
            }
        }
    }

}
