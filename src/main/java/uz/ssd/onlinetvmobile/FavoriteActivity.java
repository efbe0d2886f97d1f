/*
 * Shows the user's favourite media in a grid loaded from the server. The first onResume requests
 * the list if no adapter exists, and a later successful authorization requests it again while the
 * list is still empty. The action 11 reply parses "objects" into ShortMedia items and installs the
 * adapter only once.
 */
package uz.ssd.onlinetvmobile;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uz.ssd.onlinetvmobile.adapters.recyclerAdapters.MediaFavoriteRecyclerAdapter;
import uz.ssd.onlinetvmobile.objects.ShortMedia;
import uz.ssd.onlinetvmobile.server.ServerAPI;
import uz.ssd.onlinetvmobile.utils.Helper;

public class FavoriteActivity extends BaseActivity {

    private RecyclerView mediaList;
    private ProgressBar waiter;

    /**
     * Limits the onResume request to the first resume, so coming back to the screen never reloads
     * the favourites.
     */
    private Boolean isFirstStart = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_list);
        initToolbar("Избранное");
        initMainMenu();

        waiter = (ProgressBar) findViewById(R.id.waiter);
        waiter.setVisibility(View.VISIBLE);

        RecyclerView.LayoutManager layoutManager;
        int orient = getResources().getConfiguration().orientation;
        if (orient == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.columnCountPort));
        } else {
            layoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.columnCountLand));
        }

        mediaList = (RecyclerView) findViewById(R.id.mediaList);
        mediaList.setHasFixedSize(true);
        mediaList.setLayoutManager(layoutManager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirstStart) {
            isFirstStart = false;
            if (mediaList.getAdapter() == null) {
                new ServerAPI().getFavoriteMedia(this);
            }
        }
    }

    @Override
    protected void onServerResponseSuccess(Intent data) {
        if (data.getIntExtra("action", -1) == 11) {
            ArrayList<ShortMedia> items;
            try {
                JSONObject response = new JSONObject(data.getStringExtra("response_data"));
                JSONArray objects = response.getJSONArray("objects");
                items = Helper.parseShortMedia(objects);
            } catch (JSONException e) {
                // A malformed reply still yields an adapter, just an empty one.
                items = new ArrayList<>();
                e.printStackTrace();
            }

            // Only the first reply builds the adapter; later replies are parsed and then dropped.
            if (mediaList.getAdapter() == null) {
                mediaList.setAdapter(new MediaFavoriteRecyclerAdapter(this, items));
            }
        } else {
            super.onServerResponseSuccess(data);
        }
        // Hidden after any success reply, including one handled by BaseActivity.
        waiter.setVisibility(View.GONE);
    }

    @Override
    protected void onServerResponseFailed(String message) {
        super.onServerResponseFailed(message);
        waiter.setVisibility(View.GONE);
    }

    @Override
    protected void onAuthorizedSuccess() {
        super.onAuthorizedSuccess();
        // Retries only when no adapter exists yet, for instance after the first request failed;
        // the spinner is shown again because that failure hid it.
        if (mediaList.getAdapter() == null) {
            waiter.setVisibility(View.VISIBLE);
            new ServerAPI().getFavoriteMedia(this);
        }
    }
}
