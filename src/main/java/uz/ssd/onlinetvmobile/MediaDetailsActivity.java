/*
 * Shows one media title's details and starts its playback, asking the server for full details on
 * every resume and filling the views once the reply arrives. The title id comes either as an int
 * extra or from a parcelled short media item. Server replies return through
 * onServerResponseSuccess, keyed by a response code: 7 details, 8 similar titles, 16 film URL, 26
 * episode URL, 27 favorite added. The action field records which step (1 watch, 2 favorite) to
 * resume after a login prompt. fullMedia, allSeasons and the selected episode id and seek are
 * shared by the click handlers, the episode adapter callback and the response handler, and those
 * handlers expect fullMedia to be loaded.
 */
package uz.ssd.onlinetvmobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uz.ssd.onlinetvmobile.adapters.recyclerAdapters.EpisodesRecyclerAdapter;
import uz.ssd.onlinetvmobile.adapters.recyclerAdapters.NewMediaDashboardRecyclerAdapter;
import uz.ssd.onlinetvmobile.database.CountryDB;
import uz.ssd.onlinetvmobile.database.GenresDB;
import uz.ssd.onlinetvmobile.interfaces.IAdapterInteraction;
import uz.ssd.onlinetvmobile.objects.Episode;
import uz.ssd.onlinetvmobile.objects.Media;
import uz.ssd.onlinetvmobile.objects.ShortMedia;
import uz.ssd.onlinetvmobile.server.ServerAPI;
import uz.ssd.onlinetvmobile.utils.Consts;
import uz.ssd.onlinetvmobile.utils.Helper;

/**
 * Implements IAdapterInteraction so the episode list adapter can report a tapped episode back
 * through onAdapterInteraction.
 */
public class MediaDetailsActivity extends BaseActivity implements IAdapterInteraction {

    private RelativeLayout similarMediaSection;
    private RelativeLayout waiterCont;
    /**
     * Null when the screen was opened with a mid extra; the id for the details request then comes
     * from mid.
     */
    private ShortMedia shortMedia;
    /**
     * Stays null until the first code 7 reply, and is replaced by each later one.
     */
    private Media fullMedia = null;
    /**
     * Holds -1 when the intent carried no mid extra.
     */
    private int mid;
    private AppCompatButton addFavoriteBtn;
    private AppCompatButton allSeasonsBtn;
    private AppCompatButton watchBtn;
    private TextView seasonLabel;
    private AppCompatImageView screenshotImage;
    private AppCompatImageView posterImage;
    private TextView title;
    private RatingBar ratingBar;
    private TextView ratingTextInfo;
    private TextView typeValue;
    private TextView mediaYC;
    private TextView genresValue;
    private TextView actorsValue;
    private TextView directorValue;
    private TextView ageValue;
    private TextView imdbValue;
    private TextView kinopoiskValue;
    private TextView descriptionValue;
    private RelativeLayout seasonsContainer;
    private RecyclerView episodesList;
    private RecyclerView similarMediaList;
    private NestedScrollView mainScroll;
    private ImageButton socialShareBtn;
    /**
     * Set by an episode tap or by a resumed watch step, then read under code 26 to choose the
     * starting episode, its seek and the queue after it.
     */
    private int selectedEpisodeID;
    private Double selectedEpisodeSeek;
    /**
     * Seasons grouped by Helper.prepareSeasons; only index 0 feeds the episode list and the play
     * queues. It stays null while the title has no seasons.
     */
    ArrayList<ArrayList<Episode>> allSeasons = null;
    /**
     * Step to resume after login: 0 none, 1 watch, 2 favorite. Only onClick sets it, and it keeps
     * its value until another click changes it.
     */
    private int action = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_details);
        initToolbar("Описание");
        initMainMenu();
        // When there is no mid extra, the intent must carry the selectedMedia bundle; otherwise
        // getParcelable is called on a null bundle.
        mid = getIntent().getIntExtra("mid", -1);
        if (mid == -1) {
            Bundle itemBundle = getIntent().getBundleExtra("selectedMedia");
            shortMedia = itemBundle.getParcelable("media");
        } else {
            shortMedia = null;
        }

        socialShareBtn = (ImageButton) findViewById(R.id.socialShareBtn);
        // Clicks for this screen's own buttons are handled in onClick below; any other view falls
        // through to the base activity.
        socialShareBtn.setOnClickListener(this);

        waiterCont = (RelativeLayout) findViewById(R.id.waiterCont);
        // The waiter stays visible and the main scroll hidden until setData has filled every view.
        waiterCont.setVisibility(View.VISIBLE);

        seasonsContainer = (RelativeLayout) findViewById(R.id.seasonsContainer);
        seasonsContainer.setVisibility(View.GONE);

        seasonLabel = (TextView) findViewById(R.id.seasonLabel);
        seasonLabel.setText("Эпизоды");

        allSeasonsBtn = (AppCompatButton) findViewById(R.id.allSeasonsBtn);
        allSeasonsBtn.setOnClickListener(this);

        episodesList = (RecyclerView) findViewById(R.id.episodesList);
        episodesList.setHasFixedSize(true);
        // Episodes scroll sideways in a single row.
        episodesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        mainScroll = (NestedScrollView) findViewById(R.id.mainScroll);
        mainScroll.setVisibility(View.GONE);

        screenshotImage = (AppCompatImageView) findViewById(R.id.screenshotImage);

        posterImage = (AppCompatImageView) findViewById(R.id.posterImage);
        title = (TextView) findViewById(R.id.mediaTitle);

        ratingBar = (RatingBar) findViewById(R.id.mediaRating);
        ratingTextInfo = (TextView) findViewById(R.id.ratingTextInfo);

        addFavoriteBtn = (AppCompatButton) findViewById(R.id.addFavoriteBtn);
        addFavoriteBtn.setOnClickListener(this);
        watchBtn = (AppCompatButton) findViewById(R.id.watchBtn);
        watchBtn.setOnClickListener(this);

        typeValue = (TextView) findViewById(R.id.mediaType);
        mediaYC = (TextView) findViewById(R.id.mediaYC);
        genresValue = (TextView) findViewById(R.id.genresValue);
        actorsValue = (TextView) findViewById(R.id.actorsValue);
        directorValue = (TextView) findViewById(R.id.directorValue);
        ageValue = (TextView) findViewById(R.id.ageValue);
        imdbValue = (TextView) findViewById(R.id.imdbValue);
        kinopoiskValue = (TextView) findViewById(R.id.kinopoiskValue);
        descriptionValue = (TextView) findViewById(R.id.descriptionValue);

        similarMediaSection = (RelativeLayout) findViewById(R.id.similarMediaSection);
        // Hidden until a code 8 reply gives the list an adapter.
        similarMediaSection.setVisibility(View.GONE);

        similarMediaList = (RecyclerView) findViewById(R.id.similarMediaList);
        similarMediaList.setHasFixedSize(true);
        similarMediaList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * Copies fullMedia into the views, so it needs a parsed fullMedia, and shows the content last.
     */
    private void setData() {

        ImageLoader.getInstance().displayImage(fullMedia.getImageUrl(), screenshotImage);
        // The poster view may be absent from the layout, so it is null-checked; it gets the same
        // image URL as the screenshot.
        if (posterImage != null)
            ImageLoader.getInstance().displayImage(fullMedia.getImageUrl(), posterImage);
        // The favorite button is hidden only for a logged-in user whose title is already a
        // favorite. For a guest it stays visible, so a tap leads to the login prompt.
        if (Consts.CURRENT_USER != null) {
            if (fullMedia.isFavorite()) {
                addFavoriteBtn.setVisibility(View.GONE);
            }
        }

        if (fullMedia.getSeasons() == null) {
            seasonsContainer.setVisibility(View.GONE);
        } else {
            allSeasons = Helper.prepareSeasons(fullMedia.getSeasons());

            // With more than one season, the label names season 1 and the all-seasons button opens
            // the full list; with one season the label stays generic.
            if (allSeasons.size() > 1) {
                seasonLabel.setText("Сезон 1");
                allSeasonsBtn.setText("Все сезоны");
                allSeasonsBtn.setVisibility(View.VISIBLE);
            } else {
                seasonLabel.setText("Эпизоды");
                allSeasonsBtn.setVisibility(View.GONE);
            }

            // With zero grouped seasons, the container keeps its previous visibility.
            if (allSeasons.size() > 0) {
                // The adapter gets this activity as its callback, so episode taps reach
                // onAdapterInteraction.
                episodesList.setAdapter(new EpisodesRecyclerAdapter(MediaDetailsActivity.this, allSeasons.get(0), this));
                seasonsContainer.setVisibility(View.VISIBLE);
            }
        }

        title.setText(fullMedia.getName());
        ratingBar.setRating(fullMedia.getRating());
        ratingTextInfo.setText("OnlineTV: " + fullMedia.getRating());
        String mediaType = "";
        // Unknown category values leave the type label empty.
        if (fullMedia.getCategory().equals("MOVIE")) {
            mediaType = "ФИЛЬМ";
        } else if (fullMedia.getCategory().equals("SERIAL")) {
            mediaType = "СЕРИАЛ";
        } else if (fullMedia.getCategory().equals("CARTOON")) {
            mediaType = "МУЛЬТФИЛЬМ";
        } else if (fullMedia.getCategory().equals("TVSHOW")) {
            mediaType = "ТВ-ШОУ";
        }

        typeValue.setText(mediaType);

        // Countries and genres are turned into text through local database lookups from the ids in
        // fullMedia.
        CountryDB countryDB = new CountryDB(this);
        String countries = countryDB.getCountries(fullMedia.getCountries());
        mediaYC.setText(fullMedia.getYear() + " | " + countries);

        GenresDB genresDB = new GenresDB(this);
        String genres = genresDB.getGenres(fullMedia.getGenre());
        genresValue.setText(genres);

        actorsValue.setText(fullMedia.getActors());
        directorValue.setText(fullMedia.getProducer());
        String age = fullMedia.getAge();
        // A plus sign is stripped and then appended once, so both "16" and "16+" display as "16+".
        age = age.replace("+", "");
        ageValue.setText(age + "+");
        imdbValue.setText(fullMedia.getRatingIMDB());
        kinopoiskValue.setText(fullMedia.getRatingKinopoisk());
        descriptionValue.setText(fullMedia.getAbout());

        // Swapping these two views ends the loading state begun in onCreate or onResume.
        mainScroll.setVisibility(View.VISIBLE);
        waiterCont.setVisibility(View.GONE);
    }

    @Override
    public void onAdapterInteraction(Intent data) {
        if (data.hasExtra("errorMessage")) {
            Toast.makeText(MediaDetailsActivity.this, data.getStringExtra("errorMessage"), Toast.LENGTH_SHORT).show();
        } else {
            waiterCont.setVisibility(View.VISIBLE);
            Episode episode = data.getParcelableExtra("item");
            selectedEpisodeID = episode.getId();
            selectedEpisodeSeek = episode.getSeek();

            // The URL is requested for the itemID extra, which falls back to -1 when absent, while
            // the queue and seek use the Episode parcel read above.
            new ServerAPI().getEpisodeMediaURL(this, data.getIntExtra("itemID", -1));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        waiterCont.setVisibility(View.VISIBLE);
        ArrayList<Integer> ids = new ArrayList<>();
        if (shortMedia != null) {
            ids.add(shortMedia.getMediaID());
        } else {
            ids.add(mid);
        }
        new ServerAPI().getMediaDetails(MediaDetailsActivity.this, ids);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.addFavoriteBtn) {
            if (Consts.CURRENT_USER == null) {
                // For a guest, the step is recorded before the login prompt so onAuthorizedSuccess
                // can run it after login.
                action = 2;
                askToAuthorize();
            } else {
                waiterCont.setVisibility(View.VISIBLE);
                new ServerAPI().addToFavorite(MediaDetailsActivity.this, fullMedia.getId());
            }
        } else if (view.getId() == R.id.watchBtn) {

            // An empty video URL blocks playback. A guest is asked to log in, a user whose
            // subscription flag is the string "false" is told so, and any other user is warned and
            // logged out.
            if (fullMedia.getVideoUrl().isEmpty()) {
                action = 1;
                if (Consts.CURRENT_USER == null) {
                    askToAuthorize();
                } else {
                    if (Consts.CURRENT_USER.getIsSubscription().equals("false")) {
                        Toast.makeText(MediaDetailsActivity.this, "У Вас нет активной подписки", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MediaDetailsActivity.this, "Ваша данные были использованы при входе c другого устройства. Рекомендуется повторная авторизация.", Toast.LENGTH_LONG).show();
                        new ServerAPI().logout(this);
                    }
                }
            } else {

                // Records a PLAY event with the title's category and name before the player opens.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(fullMedia.getCategory())
                        .setLabel(fullMedia.getName())
                        .setAction("PLAY")
                        .build());

                Intent vIntent = new Intent(MediaDetailsActivity.this, VideoActivity.class);

                if (playsAsSerial()) {
                    // For a serial, the player starts at the first entry of the raw seasons list
                    // and gets the rest of the grouped first season as its queue.
                    String idsStr = "";
                    // nextIDS is every episode id of the first season after the one that starts,
                    // each followed by "_@_". For example, ids 5, 6, 7 give "6_@_7_@_".
                    for (int i = 1; i < allSeasons.get(0).size(); i++) {
                        idsStr += allSeasons.get(0).get(i).getId() + "_@_";
                    }
                    vIntent.putExtra("nextIDS", idsStr);

                    vIntent.putExtra("type", "serial");
                    vIntent.putExtra("id", fullMedia.getSeasons().get(0).getId());
                    vIntent.putExtra("seek", fullMedia.getSeasons().get(0).getSeek());
                } else {
                    vIntent.putExtra("type", "movie");
                    vIntent.putExtra("id", fullMedia.getMediaFileId());
                    vIntent.putExtra("seek", fullMedia.getSeek());
                }

                // The stored URL is passed through Helper.decrypt before it reaches the player.
                vIntent.putExtra("url", Helper.decrypt(fullMedia.getVideoUrl()));

                startActivity(vIntent);
            }
        } else if (view.getId() == R.id.allSeasonsBtn) {
            // The seasons reach SeasonsActivity through its static field, so it must be assigned
            // before the activity starts.
            SeasonsActivity.seasons = allSeasons;
            Intent sIntent = new Intent(MediaDetailsActivity.this, SeasonsActivity.class);
            startActivity(sIntent);
        } else if (view.getId() == R.id.socialShareBtn) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);

            // The shared text holds the title's name and a watch link built from its id.
            String str = "Посмотри на досуге '"+fullMedia.getName() + "' http://media-portal.example/cabinet/watch?mid=" + fullMedia.getId();
            sendIntent.putExtra(Intent.EXTRA_TEXT, str);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Поделиться"));
        } else {
            super.onClick(view);
        }
    }

    /**
     * After a login started here succeeds, repeats the step recorded in action.
     */
    @Override
    protected void onAuthorizedSuccess() {
        super.onAuthorizedSuccess();

        // Resumes the step that triggered login. A media URL request is answered under response
        // action 16 (a serial's episode under 26), and a favorite request under 27.
        if (action == 1) {

            waiterCont.setVisibility(View.VISIBLE);
            if (playsAsSerial()) {
                // A serial plays as the watch button starts it: its first episode, answered under
                // 26, which queues the rest of the first season.
                selectedEpisodeID = fullMedia.getSeasons().get(0).getId();
                selectedEpisodeSeek = fullMedia.getSeasons().get(0).getSeek();
                new ServerAPI().getEpisodeMediaURL(MediaDetailsActivity.this, selectedEpisodeID);
            } else {
                // A film, or a serial with no episodes, asks for the URL of its own media file.
                new ServerAPI().getMediaURL(MediaDetailsActivity.this, fullMedia.getMediaFileId());
            }
        } else if (action == 2) {
            waiterCont.setVisibility(View.VISIBLE);
            new ServerAPI().addToFavorite(MediaDetailsActivity.this, fullMedia.getId());
        }
    }

    /**
     * The local action read here is the server's response code, which shadows the field of the
     * same name.
     */
    @Override
    protected void onServerResponseSuccess(Intent intent) {
        int action = intent.getIntExtra("action", -1);
        if (action == 7) {
            try {
                JSONArray responseArray = new JSONArray(intent.getStringExtra("response_data"));

                // Only the first element of the details array is parsed.
                fullMedia = Helper.parseFullMedia(responseArray.getJSONObject(0));
                setData();

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(fullMedia.getCategory())
                        .setLabel(fullMedia.getName())
                        .setAction("DETAILS")
                        .build());

                // Similar titles are requested only while their list has no adapter, which happens
                // until a code 8 reply arrives; later resumes skip the request.
                if (similarMediaList.getAdapter() == null) {
                    new ServerAPI().getSimilarMedia(MediaDetailsActivity.this, fullMedia.getId());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (action == 8) {
            ArrayList<ShortMedia> items;
            try {
                JSONArray response = new JSONArray(intent.getStringExtra("response_data"));
                items = Helper.parseSimilarMedia(response);
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse failure yields an empty list, and the section is still shown.
                items = new ArrayList<>();
            }

            similarMediaList.setAdapter(new NewMediaDashboardRecyclerAdapter(MediaDetailsActivity.this, items, false));
            similarMediaSection.setVisibility(View.VISIBLE);
        } else if (action == 16) {
            try {
                JSONObject response = new JSONObject(intent.getStringExtra("response_data"));
                // On any status other than success, nothing plays and only the waiter is hidden.
                if (response.getString("status").equals("success")) {
                    // Storing the URL lets a later watch tap play directly without a new request.
                    fullMedia.setVideoUrl(response.getString("video_url"));

                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(fullMedia.getCategory())
                            .setLabel(fullMedia.getName())
                            .setAction("PLAY")
                            .build());

                    Intent vIntent = new Intent(MediaDetailsActivity.this, VideoActivity.class);
                    vIntent.putExtra("type", "movie");
                    vIntent.putExtra("id", fullMedia.getMediaFileId());
                    vIntent.putExtra("seek", fullMedia.getSeek());
                    vIntent.putExtra("url", Helper.decrypt(fullMedia.getVideoUrl()));
                    startActivity(vIntent);
                }

                waiterCont.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action == 26) {
            try {
                JSONObject response = new JSONObject(intent.getStringExtra("response_data"));
                if (response.getString("status").equals("success")) {

                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(fullMedia.getCategory())
                            .setLabel(fullMedia.getName())
                            .setAction("PLAY")
                            .build());

                    // Queue up only the episodes that follow the selected one
                    String idsStr = "";
                    // Episodes up to and including the selected one are skipped; the rest are
                    // queued. For ids 5, 6, 7 with 6 selected, the queue is "7_@_". If the
                    // selected id is not in the first season, the queue is empty.
                    boolean founded = false;
                    for (int i = 0; i < allSeasons.get(0).size(); i++) {
                        if (!founded) {
                            if (allSeasons.get(0).get(i).getId() == selectedEpisodeID) {
                                founded = true;
                            }
                        } else {
                            idsStr += allSeasons.get(0).get(i).getId() + "_@_";
                        }
                    }

                    Intent vIntent = new Intent(MediaDetailsActivity.this, VideoActivity.class);
                    vIntent.putExtra("type", "serial");
                    vIntent.putExtra("nextIDS", idsStr);
                    vIntent.putExtra("id", selectedEpisodeID);
                    // Seek comes from the selected episode, not from fullMedia.
                    vIntent.putExtra("seek", selectedEpisodeSeek);

                    // This URL is taken from the reply and is not stored in fullMedia.
                    vIntent.putExtra("url", Helper.decrypt(response.getString("video_url")));
                    startActivity(vIntent);
                }

                waiterCont.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action == 27) {

            // The favorite button stays visible here; it hides only when a later details reply
            // marks the title as a favorite.
            waiterCont.setVisibility(View.GONE);
            Toast.makeText(MediaDetailsActivity.this, "Успешно добавлен в избранное", Toast.LENGTH_SHORT).show();
        } else {
            // Response codes not handled here go to the base activity.
            super.onServerResponseSuccess(intent);
        }
    }

    @Override
    protected void onServerResponseFailed(String error) {
        super.onServerResponseFailed(error);
        waiterCont.setVisibility(View.GONE);
    }

    /**
     * A serial with episodes plays them in turn; a serial without episodes plays its own media
     * file, as a film does.
     */
    private boolean playsAsSerial() {
        // Reads fullMedia, so it may only be called after details have loaded.
        return fullMedia.getCategory().equals("SERIAL") && fullMedia.getSeasons() != null && !fullMedia.getSeasons().isEmpty();
    }
}
