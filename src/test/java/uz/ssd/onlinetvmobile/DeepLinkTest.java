/*
 * Checks that a VIEW intent for the watch URL resolves to LinkTapActivity. That screen starts
 * MediaDetailsActivity for a result, passing the link's "mid" value, and a link without an id only
 * finishes it. The first test also checks what the screen's start-up loading leaves behind: three
 * banners in Consts, seven genres in GenresDB and no signed-in user. It then hands the details'
 * result back through the activity lifecycle, so the screen moves on to MainActivity and finishes.
 * Starting, waiting and answering go through the AppTestSupport helpers.
 */
package uz.ssd.onlinetvmobile;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import uz.ssd.onlinetvmobile.database.GenresDB;
import uz.ssd.onlinetvmobile.utils.Consts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A shared link opens the media's details after the start-up data is loaded. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest extends AppTestSupport {

    /**
     * Builds an implicit intent with no component, so the package manager's intent filters alone
     * decide which activity handles the link.
     */
    private static Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /** Returns to the link's screen from the screen it started for a result, as Android does. */
    private static void returnTo(ActivityController<LinkTapActivity> tap, ShadowActivity.IntentForResult request, int result) {
        // The result is delivered while the link's screen is stopped, and the screen is restarted
        // after it, which is the order the screen meets when the details close.
        tap.pause().stop();
        shadowOf(tap.get()).receiveResult(request.intent, result, new Intent());
        tap.restart().resume();
    }

    /** The link's screen loads genres to banners, then opens the details of "mid" for 992. */
    @Test
    public void linkOpensTheMediaDetails() {
        Intent view = link("http://media-portal.example/cabinet/watch?mid=7");
        List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view, 0);
        // The first resolved handler must be the link's screen, so its intent filter has to match
        // this scheme, host and path.
        assertEquals(LinkTapActivity.class.getName(), handlers.get(0).activityInfo.name);

        // A controller is kept rather than a bare activity, because returnTo later drives pause,
        // stop, restart and resume on it.
        ActivityController<LinkTapActivity> controller = Robolectric.buildActivity(LinkTapActivity.class, view).setup();
        LinkTapActivity tap = controller.get();
        ShadowActivity.IntentForResult details = waitForStartedForResult(tap, MediaDetailsActivity.class);
        assertEquals(992, details.requestCode);
        // The default of -1 makes a missing extra fail the check instead of passing as some other
        // number.
        assertEquals(7, details.intent.getIntExtra("mid", -1));
        assertEquals(3, Consts.BANNERS.size());
        waitFor("the stored genres", () -> new GenresDB(RuntimeEnvironment.getApplication()).getGenres().size() == 7);
        // The link opens the details without signing anyone in.
        assertNull(Consts.CURRENT_USER);

        // closing the details lands on the dashboard, and the link's screen opens nothing more
        answered(() -> returnTo(controller, details, Activity.RESULT_CANCELED));
        waitForStarted(tap, MainActivity.class);
        // After starting the dashboard, the link's screen must be finishing, so a second return
        // cannot open anything more.
        assertTrue(tap.isFinishing());
    }

    /** Parameters after the media id are not part of it. */
    @Test
    public void linkWithFurtherParametersOpensThatMedia() {
        // Because "&utm_source=share" follows the id, the expected 7 shows that only the mid
        // parameter's own value is read, not the rest of the query.
        LinkTapActivity tap = start(LinkTapActivity.class, link("http://media-portal.example/cabinet/watch?mid=7&utm_source=share"));
        assertEquals(7, waitForStartedForResult(tap, MediaDetailsActivity.class).intent.getIntExtra("mid", -1));
    }

    /** A link without a media id, or with an empty one, only closes the screen. */
    @Test
    public void linkWithoutMediaIdFinishes() {
        // Both the absent and the empty mid are checked right after start, with no wait, so the
        // screen finishes without any server answer.
        assertTrue(start(LinkTapActivity.class, link("http://media-portal.example/cabinet/watch")).isFinishing());
        assertTrue(start(LinkTapActivity.class, link("http://media-portal.example/cabinet/watch?mid=")).isFinishing());
    }
}
