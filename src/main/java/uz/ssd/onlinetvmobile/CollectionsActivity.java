/*
 * Shows the server's list of collections in a vertical RecyclerView. onCreate builds the views
 * with the spinner showing, onResume asks ServerAPI for the collections while the list still has
 * no adapter, and the response callbacks parse the reply into Collection items and hide the
 * spinner.
 */
package uz.ssd.onlinetvmobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import uz.ssd.onlinetvmobile.adapters.recyclerAdapters.CollectionRecyclerAdapter;
import uz.ssd.onlinetvmobile.objects.Collection;
import uz.ssd.onlinetvmobile.server.ServerAPI;
import uz.ssd.onlinetvmobile.utils.Helper;

public class CollectionsActivity extends BaseActivity {

    private RecyclerView collectionsList;
    private ProgressBar waiter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collections);
        initToolbar("Подборки");
        initMainMenu();

        waiter = (ProgressBar) findViewById(R.id.waiter);
        waiter.setVisibility(View.VISIBLE);

        collectionsList = (RecyclerView) findViewById(R.id.collectionsList);
        collectionsList.setHasFixedSize(true);
        collectionsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An adapter is set on every action 12 reply, even one that fails to parse, so only a
        // resume that comes before such a reply repeats the request.
        if (collectionsList.getAdapter() == null) {
            new ServerAPI().getCollectionsMedia(this);
        }
    }

    @Override
    protected void onServerResponseSuccess(Intent data) {
        if (data.getIntExtra("action", -1) == 12) {
            ArrayList<Collection> items = new ArrayList<>();
            try {
                JSONObject response = new JSONObject(data.getStringExtra("response_data"));
                JSONArray objects = response.getJSONArray("collections");
                // Any exception while reading "collections" leaves items empty, and an empty
                // adapter is still installed below.
                items = Helper.parseCollections(objects);
            } catch (Exception e) {
                e.printStackTrace();
            }

            collectionsList.setAdapter(new CollectionRecyclerAdapter(this, items));
        } else {
            super.onServerResponseSuccess(data);
        }

        // Runs after every success reply, including the actions passed on to BaseActivity.
        waiter.setVisibility(View.GONE);
    }

    @Override
    protected void onServerResponseFailed(String message) {
        super.onServerResponseFailed(message);
        waiter.setVisibility(View.GONE);
    }
}
