/*
 * Shows Trailer entries as screenshot cards and, when withLimit is set, a show-more button in the
 * last slot. getItemViewType chooses the type of each position, onCreateViewHolder inflates the
 * trailer card or the button layout for it, and onBindViewHolder loads the trailer's screenshot
 * into a card or sets the button's label.
 */
package uz.ssd.onlinetvmobile.adapters.recyclerAdapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import uz.ssd.onlinetvmobile.R;
import uz.ssd.onlinetvmobile.objects.Trailer;
import uz.ssd.onlinetvmobile.utils.Consts;

public class TrailerRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Trailer> items;
    /**
     * Replaced by the parent view's context each time a holder is created.
     */
    private Context context;
    private Boolean withLimit;

    public TrailerRecyclerAdapter(Context context, ArrayList<Trailer> items, Boolean withLimit) {
        this.context = context;
        this.items = items;
        this.withLimit = withLimit;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: withLimit true and 3 trailers gives types 0,0,1, so the third trailer is not
        // drawn as a card.
        if (withLimit && position == items.size() - 1) {

            return 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            // Trailer cards use their own layout, while the button shares the show-more layout.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trailer_card, parent, false);
            holder = new MediaViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_show_more, parent, false);
            holder = new MoreViewHolder(view);
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // An exact class match selects the card branch; any other holder is the button holder.
        if (holder.getClass().equals(MediaViewHolder.class)) {
            // The card shows the trailer's screenshot, loaded with the shared display options from
            // Consts.
            ImageLoader.getInstance().displayImage(items.get(position).getScreenshot(), ((MediaViewHolder) holder).getThumb(), Consts.IMAGE_OPTIONS);
            ((MediaViewHolder) holder).getThumb().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        } else {
            ((MoreViewHolder)holder).getMoreBtn().setText("ЕЩЁ");
            ((MoreViewHolder)holder).getMoreBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return items == null ? 0 : items.size();
    }

    private class MoreViewHolder extends RecyclerView.ViewHolder {
        private Button moreBtn;

        public MoreViewHolder(View itemView) {
            super(itemView);
            moreBtn = (Button) itemView.findViewById(R.id.moreBtn);
        }

        public Button getMoreBtn() {
            return moreBtn;
        }
    }

    /**
     * Holds only the thumbnail view of a trailer card.
     */
    private class MediaViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumb;

        public MediaViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.thumb);

        }

        public ImageView getThumb() {
            return thumb;
        }

    }
}
