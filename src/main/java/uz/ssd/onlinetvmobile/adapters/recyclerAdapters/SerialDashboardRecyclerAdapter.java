/*
 * Renders a list of ShortMedia entries as thumbnail cards and, when withLimit is set, puts a
 * show-more button in the last slot instead of a card. getItemViewType picks the kind of each
 * position, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it; all
 * three read the same items list and withLimit flag given to the constructor. Tapping a thumbnail
 * sends the tapped ShortMedia to MediaDetailsActivity, and the button opens MediaListActivity for
 * the serial category.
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

public class SerialDashboardRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ShortMedia> items;
    /**
     * Replaced by the parent view's context each time a holder is created; the click handlers use
     * it to start activities.
     */
    private Context context;
    /**
     * When true, the last position of items is drawn as the show-more button rather than as a
     * media card.
     */
    private Boolean withLimit;

    public SerialDashboardRecyclerAdapter(Context context, ArrayList<ShortMedia> items, Boolean withLimit) {
        this.context = context;
        this.items = items;
        this.withLimit = withLimit;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with withLimit true and 10 items, positions 0 to 8 get type 0 (card) and
        // position 9 gets type 1 (button), so the tenth item is never drawn as a card.
        if (withLimit && position == items.size() - 1) {
            return 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Overwrites the constructor's context so the click handlers start activities from the
        // RecyclerView's own context.
        context = parent.getContext();
        RecyclerView.ViewHolder holder = null;
        // Type 0 gets the media card layout; any other type gets the show-more layout.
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
        // Fetched before the branch, so it is read for the button slot too, though only the card
        // branch uses it.
        final ShortMedia media = items.get(position);
        // An exact class match selects the card branch; any other holder is treated as the button
        // holder.
        if (holder.getClass().equals(MediaViewHolder.class)) {
            MediaViewHolder viewHolder = (MediaViewHolder) holder;
            // Holders are reused while scrolling, so all three overlays are hidden first;
            // otherwise a flag or sticker from an earlier item would stay visible.
            viewHolder.getFlag().setVisibility(View.GONE);
            viewHolder.getNewSticker().setVisibility(View.GONE);
            viewHolder.getRefreshSticker().setVisibility(View.GONE);
            // A positive region flag is used directly as a drawable resource id; zero or negative
            // leaves the flag hidden.
            if (media.getRegionFlag() > 0) {
                viewHolder.getFlag().setImageResource(media.getRegionFlag());
                viewHolder.getFlag().setVisibility(View.VISIBLE);
            }
            // New takes precedence over updated: an item with both values equal to 1 shows only
            // the new sticker.
            if (media.getIsNew() == 1) {
                viewHolder.getNewSticker().setVisibility(View.VISIBLE);
            } else if (media.getIsUpdated() == 1) {
                viewHolder.getRefreshSticker().setVisibility(View.VISIBLE);
            }
            // Loads the thumbnail into the card with the shared display options from Consts.
            ImageLoader.getInstance().displayImage(media.getMediaThumbUrl(), ((MediaViewHolder) holder).getThumb(), Consts.IMAGE_OPTIONS);
            ((MediaViewHolder) holder).getThumb().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The media goes into a bundle under the key media, and the bundle into the
                    // intent under selectedMedia, so the receiver needs both keys to read it.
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
                    // Opens the full list with a fixed title and the SERIAL category key.
                    Intent moreIntent = new Intent(context, MediaListActivity.class);
                    moreIntent.putExtra("title", "Сериалы");
                    moreIntent.putExtra("category", "SERIAL");
                    context.startActivity(moreIntent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, giving zero rows.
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
     * Holds the thumbnail, the two stickers and the region flag, looked up once when the holder is
     * created so binding reuses them.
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
