/*
 * Shows media as a grid of equally sized cards. Each card can carry a region flag and a "new" or
 * "updated" sticker, and tapping the thumbnail opens the details screen. Card size is computed
 * once per created holder from the screen width and a column count that depends on orientation, so
 * binding only sets images, visibility and the click handler. concat grows the list page by page:
 * it either adopts the incoming list or appends to the current one and reports just the inserted
 * range.
 */
package uz.ssd.onlinetvmobile.adapters.recyclerAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import uz.ssd.onlinetvmobile.MediaDetailsActivity;
import uz.ssd.onlinetvmobile.R;
import uz.ssd.onlinetvmobile.objects.ShortMedia;
import uz.ssd.onlinetvmobile.utils.Consts;

public class MediaSimpleRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<ShortMedia> items;

    public MediaSimpleRecyclerAdapter(Context context, ArrayList<ShortMedia> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // There is one card layout, so every position reports the same view type.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context replaces the constructor's one. It is cast to Activity for display
        // metrics and is also what the click handler uses to start the details screen.
        context = parent.getContext();
        View view;
        RecyclerView.ViewHolder holder;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_dash_card, parent, false);
        
        // The column count must be positive, since it divides the display width below.
        int columnCount;
        if(parent.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            columnCount = parent.getResources().getInteger(R.integer.columnCountPort);
        }else{
            columnCount = parent.getResources().getInteger(R.integer.columnCountLand);
        }

        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.findViewById(R.id.containerRL).getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, 720 px over 2 columns gives cards 360 wide and 540 tall, keeping a 2:3
        // shape. The full display width is used, not the parent's width.
        int w = dm.widthPixels/columnCount;
        int h = (int) (w * 1.5);
        params.width = w;
        params.height = h;
        view.setLayoutParams(params);

        holder = new MediaViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ShortMedia media = items.get(position);

        MediaViewHolder mediaViewHolder = (MediaViewHolder) holder;
        // Holders are recycled, so the flag and both stickers are hidden first. Otherwise a card
        // would keep markers from the item it showed before.
        mediaViewHolder.getFlag().setVisibility(View.GONE);
        mediaViewHolder.getNewSticker().setVisibility(View.GONE);
        mediaViewHolder.getRefreshSticker().setVisibility(View.GONE);

        // Any positive value is used directly as a drawable resource id, and zero or below means
        // no flag.
        if(media.getRegionFlag() > 0){
            mediaViewHolder.getFlag().setImageResource(media.getRegionFlag());
            mediaViewHolder.getFlag().setVisibility(View.VISIBLE);
        }

        // "new" wins over "updated": an item with both set to 1 shows only the new sticker.
        if(media.getIsNew() == 1){
            mediaViewHolder.getNewSticker().setVisibility(View.VISIBLE);
        }else if(media.getIsUpdated() == 1){
            mediaViewHolder.getRefreshSticker().setVisibility(View.VISIBLE);
        }

        ImageLoader.getInstance().displayImage(media.getMediaThumbUrl(), mediaViewHolder.getThumb(), Consts.IMAGE_OPTIONS);
        // The listener is replaced on each bind, and the item goes out as a Parcelable under
        // "media" inside a Bundle sent as the "selectedMedia" extra.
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
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero items, so an adapter built without data shows an empty
        // grid.
        return items == null ? 0 : items.size();
    }

    public void concat(ArrayList<ShortMedia> newItems){
        // With no current items, the adapter takes the new list itself and refreshes everything.
        // Later appends then modify that list.
        if (items == null || items.size() == 0){
            items = newItems;
            notifyDataSetChanged();
        }else{
            // The insertion starts right after the old last index. With 10 items and 5 new ones,
            // pos is 9 and positions 10 through 14 are reported as inserted.
            int pos = items.size() - 1;
            this.items.addAll(newItems);
            notifyItemRangeInserted(pos + 1, newItems.size());
        }
    }

    /**
     * Holds the thumbnail, the two stickers and the flag, found once when the card is inflated.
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
