/*
 * Searches media by a typed query and shows the results in a vertical list that fetches more pages
 * as the user nears its end. The keyboard's search action resets the paging state and asks
 * ServerAPI for page 0. The reply comes back through onServerResponseSuccess, which checks it
 * against the current query and page, then either installs a fresh adapter or appends to the
 * existing one. EndlessScrollListener shares page, loading and previousTotal with the activity,
 * and calls getMore to request the next page.
 */
package uz.ssd.onlinetvmobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uz.ssd.onlinetvmobile.adapters.recyclerAdapters.MediaWithNameRecyclerAdapter;
import uz.ssd.onlinetvmobile.objects.ShortMedia;
import uz.ssd.onlinetvmobile.server.ServerAPI;
import uz.ssd.onlinetvmobile.utils.Helper;

public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener {
    private RecyclerView list;
    private EditText searchText;
    private TextView noContentText;

    /**
     * Last page received for the current query. It is -1 right after a new search starts, so page
     * + 1 is the page to request next.
     */
    private int page = 0;
    private String query = "";
    private ProgressBar waiter;

    /**
     * The next page is requested once five or fewer items remain below the visible ones.
     */
    private int visibleThreshold = 5;
    /**
     * Item count seen when the last requested page arrived; loading clears only once the count
     * grows past it.
     */
    private int previousTotal = 0;
    /**
     * True while a page is awaited. It starts true so nothing is fetched before a first search
     * fills the list.
     */
    private boolean loading = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        initMainMenu();

        noContentText = (TextView) findViewById(R.id.noContentText);
        noContentText.setVisibility(View.GONE);

        searchText = (EditText) findViewById(R.id.searchText);
        searchText.setOnEditorActionListener(this);

        waiter = (ProgressBar) findViewById(R.id.waiter);
        waiter.setVisibility(View.GONE);

        LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        list = (RecyclerView) findViewById(R.id.list);
        list.setHasFixedSize(true);
        list.setLayoutManager(lm);
        // The scroll listener reads and writes the activity's paging fields directly.
        list.setOnScrollListener(new EndlessScrollListener(lm));
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only the search action starts a query; returning false leaves the editor's default
        // handling in place.
        if(actionId == EditorInfo.IME_ACTION_SEARCH){
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
            waiter.setVisibility(View.VISIBLE);

            // Resetting page to -1 and previousTotal to 0 makes the reply count as page 0, so it
            // replaces the adapter instead of appending. Loading stays true until that page grows
            // the list.
            page = -1;
            previousTotal = 0;
            loading = true;
            query = searchText.getText().toString();
            new ServerAPI().searchMedia(this, query, page + 1);
        }
        return false;
    }

    @Override
    protected void onServerResponseSuccess(Intent intent) {
        int action = intent.getIntExtra("action", -1);

        // Action 24 marks a search reply; every other reply is left to the base class.
        if(action == 24){
            // An answer to an earlier search, or to a page asked for before the current search
            // started, is dropped.
            if (!query.equals(intent.getStringExtra("query")) || !String.valueOf(page + 1).equals(intent.getStringExtra("page")))
                return;
            ArrayList<ShortMedia> items;
            try {

                JSONObject json = new JSONObject(intent.getStringExtra("response_data"));
                JSONArray jsonArray = json.getJSONArray("objects");

                items = Helper.parseShortMedia(jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
                items = new ArrayList<>();
            }

            // Advancing page here keeps it equal to the page just shown. For example, after a new
            // search, page goes from -1 to 0 and the first branch builds a new adapter.
            page++;
            if(page == 0){
                if (items.size() == 0){
                    noContentText.setText("поиск по '" + searchText.getText().toString() + "' не дал результатов");
                    noContentText.setVisibility(View.VISIBLE);
                }
                else
                    noContentText.setVisibility(View.GONE);

                list.setAdapter(new MediaWithNameRecyclerAdapter(this, items));
            }
            else{
                ((MediaWithNameRecyclerAdapter)list.getAdapter()).concat(items);
            }

            // The waiter is made visible only for a new search, but it is hidden after every page.
            waiter.setVisibility(View.GONE);
        }
        else
            super.onServerResponseSuccess(intent);
    }

    /**
     * Requests nothing until the first page has set an adapter, so scrolling before results arrive
     * does not page.
     */
    private void getMore(){
        if (list.getAdapter() != null)
            new ServerAPI().searchMedia(this, query, page + 1);
    }


    /**
     * Detects when the list nears its end and triggers the next page, using loading as a latch so
     * only one request is outstanding at a time.
     */
    private class EndlessScrollListener extends RecyclerView.OnScrollListener {
        int visibleItemCount, totalItemCount, firstVisibleItem;
        private LinearLayoutManager mLinearLayoutManager;

        public EndlessScrollListener(LinearLayoutManager linearLayoutManager) {
            this.mLinearLayoutManager = linearLayoutManager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = mLinearLayoutManager.getItemCount();
            firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

            // A page's arrival is detected by the item count growing. An empty page never grows
            // it, so no further pages are asked for until the next search.
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }
            // Example: with 20 items, 8 on screen and the first visible at 7, 20 - 8 = 12 <= 7 +
            // 5, so the next page is requested.
            if (!loading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + visibleThreshold)) {
                // End has been reached
                loading = true;
                getMore();
            }
        }
    }
}
