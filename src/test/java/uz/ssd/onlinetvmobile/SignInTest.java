/*
 * Tests the sign-in screen against the server's demo account. Each outcome is judged by
 * Consts.CURRENT_USER, the remembered values stored through Helper, and the screen's result code.
 * Input checks answer at once with a toast, while the server's answer is polled with waitFor. The
 * last test starts sign-in the way settings requests it and hands the result back by hand.
 */
package uz.ssd.onlinetvmobile;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import uz.ssd.onlinetvmobile.utils.Consts;
import uz.ssd.onlinetvmobile.utils.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in with e-mail and password, and sign-in on demand for screens that need a user. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestSupport {

    /** The sign-up link opens sign-up; a remembered sign-in stores e-mail and password. */
    @Test
    public void rememberedSignInStoresCredentials() {
        SignInActivity signIn = start(SignInActivity.class);
        // Opening sign-up only records the intent, and the test carries on with the same sign-in
        // screen.
        click(signIn, R.id.signUpLink);
        waitForStarted(signIn, SignUpActivity.class);
        type(signIn, R.id.emailInput, "demo@example.com");
        type(signIn, R.id.passwordInput, "demo123");
        // Ticking remember me is what makes a successful sign-in store the e-mail and password.
        click(signIn, R.id.rememberMeCB);
        click(signIn, R.id.signInBtn);
        waitFor("sign-in", signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertEquals("demo@example.com", Consts.CURRENT_USER.getEmail());
        assertEquals("demo@example.com", Helper.getLocalData(signIn, "userEmail"));
        assertEquals("demo123", Helper.getLocalData(signIn, "userPass"));
    }

    /** Empty fields and a wrong password keep the screen, with a message and no nested sign-in. */
    @Test
    public void emptyFieldsAndWrongPasswordKeepTheScreen() {
        SignInActivity signIn = start(SignInActivity.class);
        click(signIn, R.id.signInBtn);
        // Empty fields are checked without a request, so the toast is already shown when the click
        // returns.
        assertEquals("Введите логин или e-mail", ShadowToast.getTextOfLatestToast());
        type(signIn, R.id.emailInput, "demo@example.com");
        click(signIn, R.id.signInBtn);
        assertEquals("Введите пароль", ShadowToast.getTextOfLatestToast());
        type(signIn, R.id.passwordInput, "not-the-password");
        click(signIn, R.id.signInBtn);
        waitFor("the server's refusal", () -> "Неверный e-mail или пароль".equals(ShadowToast.getTextOfLatestToast()));
        // Staying unfinished, starting no screen and leaving CURRENT_USER null together show that
        // the refusal signed nobody in.
        assertFalse(signIn.isFinishing());
        assertNull(shadowOf(signIn).getNextStartedActivity());
        assertNull(Consts.CURRENT_USER);
    }

    /** Settings as a guest asks to sign in and builds its menu after RESULT_OK (not remembered). */
    @Test
    public void guestSettingsBuildsMenuAfterSignIn() {
        SettingsActivity settings = start(SettingsActivity.class);
        ShadowActivity.IntentForResult request = waitForStartedForResult(settings, SignInActivity.class);
        assertEquals(SignInActivity.RC, request.requestCode);
        SignInActivity signIn = start(SignInActivity.class, request.intent);
        type(signIn, R.id.emailInput, "demo@example.com");
        type(signIn, R.id.passwordInput, "demo123");
        click(signIn, R.id.signInBtn);
        waitFor("sign-in", signIn::isFinishing);
        // Remember me was left unticked, so nothing is stored.
        assertNull(Helper.getLocalData(signIn, "userEmail"));
        RecyclerView list = (RecyclerView) settings.findViewById(R.id.list);
        // Settings has built no menu before the sign-in result arrives.
        assertNull(list.getAdapter());
        shadowOf(settings).receiveResult(request.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        // After RESULT_OK the menu has 7 rows, at positions 0 to 6.
        assertEquals(7, list.getAdapter().getItemCount());
    }
}
