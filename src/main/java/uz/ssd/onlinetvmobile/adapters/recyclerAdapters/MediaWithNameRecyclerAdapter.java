/*
 * Shows media as cards with a thumbnail and a name, and tapping anywhere on the card opens the
 * details screen. Card size comes from the layout alone; the code computes no width or height.
 * concat extends the list for paging, either adopting the incoming list or appending to it and
 * reporting only the new range.
 */
package uz.ssd.onlinetvmobile.adapters.recyclerAdapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import uz.ssd.onlinetvmobile.MediaDetailsActivity;
import uz.ssd.onlinetvmobile.R;
import uz.ssd.onlinetvmobile.objects.ShortMedia;
import uz.ssd.onlinetvmobile.utils.Consts;

public class MediaWithNameRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<ShortMedia> items;

    public MediaWithNameRecyclerAdapter(Context context, ArrayList<ShortMedia> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // All cards share one layout, so a single view type is returned.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context replaces the constructor's and is the one the click handler uses to
        // start the details screen.
        context = parent.getContext();
        View view;
        RecyclerView.ViewHolder holder;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_with_name_card, parent, false);

        holder = new MediaViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ShortMedia media = items.get(position);

        MediaViewHolder mediaViewHolder = (MediaViewHolder) holder;
        ImageLoader.getInstance().displayImage(media.getMediaThumbUrl(), mediaViewHolder.getThumb(), Consts.IMAGE_OPTIONS);

        // The name is set on every bind, so a recycled card always shows its current item's name.
        mediaViewHolder.getNameText().setText(media.getMediaName());

        // The whole card container takes the click, not just the thumbnail. The item goes out as a
        // Parcelable under "media" inside a Bundle sent as the "selectedMedia" extra.
        mediaViewHolder.getContainerLL().setOnClickListener(new View.OnClickListener() {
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
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }

    /**
     * When the current list is null or empty, the incoming list replaces it and everything is
     * redrawn. Otherwise the items are appended, and the insert is reported starting at the old
     * size, e.g. 8 existing plus 4 new gives positions 8 through 11.
     */
    public void concat(ArrayList<ShortMedia> newItems){
        if (items == null || items.size() == 0){
            items = newItems;
            notifyDataSetChanged();
        }else{
            int pos = items.size() - 1;
            this.items.addAll(newItems);
            notifyItemRangeInserted(pos + 1, newItems.size());
        }
    }

    /**
     * Caches the thumbnail, name text and container found in the inflated card.
     */
    private class MediaViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumb;
        private TextView nameText;
        private LinearLayout containerLL;

        public MediaViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.thumb);
            nameText = (TextView) itemView.findViewById(R.id.nameText);
            containerLL = (LinearLayout) itemView.findViewById(R.id.containerLL);
        }

        public ImageView getThumb() {
            return thumb;
        }

        public TextView getNameText() {
            return nameText;
        }

        public LinearLayout getContainerLL() {
            return containerLL;
        }
    }
}
