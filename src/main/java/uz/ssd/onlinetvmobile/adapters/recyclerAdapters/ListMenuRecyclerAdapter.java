/*
 * Shows a list of ListMenu rows in two layouts, chosen by each row's type, and turns taps on
 * simple rows into calls to the host's IAdapterInteraction. getItemViewType maps a row to a layout
 * type, onCreateViewHolder inflates the matching layout into a holder, and onBindViewHolder fills
 * it from the row at that position. The adapter reads the host's list on every bind and every tap,
 * so a change made through getItem shows after a notify call.
 */
package uz.ssd.onlinetvmobile.adapters.recyclerAdapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import uz.ssd.onlinetvmobile.R;
import uz.ssd.onlinetvmobile.interfaces.IAdapterInteraction;
import uz.ssd.onlinetvmobile.objects.ListMenu;

/**
 * A vertical menu of header rows and simple rows. A tap on a simple row hands the host an Intent
 * with "itemID" (the row's id) and "position" (its adapter position); header rows report nothing.
 */
public class ListMenuRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are also the values ListMenu.type is compared with; any number other than 0 is drawn
     * with the simple layout.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_SIMPLE = 1;

    private ArrayList<ListMenu> items;
    private IAdapterInteraction adapterInteraction;

    public ListMenuRecyclerAdapter(Context context, ArrayList<ListMenu> items, IAdapterInteraction adapterInteraction) {
        this.items = items;
        this.adapterInteraction = adapterInteraction;
    }

    /**
     * The row at the position, so the host can read its data or change its subtitle (followed by
     * notifyItemChanged).
     */
    public ListMenu getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than TYPE_HEADER is drawn as a simple row.
        return items.get(position).getType() == TYPE_HEADER ? TYPE_HEADER : TYPE_SIMPLE;
    }

    /**
     * viewType is only ever one of the two values getItemViewType returns, so the else branch
     * stands for TYPE_SIMPLE.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_header, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_simple, parent, false);
            return new SimpleViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A recycled holder keeps the type it was created for, so the instanceof test takes the
        // same branch getItemViewType chose for this position.
        final ListMenu item = items.get(position);
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).getTitleText().setText(item.getTitle());
        } else {
            final SimpleViewHolder simpleHolder = (SimpleViewHolder) holder;
            simpleHolder.getTitleText().setText(item.getTitle());
            // An empty subtitle takes no space, so the title row stays compact.
            if (item.getSubTitle() == null || item.getSubTitle().isEmpty()) {
                simpleHolder.getSubTitleText().setText("");
                simpleHolder.getSubTitleText().setVisibility(View.GONE);
            } else {
                simpleHolder.getSubTitleText().setText(item.getSubTitle());
                // Visibility is set again in both branches because a recycled holder may come from
                // a row whose subtitle was hidden.
                simpleHolder.getSubTitleText().setVisibility(View.VISIBLE);
            }
            // The whole row takes the tap.
            simpleHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time, so it stays right after rows move.
                    int pos = simpleHolder.getAdapterPosition();
                    // NO_POSITION is returned while the row is being removed or before a pending
                    // layout has run; such a tap is dropped.
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Intent data = new Intent();
                    // The id is read from the list at pos rather than from the row captured at
                    // bind time, so a row that has moved reports its current data. For example, a
                    // tap on the third row, whose id is 12, gives itemID 12 and position 2.
                    data.putExtra("itemID", items.get(pos).getId());
                    data.putExtra("position", pos);
                    adapterInteraction.onAdapterInteraction(data);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Header rows show only a title and get no click listener.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.titleText);
        }

        public TextView getTitleText() {
            return titleText;
        }
    }

    /**
     * Both text views are looked up once, when the holder is created, and are reused on every
     * bind.
     */
    private class SimpleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView subTitleText;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.titleText);
            subTitleText = (TextView) itemView.findViewById(R.id.subTitleText);
        }

        public TextView getTitleText() {
            return titleText;
        }

        public TextView getSubTitleText() {
            return subTitleText;
        }
    }
}
