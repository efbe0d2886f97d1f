/*
 * Feeds a ListView with one row per Genre, showing the genre's name and a select icon that is
 * visible only while the list reports that row as checked; rows reuse the recycled view when one
 * is passed in.
 */
package uz.ssd.onlinetvmobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import uz.ssd.onlinetvmobile.R;
import uz.ssd.onlinetvmobile.objects.Genre;

public class GenresAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<Genre> items;

    public GenresAdapter(Context context, ArrayList<Genre> items) {
        this.context = context;
        this.items = items;
        // The inflater is fetched once here and reused by every getView call.
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Genre getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item ID, so an ID names a slot in the list rather than a
        // particular genre.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_genre, viewGroup, false);
        }

        final Genre item = getItem(i);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(item.getGenre());
        ImageView iconSelect = (ImageView) view.findViewById(R.id.iconSelect);

        // The parent must be a ListView or this cast throws; the checked state comes from the
        // list's choice mode, not from Genre.
        ListView listView = (ListView) viewGroup;
        if (listView.isItemChecked(i)) {
            iconSelect.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space in the row, and this branch also clears an icon
            // left visible on a recycled row.
            iconSelect.setVisibility(View.INVISIBLE);
        }

        return view;
    }
}
