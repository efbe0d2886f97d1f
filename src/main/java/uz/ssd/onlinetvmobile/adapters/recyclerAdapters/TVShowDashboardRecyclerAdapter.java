/*
 * Renders a list of ShortMedia entries as thumbnail cards and, when withLimit is set, puts a
 * show-more button in the last slot instead of a card. The view type from getItemViewType decides
 * which layout onCreateViewHolder inflates, and onBindViewHolder fills that layout using the same
 * items list and flag. A tapped thumbnail opens MediaDetailsActivity for that ShortMedia; the
 * button opens MediaListActivity for the TV show category.
 */
package uz.ssd.onlinetvmobile.adapters.recyclerAdapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import uz.ssd.onlinetvmobile.MediaDetailsActivity;
import uz.ssd.onlinetvmobile.MediaListActivity;
import uz.ssd.onlinetvmobile.R;
import uz.ssd.onlinetvmobile.objects.ShortMedia;
import uz.ssd.onlinetvmobile.utils.Consts;

public class TVShowDashboardRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ShortMedia> items;
    /**
     * Set by the constructor, then replaced by the parent's context whenever a holder is created;
     * click handlers read it when they fire.
     */
    private Context context;
    /**
     * True makes the final list position a show-more button.
     */
    private Boolean withLimit;

    public TVShowDashboardRecyclerAdapter(Context context, ArrayList<ShortMedia> items, Boolean withLimit) {
        this.context = context;
        this.items = items;
        this.withLimit = withLimit;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: withLimit true and 5 items gives types 0,0,0,0,1; withLimit false gives type 0
        // for every position.
        if (withLimit && position == items.size() - 1) {

            return 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Click handlers created later start activities with this context, so it is refreshed from
        // the parent here.
        context = parent.getContext();
        RecyclerView.ViewHolder holder = null;
        // Any nonzero type falls through to the show-more layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_dash_card, parent, false);
            holder = new MediaViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_show_more, parent, false);
            holder = new MoreViewHolder(view);
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Read before the type check, including for the button position.
        final ShortMedia media = items.get(position);
        // Compares the exact holder class to choose between the card and the button.
        if (holder.getClass().equals(MediaViewHolder.class)) {
            MediaViewHolder viewHolder = (MediaViewHolder) holder;
            // Recycled holders may still show overlays from a previous item, so each overlay is
            // reset to hidden before the current item's flags are applied.
            viewHolder.getFlag().setVisibility(View.GONE);
            viewHolder.getNewSticker().setVisibility(View.GONE);
            viewHolder.getRefreshSticker().setVisibility(View.GONE);
            // The region flag value serves as a drawable resource id; only values above zero make
            // the flag visible.
            if (media.getRegionFlag() > 0) {
                viewHolder.getFlag().setImageResource(media.getRegionFlag());
                viewHolder.getFlag().setVisibility(View.VISIBLE);
            }
            // Only one sticker can be visible: isNew equal to 1 wins, and the updated sticker
            // appears only when isNew is not 1.
            if (media.getIsNew() == 1) {
                viewHolder.getNewSticker().setVisibility(View.VISIBLE);
            } else if (media.getIsUpdated() == 1) {
                viewHolder.getRefreshSticker().setVisibility(View.VISIBLE);
            }
            // The image loader fills the thumbnail using the shared options from Consts.
            ImageLoader.getInstance().displayImage(media.getMediaThumbUrl(), ((MediaViewHolder) holder).getThumb(), Consts.IMAGE_OPTIONS);
            ((MediaViewHolder) holder).getThumb().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The Parcelable media is nested in a bundle under media, which travels in the
                    // intent under selectedMedia.
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("media", media);
                    Intent intent = new Intent(context, MediaDetailsActivity.class);
                    intent.putExtra("selectedMedia", bundle);
                    context.startActivity(intent);
                }
            });
        } else {
            MoreViewHolder viewHolder = (MoreViewHolder) holder;
            viewHolder.getMoreBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes a fixed title and the TVSHOW category key to the list screen.
                    Intent moreIntent = new Intent(context, MediaListActivity.class);
                    moreIntent.putExtra("title", "ТВ-ШОУ");
                    moreIntent.putExtra("category", "TVSHOW");
                    context.startActivity(moreIntent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Returns zero when no list was supplied.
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
     * Caches the card's four image views so each bind works on views looked up only once.
     */
    private class MediaViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumb;
        private ImageView newSticker;
        private ImageView refreshSticker;
        private ImageView flag;

        public MediaViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.thumb);
            newSticker = (ImageView) itemView.findViewById(R.id.newSticker);
            refreshSticker = (ImageView) itemView.findViewById(R.id.refreshSticker);
            flag = (ImageView) itemView.findViewById(R.id.flagImage);
        }

        public ImageView getThumb() {
            return thumb;
        }

        public ImageView getRefreshSticker() {
            return refreshSticker;
        }

        public ImageView getNewSticker() {
            return newSticker;
        }

        public ImageView getFlag() {
            return flag;
        }
    }
}
