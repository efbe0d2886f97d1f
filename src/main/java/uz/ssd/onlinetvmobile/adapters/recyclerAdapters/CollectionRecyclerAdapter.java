/*
 * Shows collections as cards with an image, a title and a subtitle in a RecyclerView that uses a
 * single row type. onCreateViewHolder inflates the card layout and onBindViewHolder fills it.
 * Tapping anywhere on the card container opens MediaListActivity in collection mode and passes the
 * tapped Collection.
 */
package uz.ssd.onlinetvmobile.adapters.recyclerAdapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import uz.ssd.onlinetvmobile.MediaListActivity;
import uz.ssd.onlinetvmobile.R;
import uz.ssd.onlinetvmobile.objects.Collection;
import uz.ssd.onlinetvmobile.utils.Consts;

public class CollectionRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<Collection> items;

    public CollectionRecyclerAdapter(Context context, ArrayList<Collection> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // There is only one row type, so every position uses CollectionViewHolder.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context replaces the one from the constructor, and the click listener uses
        // it to start MediaListActivity.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection_card,
                parent, false);
        CollectionViewHolder mediaViewHolder = new CollectionViewHolder(view);

        return mediaViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Collection item = items.get(position);
        // The cast always holds because onCreateViewHolder creates only CollectionViewHolder.
        CollectionViewHolder mHolder = (CollectionViewHolder) holder;
        ImageLoader.getInstance().displayImage(item.getImage(), mHolder.getThumb(),
                Consts.IMAGE_OPTIONS);
        // A new listener is set on every bind, so a recycled card opens the collection bound to it
        // now rather than an earlier one.
        mHolder.getCardContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MediaListActivity.class);
                intent.putExtra("category", "collection");
                // The Collection object itself goes in as an extra, so it must be Parcelable or
                // Serializable for putExtra to accept it.
                intent.putExtra("collection", item);
                context.startActivity(intent);
            }
        });
        // Title and subtitle are set on every bind, which overwrites the text left on a recycled
        // card.
        mHolder.getTitle().setText(item.getTitle());
        mHolder.getDescriptionValue().setText(item.getUnderTitle());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows.
        return items == null ? 0 : items.size();
    }

    /**
     * Caches the card's clickable container, its image and its two text views.
     */
    private class CollectionViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout cardContainer;
        private ImageView thumb;
        private TextView title;
        private TextView descriptionValue;

        public CollectionViewHolder(View itemView) {
            super(itemView);
            cardContainer = (RelativeLayout) itemView.findViewById(R.id.cardContainer);
            thumb = (ImageView) itemView.findViewById(R.id.thumb);
            title = (TextView) itemView.findViewById(R.id.title);
            descriptionValue = (TextView) itemView.findViewById(R.id.descriptionValue);
        }

        public ImageView getThumb() {
            return thumb;
        }

        public RelativeLayout getCardContainer() {
            return cardContainer;
        }

        public TextView getTitle() {
            return title;
        }

        public TextView getDescriptionValue() {
            return descriptionValue;
        }
    }
}
