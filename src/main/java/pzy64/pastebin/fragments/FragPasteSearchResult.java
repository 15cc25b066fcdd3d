/*
 * Takes a query from the fragment arguments and fetches it as a paste id off the main thread. It
 * opens PasteActivity unless the fetched content is the removed-page notice, in which case it
 * loads a search URL into the WebView. While that page loads, each resource event injects a
 * JavaScript snippet chosen by loadState, and the snippet hands its string back through the
 * HTMLOUT bridge to processHTML. processHTML moves loadState through GET_PAGE_CONTENTS,
 * GET_PAGE_COUNT and GET_CURRENT_PAGE_NO: the results JSON opens a child SearchResultsFragment,
 * then the pager count fills the page list. Tapping a page number clicks the matching pager link
 * in the WebView and resets the state so the new results are scraped.
 */
package pzy64.pastebin.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.api.PasteFetcher;
import app.savedusers.fragments.SearchResultsFragment;

import pzy64.pastebin.PasteActivity;
import pzy64.pastebin.R;

public class FragPasteSearchResult extends Fragment implements SearchResultsFragment.ParentListener {

    /**
     * Every quote and backslash gets a backslash before it, so a quote inside a title, link or
     * snippet cannot end the JSON string literal. Other punctuation stays as it is, since an escape
     * such as \: is not valid JSON. Bold tags are stripped first so the backslashing does not touch
     * their markup.
     */
    public  String searchResultsScript = " javascript:window.HTMLOUT.processHTML(\n" +
            " (function () {\n" +
            "                    var x = \" [\";\n" +
            "                    for (var i = 0; i < document.getElementsByClassName(\"gsc-webResult gsc-result\").length; i++) {\n" +
            "    \n" +
            "                        x += \"{ \\\"title\\\" : \";\n" +
            "                        x += \"\\\"\" + (document.getElementsByClassName(\"gsc-webResult gsc-result\")[i]\n" +
            "                            .getElementsByClassName(\"gs-webResult gs-result\")[0]\n" +
            "                            .getElementsByClassName(\"gsc-thumbnail-inside\")[0]\n" +
            "                            .getElementsByClassName(\"gs-title\")[0]\n" +
            "                            .getElementsByClassName(\"gs-title\")[0].innerHTML).replace(/<\\/b>/g,'').replace(/<b>/g,'').replace(/[\\\\\"]/g, function myFunction(x){return \"\\\\\"+x;}) + \"\\\", \";\n" +
            "    \n" +
            "                        x += \" \\\"link\\\" : \";\n" +
            "                        x += \"\\\"\" + (document.getElementsByClassName(\"gsc-webResult gsc-result\")[i]\n" +
            "                            .getElementsByClassName(\"gs-webResult gs-result\")[0]\n" +
            "                            .getElementsByClassName(\"gsc-thumbnail-inside\")[0]\n" +
            "                                .getElementsByClassName(\"gs-title\")[0]\n" +
            "                                .getElementsByClassName(\"gs-title\")[0].getAttribute(\"data-ctorig\")).replace(/<\\/b>/g,'').replace(/<b>/g,'').replace(/[\\\\\"]/g, function myFunction(x){return \"\\\\\"+x;}) + \"\\\", \";\n" +
            "    \n" +
            "            x += \" \\\"content\\\" : \";\n" +
            "            x += \"\\\"\" + (document.getElementsByClassName(\"gsc-webResult gsc-result\")[i]\n" +
            "                .getElementsByClassName(\"gs-webResult gs-result\")[0]\n" +
            "                .getElementsByClassName(\"gsc-table-result\")[0]\n" +
            "                .getElementsByClassName(\"gsc-table-cell-snippet-close\")[0]\n" +
            "                .getElementsByClassName(\"gs-bidi-start-align gs-snippet\")[0].innerHTML) .replace(/<\\/b>/g,'').replace(/<b>/g,'').replace(/[\\\\\"]/g, function myFunction(x){return \"\\\\\"+x;}) + \" \\\" } \";\n" +
            "          \n" +
            "                    if (i < document.getElementsByClassName(\"gsc-webResult gsc-result\").length-1 )\n" +
            "                x += \",\";\n" +
            "        }\n" +
            "        x += \"]\";\n" +
            "        return x;\n" +
            "    }) ());";

    /**
     * Returns CURRENT followed by the label of the highlighted pager link, e.g. CURRENT2, or
     * CURRENT-1 when the pager is absent and the lookup throws; processHTML ignores CURRENT-1.
     */
    public  String currentPageScript = "javascript:window.HTMLOUT.processHTML(\n" +
            "(function() {\n" +
            "    try {\n" +
            "        var content = document.getElementsByClassName(\"gsc-cursor\")[0].getElementsByClassName(\"gsc-cursor-page gsc-cursor-current-page\")[0].textContent;\n" +
            "        return  \"CURRENT\"+content;\n" +
            "    }catch(err)    {\n" +
            "        return \"CURRENT\"+-1;\n" +
            "    }\n" +
            "})()\n" +
            ");";

    /**
     * Builds a snippet that clicks the pager link at a zero-based index, so list row 0, labelled
     * 1, clicks the first link. On success the bridge receives prev_clicked, which holds none of
     * the title, TOTAL or CURRENT markers processHTML acts on; on failure it receives the error
     * message.
     */
    public static String buildPageClickScript(FragPasteSearchResult fragPasteSearchResult, int position) {
        String pageClickScript = "javascript:window.HTMLOUT.processHTML(\n" +
                " (function() {    \n" +
                "    try {\n" +
                "        document.getElementsByClassName(\"gsc-cursor\")[0].getElementsByClassName(\"gsc-cursor-page\")[" + position +"].click();\n" +
                "        return \"prev_clicked\";\n" +
                "    }catch(err)    {\n" +
                "        return(err.message);\n" +
                "    }\n" +
                "})()\n" +
                ");";
        return pageClickScript;
    }

    /**
     * Returns TOTAL plus the number of pager links, e.g. TOTAL5, or TOTAL-1 if the pager is
     * missing; processHTML strips the capitals from TOTAL5 to get 5 and lists labels 1 to 5.
     */
    public String pageCountScript = "javascript:window.HTMLOUT.processHTML(\n" +
            "    (function() {\n" +
            "    try{\n" +
            "        var contents = document.getElementsByClassName(\"gsc-cursor\")[0].getElementsByClassName(\"gsc-cursor-page\");\n" +
            "        var count = contents.length;\n" +
            "        return \"TOTAL\"+count;\n" +
            "       }catch(err)  {\n" +
            "        return \"TOTAL\"+-1;\n" +
            "    }\n" +
            "})()\n" +
            ");";

    /**
     * Host context saved in onAttach; onViewCreated casts it to LoadIndicator and the adapter
     * inflates rows with it.
     */
    public Context context;

    /**
     * True between onAttach and onDetach; the bridge callback and the fetch task check it before
     * using the fragment manager or starting an activity, since both can finish after the fragment
     * is gone.
     */
    public boolean attached;

    public LoadIndicator loadIndicator;

    public WebView webView;
    /**
     * Chooses which snippet onLoadResource injects and which reply processHTML acts on. It is
     * volatile because it is written on the UI thread (setup, item clicks) and on the bridge
     * thread that runs processHTML.
     */
    public volatile LoadState loadState;
    public ProgressBar progressBar;
    public ListView listView;
    public PageNumberAdapter adapter;
    /**
     * Last results JSON handed to a child fragment; starting empty means the first results always
     * open one, and identical replies from repeated injections are dropped.
     */
    public String lastResult = "";
    public String searchQuery = "";
    /**
     * Count from the last TOTAL reply, read by the UI-thread runnables that rebuild the page list.
     */
    public int pageCount = 0;



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        attached =true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host must implement LoadIndicator; any other context makes this cast throw
        // ClassCastException.
        loadIndicator = (LoadIndicator) context;

        progressBar = view.findViewById(R.id.loading);
        listView = view.findViewById(R.id.lv);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("YYY cxx","onItemClick: " + position);

                // The click snippet is injected three times like the other snippets; the state is
                // then reset so resource loads that follow the click scrape the new results.
                webView.loadUrl(buildPageClickScript(FragPasteSearchResult.this, position));
                webView.loadUrl(buildPageClickScript(FragPasteSearchResult.this,position));
                webView.loadUrl(buildPageClickScript(FragPasteSearchResult.this,position));

                /*
                for getting the clicked page's contents
                 */
                loadState = LoadState.GET_PAGE_CONTENTS;
            }
        });

        adapter = new PageNumberAdapter(context, R.layout.list_search_content);
        listView.setAdapter(adapter);


        webView = view.findViewById(R.id.web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/51.0.2704.103 Safari/537.36");
        webView.clearCache(true);
        // Exposes MyJavaScriptInterface to page scripts as window.HTMLOUT, the object every
        // injected snippet calls processHTML on; this relies on JavaScript being enabled above.
        webView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {

            // Fires for each resource the page requests, so the snippet for the current state is
            // injected again on every load until processHTML advances loadState; WAIT, NEXT and
            // PREV inject nothing.
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                if (loadState == LoadState.GET_PAGE_CONTENTS) {
                    webView.loadUrl(searchResultsScript);
                    webView.loadUrl(searchResultsScript);
                    webView.loadUrl(searchResultsScript);

                }
                if (loadState == LoadState.GET_PAGE_COUNT) {
                    webView.loadUrl(pageCountScript);
                    webView.loadUrl(pageCountScript);
                    webView.loadUrl(pageCountScript);

                }
                if (loadState == LoadState.GET_CURRENT_PAGE_NO) {
                    webView.loadUrl(currentPageScript);
                    webView.loadUrl(currentPageScript);
                    webView.loadUrl(currentPageScript);
                }

            }


            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            // Each page load start notifies the host; processHTML stops the indicator once a new
            // results set has been handed on.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadIndicator.start();

            }
        });

        // Set before the fetch so the first resource loads of the search page scrape results.
        loadState = LoadState.GET_PAGE_CONTENTS;

        Bundle bundle = getArguments();
        // Arguments must be set by the creator; a missing query key falls back to a single space,
        // which fails the length test below.
        searchQuery = bundle.getString("query", " ");
        // Only an eight-character query is treated as a paste id and fetched; anything else only
        // shows the notice and leaves the WebView empty.
        if (searchQuery.length() != 8) {
            Toast.makeText(getContext(), "Search functionality is removed by pastebin site. You can only enter PasteId or pastebin link here.", Toast.LENGTH_LONG).show();
        } else {
            new PasteFetchTask().execute(new String[]{searchQuery});
        }

    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // When the framework supplies no animation, the resource id from the transaction is loaded
        // directly; with nextAnim 0 nothing is animated.
        Animation anim = super.onCreateAnimation(transit,enter,nextAnim);
        if (anim == null &&  nextAnim!= 0){
            anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        }

        if (anim != null && getView() != null){
            /*
            hardware layer while the animation runs
             */
            getView().setLayerType(View.LAYER_TYPE_HARDWARE,null);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The view can be gone by the time the animation ends, so the layer is only
                    // reset when it still exists.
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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_page_search_res, container, false);

        return view;
    }

    /**
     * Implemented by the host: start is called as each page starts loading, stop once new results
     * have been passed to a child fragment.
     */
    public interface LoadIndicator {
        boolean start();
        void stop();
    }

    public class MyJavaScriptInterface {
        /**
         * Runs on a WebView background thread, not the UI thread, which is why view updates are
         * posted with runOnUiThread. One call can fall through several branches: after results
         * arrive loadState becomes GET_PAGE_COUNT and the same string is then tested for TOTAL.
         */
        @JavascriptInterface
        public void processHTML(String html) {
            Log.d("YYY ", "processHTML: "+ html);

            // Results JSON is recognised by its title key; the " []" built for a page with no hits
            // lacks it and is ignored.
            if (html.contains("title")) {
                if (!lastResult.contentEquals(html) && loadState == LoadState.GET_PAGE_CONTENTS) {
                    // launch fragment
                    SearchResultsFragment searchResultsFragment;
                    searchResultsFragment = new SearchResultsFragment();
                    Bundle args = new Bundle();
                    args.putString("data", html );
                    args.putString("search", searchQuery );
                    searchResultsFragment.setArguments(args);
                    if (attached) { // this fragment still attached to parent?
                        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                        ft.setCustomAnimations(R.anim.slide_in, R.anim.slide_out);
                        ft.replace(R.id.base_layout_frag, searchResultsFragment).commit();
                    }
                    Log.d("XXX",html);
                    lastResult = html;


                    // From now on resource loads inject the page count snippet instead of the
                    // results one.
                    loadState = LoadState.GET_PAGE_COUNT;

                    loadIndicator.stop();

                }
                // Runs for every title reply, duplicates included, so the spinner is hidden even
                // when no new fragment is opened.
                getActivity().runOnUiThread(() -> progressBar.setVisibility(View.GONE));
            }
            // TOTAL-1 means the pager was not found yet; the state stays so a later injection can
            // retry. Stripping capitals turns TOTAL5 into 5.
            if (loadState == LoadState.GET_PAGE_COUNT && !html.contentEquals("TOTAL-1") && html.contains("TOTAL")) {
                // show page numbers
                // total page count
                pageCount = Integer.valueOf(html.replaceAll("[A-Z]*",""));
                Log.d("XXX COUNT",html);
                // The adapter is only changed on the UI thread; it is rebuilt from 1 to pageCount,
                // so a count of 0 leaves it empty.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.clear();
                        for (int i=1; i<=pageCount;i++) {
                            adapter.add(i + "");
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
                // Later resource loads now inject the current page snippet.
                loadState = LoadState.GET_CURRENT_PAGE_NO;
            }
            // CURRENT3 becomes 3 once the capitals are stripped. The state is not advanced here,
            // so every later CURRENT reply rebuilds the list from pageCount again.
            if (loadState == LoadState.GET_CURRENT_PAGE_NO && !html.contentEquals("CURRENT-1") && html.contains("CURRENT")) {
                // show page numbers
                int currentPage= Integer.valueOf(html.replaceAll("[A-Z]*",""));
                Log.d("XXX CURENT",html);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.clear();
                        for (int i=1; i<=pageCount;i++) {
                            adapter.add(i + "");
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            if (loadState == LoadState.NEXT && html.contentEquals("next_clicked")) {
            }

            if (loadState == LoadState.PREV && html.contentEquals("prev_clicked")) {
            }
        }
    }

    /**
     * Only the first three states make onLoadResource inject a snippet.
     */
    public enum LoadState {
        GET_PAGE_CONTENTS,
        GET_CURRENT_PAGE_NO,
        GET_PAGE_COUNT,
        WAIT,
        NEXT,
        PREV;
    }

    /**
     * Shows each page label in the txt view of list_search_content; a recycled row is reused and
     * only its text is reset.
     */
    public class PageNumberAdapter extends ArrayAdapter<String> {

        public PageNumberAdapter(Context context, int res){

            super(context, res);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if(convertView==null)
            {
                LayoutInflater inflater=LayoutInflater.from(context);
                convertView=inflater.inflate(R.layout.list_search_content,null);
            }
            TextView txt = convertView.findViewById(R.id.txt);
            txt.setText(getItem(position));
            return convertView;

        }
    }

    /**
     * Raw AsyncTask: onViewCreated passes a String[] straight through execute's varargs, so params
     * is that array at run time and the cast in doInBackground holds.
     */
    public class PasteFetchTask extends AsyncTask {

        public String pasteId ;

        @Override
        public Object doInBackground(Object[] params) {
            // Runs off the main thread; the id is kept in the field so onPostExecute can reuse it.
            pasteId = ((String[])params)[0];
            PasteFetcher fetcher = new PasteFetcher();
            String content = fetcher.getRawPaste(pasteId);

            return content;
        }

        @Override
        public void onPostExecute(Object s) {
            super.onPostExecute(s);

            // The fetch can outlive the fragment; once detached the result is dropped, since
            // getString and startActivity need an attached fragment.
            if (attached){
                String content = (String)s;
                // A removed-page title sends the id to the search page in the WebView, where the
                // injected snippets then scrape results; any other content opens the paste in
                // PasteActivity by id with a fixed title.
                if ( content.contains("<title>Pastebin.com - Page Removed</title>")) {
                    // load search
                    webView.loadUrl(getString(R.string.SearchURL)+pasteId);
                } else {
                    Intent intent = new Intent(context,PasteActivity.class);
                    intent.putExtra("id",pasteId);
                    intent.putExtra("title","Paste");

                    startActivity(intent);
                }
            }

        }
    }
}
