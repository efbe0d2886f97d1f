package uz.ssd.onlinetvmobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import uz.ssd.onlinetvmobile.adapters.recyclerAdapters.ListMenuRecyclerAdapter;
import uz.ssd.onlinetvmobile.database.ContentRegionsDB;
import uz.ssd.onlinetvmobile.interfaces.IAdapterInteraction;
import uz.ssd.onlinetvmobile.objects.ContentRegion;
import uz.ssd.onlinetvmobile.objects.ListMenu;
import uz.ssd.onlinetvmobile.utils.Consts;

/**
 * Lists the content languages stored at start-up. The tapped one goes back to SettingsActivity,
 * which sends it to the server.
 */
public class ChangeContentRegionActivity extends BaseActivity implements IAdapterInteraction {

    private RecyclerView list;
    private ArrayList<ContentRegion> regions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_content_region);

        initToolbar("Язык контента");

        list = (RecyclerView) findViewById(R.id.list);
        list.setHasFixedSize(true);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        int currentRegion = Consts.CURRENT_USER.getMediaRegion();

        // Row positions equal the indexes in regions, since there are no header rows.
        regions = new ContentRegionsDB(this).getRegions();
        ArrayList<ListMenu> items = new ArrayList<>();
        for (int i = 0; i < regions.size(); i++) {
            ContentRegion region = regions.get(i);
            String subTitle = region.getId() == currentRegion ? "текущий язык" : "";
            items.add(new ListMenu(region.getId(), region.getName(), subTitle, ListMenuRecyclerAdapter.TYPE_SIMPLE, null));
        }
        list.setAdapter(new ListMenuRecyclerAdapter(this, items, this));

        setResult(RESULT_CANCELED);
    }

    @Override
    public void onAdapterInteraction(Intent data) {
        int position = data.getIntExtra("position", -1);

        Intent result = new Intent();
        result.putExtra("region", regions.get(position));
        setResult(RESULT_OK, result);
        finish();
    }
}
