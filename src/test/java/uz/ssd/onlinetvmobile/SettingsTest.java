/*
 * Drives the settings screen against the server. Each test signs in an account, opens
 * SettingsActivity, taps a row of its list and follows the screen that row starts. Child screens
 * are built by hand from the recorded request, and their result is handed back through
 * returnResult, which also waits for the request that result triggers. Row 6 is log out. Row 3
 * depends on the account: signed up with 0 it opens the age screen, and with -1 it shows and opens
 * the content language.
 */
package uz.ssd.onlinetvmobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import uz.ssd.onlinetvmobile.database.ContentRegionsDB;
import uz.ssd.onlinetvmobile.utils.Consts;
import uz.ssd.onlinetvmobile.utils.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings menu, log out, parental control and content language. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestSupport {

    /** Log out signs out on the server, forgets the remembered login and opens the dashboard. */
    @Test
    public void logoutSignsOutAndOpensDashboard() {
        String email = signUpFresh("out123", -1);
        SettingsActivity settings = start(SettingsActivity.class);
        // The remembered login is written by hand so the test can see log out remove it.
        Helper.setLocalData(settings, "userEmail", email);
        Helper.setLocalData(settings, "userPass", "out123");
        row((RecyclerView) settings.findViewById(R.id.list), 6).performClick();
        Intent main = waitForStarted(settings, MainActivity.class);
        // The bit is tested with a mask because the dashboard intent may carry other flags beside
        // FLAG_ACTIVITY_CLEAR_TASK, which drops the existing task.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(Consts.CURRENT_USER);
        assertNull(Helper.getLocalData(settings, "userEmail"));
        assertNull(Helper.getLocalData(settings, "userPass"));
    }

    /** A new age and the password go back to settings, which sends them and shows the age. */
    @Test
    public void parentalControlChangeIsSent() {
        signUpFresh("par123", 0);
        SettingsActivity settings = start(SettingsActivity.class);
        // Age position 3 shows in the settings row as "12-16".
        changeChildAge(settings, 3, "par123");
        // The toast is polled because the change is confirmed only once the server has answered.
        waitFor("the server's answer", () -> "Родительский контроль изменён".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("12-16", rowText((RecyclerView) settings.findViewById(R.id.list), 3, R.id.subTitleText));
    }

    /** A stored content language is sent, shown in the row, kept in the user and returned by a later login. */
    @Test
    public void contentLanguageIsSentAndKept() {
        startUp();
        // The language screen lists the stored regions, so the three regions saved at start-up
        // must be present before it opens.
        waitFor("the stored regions", () -> new ContentRegionsDB(RuntimeEnvironment.getApplication()).getRegions().size() == 3);
        String email = signUpFresh("lang123", -1);
        SettingsActivity settings = start(SettingsActivity.class);
        RecyclerView list = (RecyclerView) settings.findViewById(R.id.list);
        // A new account shows "Все языки" until a language is chosen.
        assertEquals("Все языки", rowText(list, 3, R.id.subTitleText));
        row(list, 3).performClick();
        ShadowActivity.IntentForResult request = waitForStartedForResult(settings, ChangeContentRegionActivity.class);
        ChangeContentRegionActivity regions = start(ChangeContentRegionActivity.class, request.intent);
        // Position 2 on the language screen is region 3, shown as "English".
        row((RecyclerView) regions.findViewById(R.id.list), 2).performClick();
        returnResult(settings, request, regions);
        assertEquals("English", rowText(list, 3, R.id.subTitleText));
        assertEquals(3, Consts.CURRENT_USER.getMediaRegion());
        // Signing in again reloads the user from the server, so region 3 there shows the choice
        // was stored, not only kept in memory.
        signIn(email, "lang123");
        assertEquals(3, Consts.CURRENT_USER.getMediaRegion());
    }

    /** Picks the age row through the parental screen (request 111) and hands its result to settings. */
    private static void changeChildAge(SettingsActivity settings, int agePosition, String password) {
        row((RecyclerView) settings.findViewById(R.id.list), 3).performClick();
        ShadowActivity.IntentForResult request = waitForStartedForResult(settings, ChangeChildAgeActivity.class);
        ChangeChildAgeActivity ages = start(ChangeChildAgeActivity.class, request.intent);
        row((RecyclerView) ages.findViewById(R.id.list), agePosition).performClick();
        // The age screen asks for the password in a dialog, and OK there is what finishes it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.passwordInput)).setText(password);
        dialog.findViewById(R.id.okBtn).performClick();
        returnResult(settings, request, ages);
    }

    /** Hands a finished screen's result back to settings and waits until its request is answered. */
    private static void returnResult(SettingsActivity settings, ShadowActivity.IntentForResult request, Activity screen) {
        // Checks that the screen has finished, so the result handed back is one it actually set.
        assertTrue(screen.isFinishing());
        // The answer to changeRegion has no visible effect: wait until the request is answered.
        answered(() -> shadowOf(settings).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent()));
    }
}
