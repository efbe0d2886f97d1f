/*
 * Lists the seasons held in the static seasons field as numbered menu rows, and opens
 * EpisodesActivity with the chosen season's episodes. The field must be filled before this
 * activity starts; if it is null, the list stays empty.
 */
package uz.ssd.onlinetvmobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import uz.ssd.onlinetvmobile.adapters.recyclerAdapters.ListMenuRecyclerAdapter;
import uz.ssd.onlinetvmobile.interfaces.IAdapterInteraction;
import uz.ssd.onlinetvmobile.objects.Episode;
import uz.ssd.onlinetvmobile.objects.ListMenu;

public class SeasonsActivity extends BaseActivity implements IAdapterInteraction {
    /**
     * Each inner list holds one season's episodes. Its index is both the row ID and the season
     * number minus one.
     */
    public static ArrayList<ArrayList<Episode>> seasons = null;

    private RecyclerView list;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seasons);

        initToolbar("Все сезоны");
        initMainMenu();

        list = (RecyclerView) findViewById(R.id.list);
        list.setHasFixedSize(true);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        if(seasons != null){
            ArrayList<ListMenu> items = new ArrayList<>();
            for(int i = 0; i < seasons.size(); i++)
                items.add(new ListMenu(i, "Сезон " + (i + 1), "", ListMenuRecyclerAdapter.TYPE_SIMPLE, null));
            list.setAdapter(new ListMenuRecyclerAdapter(this, items, this));
        }
    }

    @Override
    public void onAdapterInteraction(Intent data) {
        int id = data.getIntExtra("itemID", -1);

        Intent intent = new Intent(this, EpisodesActivity.class);
        intent.putExtra("title", "Сезон " + (id + 1));

        // itemID is the season's index, so seasons must still hold the lists that built the rows.
        // The episodes are passed as parcelables.
        intent.putParcelableArrayListExtra("episodes", seasons.get(id));
        startActivity(intent);
    }
}
