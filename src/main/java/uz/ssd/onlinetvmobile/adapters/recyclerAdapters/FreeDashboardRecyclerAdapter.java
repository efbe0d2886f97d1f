/*
 * Shows free media as dashboard cards in a RecyclerView; when withLimit is true, the last position
 * becomes a show-more button instead of a card. getItemViewType chooses the row type from the
 * position, onCreateViewHolder inflates the matching layout, and onBindViewHolder checks the
 * holder's class to fill a card or wire the button. A card tap opens MediaDetailsActivity with
 * that ShortMedia, and the button opens MediaListActivity for the FREE category.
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

public class FreeDashboardRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<ShortMedia> items;
    /**
     * When true, the final list element is replaced by the show-more row, so 8 items give 7 cards
     * and the button.
     */
    private Boolean withLimit;

    public FreeDashboardRecyclerAdapter(Context context, ArrayList<ShortMedia> items, Boolean withLimit) {
        this.context = context;
        this.items = items;
        this.withLimit = withLimit;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the show-more row: with 3 items and withLimit true, position 2 is type 1
        // and positions 0 and 1 are type 0.
        if (withLimit && position == items.size() - 1) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context replaces the one from the constructor, and both click listeners use
        // it to start activities.
        context = parent.getContext();
        RecyclerView.ViewHolder holder = null;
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
        final ShortMedia media = items.get(position);
        // The branch is chosen by the holder's class, which lines up with the view type because
        // MediaViewHolder is built only for type 0.
        if (holder.getClass().equals(MediaViewHolder.class)) {
            MediaViewHolder mediaViewHolder = (MediaViewHolder) holder;
            // Flag and stickers are hidden first so a recycled holder does not keep overlays from
            // an earlier item.
            mediaViewHolder.getFlag().setVisibility(View.GONE);
            mediaViewHolder.getNewSticker().setVisibility(View.GONE);
            mediaViewHolder.getRefreshSticker().setVisibility(View.GONE);
            // The region flag serves as a drawable resource id, and a value of zero or below
            // leaves the flag hidden.
            if (media.getRegionFlag() > 0 ){
                mediaViewHolder.getFlag().setImageResource(media.getRegionFlag());
                mediaViewHolder.getFlag().setVisibility(View.VISIBLE);
            }
            // If both flags are 1, only the new sticker shows, because the updated check runs only
            // when the item is not new.
            if (media.getIsNew() == 1) {
                mediaViewHolder.getNewSticker().setVisibility(View.VISIBLE);
            } else if (media.getIsUpdated() == 1) {
                mediaViewHolder.getRefreshSticker().setVisibility(View.VISIBLE);
            }
            // The thumbnail loads asynchronously through the shared Universal Image Loader
            // instance with the app-wide display options.
            ImageLoader.getInstance().displayImage(media.getMediaThumbUrl(), mediaViewHolder.getThumb(), Consts.IMAGE_OPTIONS);
            mediaViewHolder.getThumb().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // The media is wrapped in a Bundle stored under selectedMedia, so the detail
                    // screen has to unwrap the bundle before reading the media key.
                    bundle.putParcelable("media", media);
                    Intent intent = new Intent(context, MediaDetailsActivity.class);
                    intent.putExtra("selectedMedia", bundle);
                    context.startActivity(intent);
                }
            });
        } else {
            MoreViewHolder moreViewHolder = (MoreViewHolder) holder;
            moreViewHolder.getMoreBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent mediaListIntent = new Intent(context, MediaListActivity.class);
                    // Both the display title and the category key are FREE here.
                    mediaListIntent.putExtra("title", "FREE");
                    mediaListIntent.putExtra("category", "FREE");
                    context.startActivity(mediaListIntent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows.
        return items == null ? 0 : items.size();
    }

    /**
     * Holds only the button of the show-more layout.
     */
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
     * Holds the card's thumbnail, new and updated stickers, and region flag, each looked up once
     * per inflated view.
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
