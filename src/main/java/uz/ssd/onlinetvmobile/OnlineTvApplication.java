package uz.ssd.onlinetvmobile;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: sets up the image loader every list uses and owns the analytics tracker that
 * BaseActivity hands to the screens.
 */
public class OnlineTvApplication extends Application {

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();

        // displayImage throws until the loader is initialised, so this has to run before any
        // screen. A loader left from an earlier application instance in the same process is
        // released first, so the new one uses this context's cache directories.
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (imageLoader.isInited()) {
            imageLoader.destroy();
        }
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * The tracker for the whole application, created on first use.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = new Tracker();
        }
        return mTracker;
    }
}
