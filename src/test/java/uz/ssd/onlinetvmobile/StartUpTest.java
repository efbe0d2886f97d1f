/*
 * Runs the start-up path, either with startUp or by starting LaunchActivity, then checks what it
 * left behind. It reads the catalogue tables back through ContentRegionsDB, GenresDB and
 * CountryDB, and also checks Consts.BANNERS, Consts.CURRENT_USER and the remembered login read
 * with Helper.
 */
package uz.ssd.onlinetvmobile;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uz.ssd.onlinetvmobile.database.ContentRegionsDB;
import uz.ssd.onlinetvmobile.database.CountryDB;
import uz.ssd.onlinetvmobile.database.GenresDB;
import uz.ssd.onlinetvmobile.utils.Consts;
import uz.ssd.onlinetvmobile.utils.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Start-up fetches and stores the catalogue data, then opens the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest extends AppTestSupport {

    /** A guest's start stores genres, countries, regions and banners, then opens the dashboard. */
    @Test
    public void guestStartStoresCatalogueAndOpensDashboard() {
        Context context = RuntimeEnvironment.getApplication();
        startUp();
        // The regions are awaited before any count is read, and the expected counts 7, 4, 3 and 3
        // are those of the server's catalogue.
        waitFor("the stored regions", () -> new ContentRegionsDB(context).getRegions().size() == 3);
        assertEquals(7, new GenresDB(context).getGenres().size());
        assertEquals(4, new CountryDB(context).getCountries().size());
        assertEquals(3, Consts.BANNERS.size());
        // No login was remembered, so the start stays a guest one.
        assertNull(Consts.CURRENT_USER);
    }

    /** Remembered credentials sign the user in before the data chain. */
    @Test
    public void rememberedCredentialsSignInFirst() {
        Context context = RuntimeEnvironment.getApplication();
        // The login is stored before startUp so that the launch finds it remembered.
        Helper.setLocalData(context, "userEmail", "demo@example.com");
        Helper.setLocalData(context, "userPass", "demo123");
        startUp();
        assertEquals("demo@example.com", Consts.CURRENT_USER.getEmail());
    }

    /** A remembered password that no longer works is forgotten and the sign-in screen opens. */
    @Test
    public void staleRememberedPasswordAsksToSignIn() {
        Context context = RuntimeEnvironment.getApplication();
        Helper.setLocalData(context, "userEmail", "demo@example.com");
        Helper.setLocalData(context, "userPass", "changed-elsewhere");
        // LaunchActivity is started directly so that the sign-in request it makes can be observed.
        LaunchActivity launch = start(LaunchActivity.class);
        assertEquals(SignInActivity.RC, waitForStartedForResult(launch, SignInActivity.class).requestCode);
        // The refused login removes the remembered e-mail, so later starts do not try it again.
        assertNull(Helper.getLocalData(context, "userEmail"));
    }
}
