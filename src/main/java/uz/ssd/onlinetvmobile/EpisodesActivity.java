/*
 * Shows a grid of the episodes passed in the launching intent and plays the one the user picks.
 * The adapter reports a tap through onAdapterInteraction, which remembers the episode and asks
 * ServerAPI for its media URL. The action 26 reply then opens VideoActivity with the decrypted
 * URL, the saved seek position and the ids of the episodes that follow it.
 */
package uz.ssd.onlinetvmobile;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import uz.ssd.onlinetvmobile.adapters.recyclerAdapters.EpisodesRecyclerAdapter;
import uz.ssd.onlinetvmobile.interfaces.IAdapterInteraction;
import uz.ssd.onlinetvmobile.objects.Episode;
import uz.ssd.onlinetvmobile.server.ServerAPI;
import uz.ssd.onlinetvmobile.utils.Helper;

public class EpisodesActivity extends BaseActivity implements IAdapterInteraction {

    private RecyclerView list;
    private ArrayList<Episode> episodes;

    private String title;
    private Episode selectedEpisode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_episodes);

        title = getIntent().getStringExtra("title");
        initToolbar(title);
        initMainMenu();

        RecyclerView.LayoutManager layoutManager;
        // The column count comes from integer resources chosen by the current orientation and is
        // read only once here.
        int orient = getResources().getConfiguration().orientation;
        if (orient == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.columnCountPort));
        } else {
            layoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.columnCountLand));
        }

        // The adapter receives this same list, and the action 26 handler searches it later.
        episodes = getIntent().getParcelableArrayListExtra("episodes");
        list = (RecyclerView) findViewById(R.id.list);
        list.setHasFixedSize(true);
        list.setLayoutManager(layoutManager);
        list.setAdapter(new EpisodesRecyclerAdapter(this, episodes, this));
    }

    @Override
    public void onAdapterInteraction(Intent data) {
        // Errors from the adapter are only shown as a toast, and no request is made.
        if (data.hasExtra("errorMessage")) {
            Toast.makeText(this, data.getStringExtra("errorMessage"), Toast.LENGTH_SHORT).show();
        } else {
            Episode item = data.getParcelableExtra("item");
            // Kept for the reply handler, which needs its id and seek position; a second tap
            // before the reply replaces it.
            selectedEpisode = item;
            new ServerAPI().getEpisodeMediaURL(this, data.getIntExtra("itemID", -1));
        }
    }

    @Override
    protected void onServerResponseSuccess(Intent data) {
        int action = data.getIntExtra("action", -1);
        switch (action) {
            case 26: {
                try {
                    // ids of the episodes following the selected one, joined by "_@_"
                    String idsStr = "";
                    boolean founded = false;
                    // Ids after the first match are joined in list order, each followed by the
                    // separator. Example: ids 4, 7, 9, 12 with 7 selected give "9_@_12_@_"; the
                    // last episode, or one not in the list, gives "".
                    for (int i = 0; i < episodes.size(); i++) {
                        if (!founded) {
                            if (episodes.get(i).getId() == selectedEpisode.getId()) {
                                founded = true;
                            }
                        } else {
                            idsStr += episodes.get(i).getId() + "_@_";
                        }
                    }

                    JSONObject response = new JSONObject(data.getStringExtra("response_data"));
                    // Any other status ends the handler silently, with no playback and no event; a
                    // missing key throws and is only logged.
                    if (response.getString("status").equals("success")) {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("SERIAL")
                                .setLabel(title)
                                .setAction("PLAY")
                                .build());

                        Intent vIntent = new Intent(this, VideoActivity.class);
                        vIntent.putExtra("type", "serial");
                        vIntent.putExtra("nextIDS", idsStr);
                        vIntent.putExtra("id", selectedEpisode.getId());
                        vIntent.putExtra("seek", selectedEpisode.getSeek());
                        // The stored value goes through Helper.decrypt before VideoActivity
                        // receives it.
                        vIntent.putExtra("url", Helper.decrypt(response.getString("video_url")));
                        startActivity(vIntent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            default: {
                super.onServerResponseSuccess(data);
            }
            break;
        }
    }
}
