/*
 * Shows the home dashboard: a banner slider with dot indicators above six horizontal rows of media
 * (new, movies, cartoons, serials, TV shows and free). onCreate binds the views and either builds
 * the slider from the banner list cached in Consts.BANNERS or requests that list. onResume
 * requests each row whose RecyclerView still has no adapter. Server answers come back through
 * onServerResponseSuccess, which picks the target by action code, parses the JSON and installs the
 * matching adapter. Swiping the slider checks the matching dot, and each "показать все" button
 * opens MediaListActivity for its category.
 */
package uz.ssd.onlinetvmobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uz.ssd.onlinetvmobile.adapters.SliderAdapter;
import uz.ssd.onlinetvmobile.adapters.recyclerAdapters.CartoonDashboardRecyclerAdapter;
import uz.ssd.onlinetvmobile.adapters.recyclerAdapters.FreeDashboardRecyclerAdapter;
import uz.ssd.onlinetvmobile.adapters.recyclerAdapters.MovieDashboardRecyclerAdapter;
import uz.ssd.onlinetvmobile.adapters.recyclerAdapters.NewMediaDashboardRecyclerAdapter;
import uz.ssd.onlinetvmobile.adapters.recyclerAdapters.SerialDashboardRecyclerAdapter;
import uz.ssd.onlinetvmobile.adapters.recyclerAdapters.TVShowDashboardRecyclerAdapter;
import uz.ssd.onlinetvmobile.objects.Banner;
import uz.ssd.onlinetvmobile.objects.ShortMedia;
import uz.ssd.onlinetvmobile.server.ServerAPI;
import uz.ssd.onlinetvmobile.utils.Consts;
import uz.ssd.onlinetvmobile.utils.Helper;

/**
 * Listens to its own ViewPager for page changes and, through onClick, to the six "show all"
 * buttons.
 */
public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private TextView newTitle;
    private AppCompatButton newMoreBtn;
    private RecyclerView newMediaList;

    private TextView filmsTitle;
    private AppCompatButton filmsMoreBtn;
    private RecyclerView filmsList;

    private TextView cartoonsTitle;
    private AppCompatButton cartoonsMoreBtn;
    private RecyclerView cartoonsList;

    private TextView serialsTitle;
    private AppCompatButton serialsMoreBtn;
    private RecyclerView serialsList;

    private TextView tvShowsTitle;
    private AppCompatButton tvShowsMoreBtn;
    private RecyclerView tvShowsList;

    private TextView freeTitle;
    private AppCompatButton freeMoreBtn;
    private RecyclerView freeList;

    private ViewPager sliderView;
    private RadioGroup pageIndicator;
    /**
     * One dot per banner, indexed by slider page; built in prepareBanners and read in
     * onPageSelected.
     */
    private RadioButton[] pageIndicators;
    private NestedScrollView mainNScroll;
    private Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initMainMenu();

        sliderView = (ViewPager) findViewById(R.id.pagerViewer);
        sliderView.addOnPageChangeListener(this);

        pageIndicator = (RadioGroup) findViewById(R.id.pageIndicator);

        // LinkTapActivity fills Consts.BANNERS at the end of its loading chain, so arriving from a
        // link shows banners without another request. Otherwise the answer comes back as action
        // 42.
        if (Consts.BANNERS == null) {
            new ServerAPI().getBanners(this);
        } else {
            prepareBanners();
        }

        newTitle = (TextView) findViewById(R.id.newTitle);
        newTitle.setText("НОВИНКИ");

        newMoreBtn = (AppCompatButton) findViewById(R.id.newMoreBtn);
        newMoreBtn.setText("показать все");
        // The activity itself is the listener; onClick tells the six buttons apart by view id.
        newMoreBtn.setOnClickListener(this);

        newMediaList = (RecyclerView) findViewById(R.id.newMediaList);
        // Each row keeps a fixed size and scrolls sideways through a horizontal
        // LinearLayoutManager; the same setup repeats for every row below.
        newMediaList.setHasFixedSize(true);
        newMediaList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        filmsTitle = (TextView) findViewById(R.id.filmsTitle);
        filmsTitle.setText("ФИЛЬМЫ");

        filmsMoreBtn = (AppCompatButton) findViewById(R.id.filmsMoreBtn);
        filmsMoreBtn.setText("показать все");
        filmsMoreBtn.setOnClickListener(this);

        filmsList = (RecyclerView) findViewById(R.id.filmsList);
        filmsList.setHasFixedSize(true);
        filmsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        cartoonsTitle = (TextView) findViewById(R.id.cartoonsTitle);
        cartoonsTitle.setText("МУЛЬТФИЛЬМЫ");

        cartoonsMoreBtn = (AppCompatButton) findViewById(R.id.cartoonsMoreBtn);
        cartoonsMoreBtn.setText("показать все");
        cartoonsMoreBtn.setOnClickListener(this);

        cartoonsList = (RecyclerView) findViewById(R.id.cartoonsList);
        cartoonsList.setHasFixedSize(true);
        cartoonsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        serialsTitle = (TextView) findViewById(R.id.serialsTitle);
        serialsTitle.setText("СЕРИАЛЫ");

        serialsMoreBtn = (AppCompatButton) findViewById(R.id.serialsMoreBtn);
        serialsMoreBtn.setText("показать все");
        serialsMoreBtn.setOnClickListener(this);

        serialsList = (RecyclerView) findViewById(R.id.serialsList);
        serialsList.setHasFixedSize(true);
        serialsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        tvShowsTitle = (TextView) findViewById(R.id.tvShowsTitle);
        tvShowsTitle.setText("ТВ-ШОУ");

        tvShowsMoreBtn = (AppCompatButton) findViewById(R.id.tvShowsMoreBtn);
        tvShowsMoreBtn.setText("показать все");
        tvShowsMoreBtn.setOnClickListener(this);

        tvShowsList = (RecyclerView) findViewById(R.id.tvShowsList);
        tvShowsList.setHasFixedSize(true);
        tvShowsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        freeTitle = (TextView) findViewById(R.id.freeTitle);
        freeTitle.setText("FREE");

        freeMoreBtn = (AppCompatButton) findViewById(R.id.freeMoreBtn);
        freeMoreBtn.setText("показать все");
        freeMoreBtn.setOnClickListener(this);

        freeList = (RecyclerView) findViewById(R.id.freeList);
        freeList.setHasFixedSize(true);
        freeList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

    }

    /**
     * Needs Consts.BANNERS to be non-null. Builds the dots first and then one slider page per
     * banner, in the same order, so dot i and page i refer to the same banner. For three banners
     * the dots get ids 0, 1 and 2, and dot 0 starts checked to match the first page.
     */
    private void prepareBanners() {
        pageIndicators = new RadioButton[Consts.BANNERS.size()];
        // 2 dp converted to pixels for the current screen density, used as padding on every side
        // of each dot.
        int rPad = Helper.DPtoPX(MainActivity.this, 2);
        for (int i = 0; i < Consts.BANNERS.size(); i++) {

            RadioButton radioButton = new RadioButton(MainActivity.this);
            radioButton.setId(i);

            LinearLayout.LayoutParams rprms = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            radioButton.setButtonDrawable(R.drawable.pager_selector);
            radioButton.setPadding(rPad, rPad, rPad, rPad);
            pageIndicator.addView(radioButton, i, rprms);

            if (i == 0) {
                radioButton.setChecked(true);
            }

            // Disabled dots cannot be tapped, so they only mirror the slider's position.
            radioButton.setEnabled(false);
            pageIndicators[i] = radioButton;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        ArrayList<View> sliderViews = new ArrayList<>();
        for (int j = 0; j < Consts.BANNERS.size(); j++) {
            // Each page is inflated without a parent and collected into a list that is handed to
            // SliderAdapter below.
            View page = inflater.inflate(R.layout.item_slider, null);

            TextView titleText = (TextView) page.findViewById(R.id.titleText);
            titleText.setText(Consts.BANNERS.get(j).getTitle());

            TextView subTitleText = (TextView) page.findViewById(R.id.subTitleText);
            // The subtitle is shown after a fixed "Премьера: " prefix.
            subTitleText.setText("Премьера: " + Consts.BANNERS.get(j).getSubTitle());

            ImageView imageView = (ImageView) page.findViewById(R.id.sliderImage);
            // Universal Image Loader fetches the cover asynchronously, using the shared display
            // options from Consts.
            ImageLoader.getInstance().displayImage(Consts.BANNERS.get(j).getCoverURL(), imageView, Consts.IMAGE_OPTIONS);

            sliderViews.add(page);

        }

        SliderAdapter slidersAdapter = new SliderAdapter(this, sliderViews);
        sliderView.setAdapter(slidersAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A null adapter means the row has not been filled yet, so returning to the screen only
        // requests rows that are still missing. A row whose answer failed to parse still gets an
        // adapter with an empty list, so it is not requested again on later resumes.
        if (newMediaList.getAdapter() == null) {
            new ServerAPI().getNewMedia(this);
        }

        if (filmsList.getAdapter() == null) {
            new ServerAPI().getNewMovies(this);
        }

        if (serialsList.getAdapter() == null) {
            new ServerAPI().getNewSerials(this);
        }

        if (cartoonsList.getAdapter() == null) {
            new ServerAPI().getNewCartoons(this);
        }

        if (tvShowsList.getAdapter() == null) {
            new ServerAPI().getNewTvShows(this);
        }

        if (freeList.getAdapter() == null) {
            new ServerAPI().getNewFreeMedia(this);
        }

    }


    @Override
    // get response from server on success
    protected void onServerResponseSuccess(Intent intnt) {
        int action = intnt.getIntExtra("action", -1);

        // Action codes pick the target: 42 rebuilds the slider, 2 to 6 and 33 fill the rows, and
        // any other code goes to BaseActivity. Every row branch reads the "objects" array through
        // Helper.parseShortMedia.
        if (action == 42) {
            try {
                JSONArray jsonArray = new JSONObject(intnt.getStringExtra("response_data")).getJSONArray("banners");
                ArrayList<Banner> banners = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each banner is built from the title, description and url fields of one array
                    // element. A missing field throws, and then no banners are stored.
                    banners.add(new Banner(jsonArray.getJSONObject(i).getString("title"), jsonArray.getJSONObject(i).getString("description"), jsonArray.getJSONObject(i).getString("url")));
                }

                // The parsed list is cached for the whole app before the slider is built from it.
                Consts.BANNERS = banners;
                prepareBanners();
            } catch (JSONException e) {
                // On bad JSON the slider stays empty and Consts.BANNERS keeps its previous value.
                e.printStackTrace();
            }

        } else if (action == 2) {
            ArrayList<ShortMedia> items;
            try {
                JSONArray jsonArray = new JSONObject(intnt.getStringExtra("response_data")).getJSONArray("objects");
                items = Helper.parseShortMedia(jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
                // On bad JSON the row gets an empty list, which still sets an adapter and so stops
                // onResume from asking again.
                items = new ArrayList<>();
            }
            newMediaList.setAdapter(new NewMediaDashboardRecyclerAdapter(MainActivity.this, items, true));
        } else if (action == 3) {
            ArrayList<ShortMedia> items;
            try {
                JSONArray jsonArray = new JSONObject(intnt.getStringExtra("response_data")).getJSONArray("objects");
                items = Helper.parseShortMedia(jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
                items = new ArrayList<>();
            }
            filmsList.setAdapter(new MovieDashboardRecyclerAdapter(MainActivity.this, items, true));
        } else if (action == 4) {
            ArrayList<ShortMedia> items;
            try {
                JSONArray jsonArray = new JSONObject(intnt.getStringExtra("response_data")).getJSONArray("objects");
                items = Helper.parseShortMedia(jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
                items = new ArrayList<>();
            }
            cartoonsList.setAdapter(new CartoonDashboardRecyclerAdapter(MainActivity.this, items, true));
        } else if (action == 5) {
            ArrayList<ShortMedia> items;
            try {
                JSONArray jsonArray = new JSONObject(intnt.getStringExtra("response_data")).getJSONArray("objects");
                items = Helper.parseShortMedia(jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
                items = new ArrayList<>();
            }
            serialsList.setAdapter(new SerialDashboardRecyclerAdapter(MainActivity.this, items, true));
        } else if (action == 6) {
            ArrayList<ShortMedia> items;
            try {
                JSONArray jsonArray = new JSONObject(intnt.getStringExtra("response_data")).getJSONArray("objects");
                items = Helper.parseShortMedia(jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
                items = new ArrayList<>();
            }
            tvShowsList.setAdapter(new TVShowDashboardRecyclerAdapter(MainActivity.this, items, true));
        } else if (action == 33) {
            ArrayList<ShortMedia> items;
            try {
                JSONArray jsonArray = new JSONObject(intnt.getStringExtra("response_data")).getJSONArray("objects");
                items = Helper.parseShortMedia(jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
                items = new ArrayList<>();
            }
            freeList.setAdapter(new FreeDashboardRecyclerAdapter(MainActivity.this, items, true));
        } else {
            super.onServerResponseSuccess(intnt);
        }

    }

    /**
     * Only page selection matters to the dots; the scroll and state callbacks are left empty.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // position indexes pageIndicators directly, which relies on prepareBanners having built
        // one dot per page. Checking a button inside the RadioGroup unchecks the previous dot.
        pageIndicators[position].setChecked(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // One intent serves every button. The "title" extra carries the row's heading text and
        // "category" carries a fixed key; the films button, for example, sends "ФИЛЬМЫ" and
        // "MOVIE".
        Intent mediaListIntent = new Intent(MainActivity.this, MediaListActivity.class);
        switch (v.getId()) {
            case R.id.newMoreBtn:
                mediaListIntent.putExtra("title", newTitle.getText().toString());
                mediaListIntent.putExtra("category", "ALL");
                startActivity(mediaListIntent);
                break;
            case R.id.filmsMoreBtn:
                mediaListIntent.putExtra("title", filmsTitle.getText().toString());
                mediaListIntent.putExtra("category", "MOVIE");
                startActivity(mediaListIntent);
                break;
            case R.id.cartoonsMoreBtn:
                mediaListIntent.putExtra("title", cartoonsTitle.getText().toString());
                mediaListIntent.putExtra("category", "CARTOON");
                startActivity(mediaListIntent);
                break;
            case R.id.serialsMoreBtn:
                mediaListIntent.putExtra("title", serialsTitle.getText().toString());
                mediaListIntent.putExtra("category", "SERIAL");
                startActivity(mediaListIntent);
                break;
            case R.id.tvShowsMoreBtn:
                mediaListIntent.putExtra("title", tvShowsTitle.getText().toString());
                mediaListIntent.putExtra("category", "TVSHOW");
                startActivity(mediaListIntent);
                break;
            case R.id.freeMoreBtn:
                mediaListIntent.putExtra("title", freeTitle.getText().toString());
                mediaListIntent.putExtra("category", "FREE");
                startActivity(mediaListIntent);
                break;
            default:
                // Clicks from any view other than the six buttons go to BaseActivity.
                super.onClick(v);
        }
    }
}
