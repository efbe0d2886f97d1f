package uz.ssd.onlinetvmobile.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import uz.ssd.onlinetvmobile.R;
import uz.ssd.onlinetvmobile.objects.Banner;
import uz.ssd.onlinetvmobile.objects.User;

/**
 * Values shared by all screens for the life of the process.
 */
public class Consts {

    /**
     * Banners for the dashboard slider. Null until the banners answer (action 42) has been read.
     */
    public static ArrayList<Banner> BANNERS = null;

    /**
     * The signed-in user, set by Helper.prepareUser. Null while nobody is signed in.
     */
    public static User CURRENT_USER = null;

    /**
     * Options for every ImageLoader.displayImage call: a placeholder while loading, and another
     * one when the URL is empty or the image cannot be loaded.
     */
    public static final DisplayImageOptions IMAGE_OPTIONS = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.image_loading)
            .showImageForEmptyUri(R.drawable.image_failed)
            .showImageOnFail(R.drawable.image_failed)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * Flag drawables indexed by content-region id. Regions 0 (all) and 1 (Russian) have no flag,
     * so their entries are 0; ShortMedia.getRegionFlag reads only indices 2 and up.
     */
    public static final int[] FLAGS = {0, 0, R.drawable.flag_uz, R.drawable.flag_en};

    /**
     * The key string the video URLs are encrypted with. Helper.decrypt passes it to RijndaelCrypt,
     * and the server uses the same literal.
     */
    public static final String CRYPT_KEY = "stub-video-key-1";
}
