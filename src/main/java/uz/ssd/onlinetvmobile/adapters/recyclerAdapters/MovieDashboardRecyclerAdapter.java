/*
 * Fills a dashboard strip with movie cards that show a thumbnail, an optional region flag and a
 * "new" or "updated" sticker. When withLimit is true, the last list entry is drawn as a "show
 * more" button that opens the full movie list instead of a card. getItemViewType decides which of
 * the two holders each position gets, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder branches on the holder's class. The parent's context, stored on holder
 * creation, is what the click handlers use to start activities.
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

public class MovieDashboardRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<ShortMedia> items;
    /**
     * withLimit is unboxed on every view-type check and decides whether the final position becomes
     * the "show more" button.
     */
    private Boolean withLimit;

    public MovieDashboardRecyclerAdapter(Context context, ArrayList<ShortMedia> items, Boolean withLimit){
        this.context = context;
        this.items = items;
        this.withLimit = withLimit;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is used only for the last index and only when withLimit is true. With 6 items and
        // the limit on, positions 0 to 5 give 0, 0, 0, 0, 0, 1.
        return (withLimit && position == items.size()-1) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context replaces the constructor's one, and both click handlers below start
        // activities from it.
        context = parent.getContext();
        View view;
        RecyclerView.ViewHolder holder;
        // Type 0 gets a media card and any other type gets the "show more" layout, matching the
        // two values from getItemViewType.
        if(viewType == 0){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_dash_card, parent, false);
            holder = new MediaViewHolder(view);
        }else{
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_show_more, parent, false);
            holder = new MoreViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The item is read for every position, including the "show more" one, where it is not
        // used; the list must still hold an entry there.
        final ShortMedia media = items.get(position);

        // The exact class comparison selects the card branch. Every other holder is treated as the
        // "show more" holder.
        if (holder.getClass().equals(MediaViewHolder.class)){

            MediaViewHolder mediaViewHolder = (MediaViewHolder) holder;
            // Recycled cards are reset by hiding the flag and both stickers before the current
            // item decides what to show.
            mediaViewHolder.getFlag().setVisibility(View.GONE);
            mediaViewHolder.getNewSticker().setVisibility(View.GONE);
            mediaViewHolder.getRefreshSticker().setVisibility(View.GONE);

            // A positive value is taken as a drawable resource id for the flag image.
            if(media.getRegionFlag() > 0){
                mediaViewHolder.getFlag().setImageResource(media.getRegionFlag());
                mediaViewHolder.getFlag().setVisibility(View.VISIBLE);
            }

            // When an item is both new and updated, only the new sticker appears.
            if(media.getIsNew() == 1){
                mediaViewHolder.getNewSticker().setVisibility(View.VISIBLE);
            }else if(media.getIsUpdated() == 1){
                mediaViewHolder.getRefreshSticker().setVisibility(View.VISIBLE);
            }

            ImageLoader.getInstance().displayImage(media.getMediaThumbUrl(), mediaViewHolder.getThumb(), Consts.IMAGE_OPTIONS);
            // The tapped item travels as a Parcelable under "media" inside a Bundle, which is sent
            // as the "selectedMedia" extra.
            mediaViewHolder.getThumb().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("media", media);
                    Intent intent = new Intent(context, MediaDetailsActivity.class);
                    intent.putExtra("selectedMedia", bundle);
                    context.startActivity(intent);
                }
            });
        }else{
            MoreViewHolder moreViewHolder = (MoreViewHolder) holder;

            // The list screen gets a fixed title and the category key "MOVIE", so what it loads
            // does not depend on which item sat in the last slot.
            moreViewHolder.getMoreBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mediaListIntent = new Intent(context, MediaListActivity.class);
                    mediaListIntent.putExtra("title", "Фильмы");
                    mediaListIntent.putExtra("category", "MOVIE");
                    context.startActivity(mediaListIntent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so nothing is bound and the view-type check is never
        // reached.
        return items == null ? 0 : items.size();
    }

    /**
     * Keeps the thumbnail, stickers and flag found once per inflated card.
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

    /**
     * Holds the button of the "show more" layout, which needs no item data.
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
}
