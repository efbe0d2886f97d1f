/*
 * Shows a series' episodes as cards in a RecyclerView and reports each tap to its owner through
 * IAdapterInteraction instead of starting activities itself. Each card shows a watched mark and a
 * lock based on the episode's flags, plus a title that falls back to an episode-number label. A
 * tap on an accessible episode sends an Intent with its ID and the Episode, and a tap on any other
 * episode sends an Intent with only an error message.
 */
package uz.ssd.onlinetvmobile.adapters.recyclerAdapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import uz.ssd.onlinetvmobile.R;
import uz.ssd.onlinetvmobile.interfaces.IAdapterInteraction;
import uz.ssd.onlinetvmobile.objects.Episode;
import uz.ssd.onlinetvmobile.utils.Consts;

public class EpisodesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<Episode> items;
    /**
     * Receives every tap as an Intent that carries either episode data or an errorMessage extra.
     */
    private IAdapterInteraction adapterInteraction;

    public EpisodesRecyclerAdapter(Context context, ArrayList<Episode> items, IAdapterInteraction adapterInteraction) {
        this.context = context;
        this.items = items;
        this.adapterInteraction = adapterInteraction;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_episode_card,
                parent, false);
        EpisodeViewHolder episodeViewHolder = new EpisodeViewHolder(view);

        return episodeViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Episode episode = items.get(position);
        EpisodeViewHolder episodeViewHolder = (EpisodeViewHolder) holder;
        // Both marks are reset first because a recycled holder may still show them from another
        // episode.
        episodeViewHolder.getLockImage().setVisibility(View.GONE);
        episodeViewHolder.getWatchedView().setVisibility(View.GONE);
        if (episode.getWatched() == 1) {
            episodeViewHolder.getWatchedView().setVisibility(View.VISIBLE);
        }
        // The lock appears only for access 0, but the click handler plays only access 1, so any
        // other access value shows no lock and still produces the error on tap.
        if (episode.getAccess() == 0) {
            episodeViewHolder.getLockImage().setVisibility(View.VISIBLE);
        }
        ImageLoader.getInstance().displayImage(episode.getImageUrl(),
                episodeViewHolder.getThumb(), Consts.IMAGE_OPTIONS);
        episodeViewHolder.getThumb().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (episode.getAccess() == 1) {
                    Intent data = new Intent();
                    // The receiver gets the ID under itemID and the whole Episode under item, so
                    // Episode must be Parcelable or Serializable.
                    data.putExtra("itemID", episode.getId());
                    data.putExtra("item", episode);
                    adapterInteraction.onAdapterInteraction(data);
                } else {
                    Intent data = new Intent();
                    // No itemID is sent on this path, so the receiver can tell it apart by the
                    // presence of errorMessage.
                    data.putExtra("errorMessage", "Необходимо оформить подписку для просмотра");
                    adapterInteraction.onAdapterInteraction(data);
                }
            }
        });
        // A title that is null, the literal text null, or empty falls back to a fixed prefix plus
        // the episode number; for example, a null title with number 3 shows the prefix followed by
        // 3.
        if (episode.getTitle() == null || episode.getTitle().equals("null") || episode.getTitle().isEmpty()) {
            episodeViewHolder.getTitleText().setText("Эпизод " + episode.getEpisode_num());
        } else {
            episodeViewHolder.getTitleText().setText(episode.getTitle());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows.
        return items == null ? 0 : items.size();
    }

    /**
     * Caches the thumbnail, lock icon, title and watched mark of one episode card.
     */
    private class EpisodeViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumb;
        private ImageView lockImage;
        private TextView titleText;
        private ImageView watchedView;

        public EpisodeViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.thumb);
            lockImage = (ImageView) itemView.findViewById(R.id.lockedImage);
            titleText = (TextView) itemView.findViewById(R.id.titleText);
            watchedView = (ImageView) itemView.findViewById(R.id.watchedView);
        }

        public ImageView getThumb() {
            return thumb;
        }

        public TextView getTitleText() {
            return titleText;
        }

        public ImageView getLockImage() {
            return lockImage;
        }

        public ImageView getWatchedView() {
            return watchedView;
        }
    }
}
