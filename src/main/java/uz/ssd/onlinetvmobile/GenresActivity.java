/*
 * Lets the user pick several genres from the local GenresDB table and returns them to the caller.
 * onItemClick keeps position 0 exclusive of the others, and the select menu item gathers the
 * checked rows into a "selectedGenres" list sent back with RESULT_OK.
 */
package uz.ssd.onlinetvmobile;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import uz.ssd.onlinetvmobile.adapters.GenresAdapter;
import uz.ssd.onlinetvmobile.database.GenresDB;
import uz.ssd.onlinetvmobile.objects.Genre;

public class GenresActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView genresList;

    private ArrayList<Genre> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genres);
        initToolbar("Жанры");
        initMainMenu();

        items = new GenresDB(this).getGenres();
        genresList = (ListView) findViewById(R.id.genresList);
        genresList.setOnItemClickListener(this);
        genresList.setAdapter(new GenresAdapter(this, items));
        // Row 0 starts checked, so an untouched form returns only that row.
        genresList.setItemChecked(0, true);
        // Leaving with back keeps result code 0, the value of RESULT_CANCELED, so the caller gets
        // no genre list.
        setResult(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_menu, menu);
        menu.findItem(R.id.actionMenuBtn).setTitle("Выбрать");

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionMenuBtn: {
                SparseBooleanArray sparseBooleanArray = genresList.getCheckedItemPositions();
                ArrayList<Genre> result = new ArrayList<>();
                // Positions are scanned up to the adapter count, and each checked position maps to
                // the adapter item at the same index.
                for (int i = 0; i < genresList.getAdapter().getCount(); i++) {
                    if (sparseBooleanArray.get(i)) {
                        result.add(((GenresAdapter) genresList.getAdapter()).getItem(i));
                    }
                }

                Intent data = new Intent();
                data.putParcelableArrayListExtra("selectedGenres", result);
                setResult(RESULT_OK, data);
                finish();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the first item excludes all other choices
        if (position == 0) {
            // Clears everything and then checks row 0 again, so with rows 2 and 5 checked a tap on
            // 0 leaves only row 0.
            genresList.clearChoices();
            genresList.setItemChecked(0, true);
        } else {
            // Any other tap unchecks row 0, so tapping row 3 after that leaves just row 3.
            genresList.setItemChecked(0, false);
        }

        ((GenresAdapter) genresList.getAdapter()).notifyDataSetChanged();
    }
}
