/*
 * Shows favorite media as a grid of cards sized from the screen width. Tapping a thumbnail opens
 * the details screen, and the delete button drops the item from the list and asks the server to
 * remove it from favorites. onCreateViewHolder replaces the stored context with the parent's, and
 * the click handlers later use that context to start activities and to call the server. The list
 * given to the constructor is held by reference and changed in place on delete, so the caller's
 * list shrinks too.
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
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import uz.ssd.onlinetvmobile.MediaDetailsActivity;
import uz.ssd.onlinetvmobile.R;
import uz.ssd.onlinetvmobile.objects.ShortMedia;
import uz.ssd.onlinetvmobile.server.ServerAPI;
import uz.ssd.onlinetvmobile.utils.Consts;

public class MediaFavoriteRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<ShortMedia> items;

    public MediaFavoriteRecyclerAdapter(Context context, ArrayList<ShortMedia> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // Every card uses the same layout, so a single view type is reported for all positions.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // From here on the parent's context is used: it is cast to Activity to read display
        // metrics, so the list must live inside an Activity.
        context = parent.getContext();
        View view;
        RecyclerView.ViewHolder holder;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_favorite_card, parent, false);

        // The column count comes from integer resources chosen by orientation. It must be positive
        // because it divides the screen width below.
        int columnCount;
        if(parent.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            columnCount = parent.getResources().getInteger(R.integer.columnCountPort);
        }else{
            columnCount = parent.getResources().getInteger(R.integer.columnCountLand);
        }

        // The cast only works when containerRL's params were produced for the grid, so it is
        // expected to be the inflated root, whose params are replaced below.
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.findViewById(R.id.containerRL).getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Each card gets an equal share of the full display width and is 1.5 times as tall as it
        // is wide. For example, 1080 px over 3 columns gives 360 by 540, and integer division
        // drops any remainder.
        int w = dm.widthPixels/columnCount;
        int h = (int) (w * 1.5);
        params.width = w;
        params.height = h;
        view.setLayoutParams(params);

        holder = new MediaViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The click handlers capture this item. They are set again on every bind, so a recycled
        // card never acts on a previous item.
        final ShortMedia media = items.get(position);

        final MediaViewHolder currentHolder = (MediaViewHolder) holder;
        ImageLoader.getInstance().displayImage(media.getMediaThumbUrl(), currentHolder.getThumb(), Consts.IMAGE_OPTIONS);

        currentHolder.getThumb().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is wrapped in a Bundle under "media", and the Bundle goes out as the
                // "selectedMedia" extra, so the details screen has to unpack both levels.
                Bundle bundle = new Bundle();
                bundle.putParcelable("media", media);
                Intent intent = new Intent(context, MediaDetailsActivity.class);
                intent.putExtra("selectedMedia", bundle);
                context.startActivity(intent);
            }
        });

        currentHolder.getDeleteBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is removed and the list notified before the server call, so the card
                // disappears without waiting on the request. The card's current position is used:
                // a card already removed has none, remove throws, the exception is swallowed and
                // the server is not called.
                int current = currentHolder.getAdapterPosition();
                try {
                    items.remove(current);
                    notifyItemRemoved(current);
                    // Cards from the removed slot onward are rebound so they reflect their shifted
                    // positions.
                    notifyItemRangeChanged(current, getItemCount());

                    ServerAPI api = new ServerAPI();
                    api.removeFromFavorite(context, media.getMediaID());
                } catch (IndexOutOfBoundsException ex) {}
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid shows nothing instead of failing.
        return items == null ? 0 : items.size();
    }

    /**
     * Looks up the thumbnail and delete button once per inflated card, so binding does not search
     * the view tree again.
     */
    private class MediaViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumb;
        private ImageButton deleteBtn;

        public MediaViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.thumb);
            deleteBtn = (ImageButton) itemView.findViewById(R.id.deleteBtn);
        }

        public ImageView getThumb() {
            return thumb;
        }

        public ImageButton getDeleteBtn() {
            return deleteBtn;
        }
    }
}
