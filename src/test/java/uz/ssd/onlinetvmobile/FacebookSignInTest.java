/*
 * Runs the Facebook button of SignInActivity, choosing the profile id through the system property
 * "stub.facebook.user". Each test covers one outcome. A linked profile signs in at once. A profile
 * whose e-mail already has an account gets a VerifyUserDialog asking for that account's password.
 * A new profile gets an AskPasswordDialog to set one. The property's value before the test is
 * captured when the instance is built and put back after each test, so a chosen profile does not
 * reach other tests.
 */
package uz.ssd.onlinetvmobile;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uz.ssd.onlinetvmobile.dialogs.AskPasswordDialog;
import uz.ssd.onlinetvmobile.dialogs.VerifyUserDialog;
import uz.ssd.onlinetvmobile.utils.Consts;
import uz.ssd.onlinetvmobile.utils.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Facebook sign-in through the stand-in login (profiles 1001, 1002, 1003). */
@RunWith(RobolectricTestRunner.class)
public class FacebookSignInTest extends AppTestSupport {

    private static final String PROFILE = "stub.facebook.user";
    /**
     * JUnit builds a new instance for each test method, so this reads the value from before
     * facebookSignIn sets it.
     */
    private final String savedProfile = System.getProperty(PROFILE);

    /**
     * Runs after every test, including failed ones, so the property is always restored.
     */
    @After
    public void restoreProfile() {
        // A null value means the property was unset, and System.setProperty rejects null, so
        // clearing is how that state is put back.
        if (savedProfile == null) {
            System.clearProperty(PROFILE);
        } else {
            System.setProperty(PROFILE, savedProfile);
        }
    }

    /** A profile linked to an account signs in at once and is remembered with its password. */
    @Test
    public void linkedProfileSignsIn() {
        SignInActivity signIn = facebookSignIn("1001");
        // Remember-me is ticked before the sign-in is waited on, so the password is kept; the
        // local "userPass" value must then be "fbpass1".
        click(signIn, R.id.rememberMeCB);
        waitFor("the Facebook sign-in", signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertEquals("fbuser@example.com", Consts.CURRENT_USER.getEmail());
        assertEquals("fbpass1", Helper.getLocalData(signIn, "userPass"));
    }

    /** A profile whose e-mail has an account is verified by that account's password. */
    @Test
    public void existingAccountIsVerifiedByPassword() {
        SignInActivity signIn = facebookSignIn("1002");
        waitFor("the verify dialog", () -> ShadowDialog.getLatestDialog() instanceof VerifyUserDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        answer(dialog, R.id.enterPasswordBtn, "wrong-password");
        // A wrong password must only show the refusal: the dialog stays open with its main
        // container visible, and the sign-in screen does not finish.
        waitFor("the refusal", () -> "Вы указали неверный пароль".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.mainContainer).getVisibility());
        assertFalse(signIn.isFinishing());
        // The same dialog then takes the existing account's right password and completes the
        // sign-in.
        answer(dialog, R.id.enterPasswordBtn, "anna123");
        waitFor("the Facebook sign-in", signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertEquals("anna@example.com", Consts.CURRENT_USER.getEmail());
    }

    /** A new profile gets an account and a password, which then signs in normally. */
    @Test
    public void newProfileCreatesPassword() {
        SignInActivity signIn = facebookSignIn("1003");
        waitFor("the password dialog", () -> ShadowDialog.getLatestDialog() instanceof AskPasswordDialog);
        answer(ShadowDialog.getLatestDialog(), R.id.okBtn, "newfb-pass");
        waitFor("the password to be set", signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        // Signing in by e-mail with the password chosen in the dialog shows the password was set
        // on the new account.
        signIn("newfb@example.com", "newfb-pass");
    }

    private static SignInActivity facebookSignIn(String profile) {
        // The property is set before the screen starts and the button is clicked, so the Facebook
        // login sees this profile.
        System.setProperty(PROFILE, profile);
        SignInActivity signIn = start(SignInActivity.class);
        click(signIn, R.id.fbBtn);
        return signIn;
    }

    /**
     * Both dialogs have the passwordInput field, so one helper fills it and presses the confirm
     * button given for that dialog.
     */
    private static void answer(Dialog dialog, int button, String password) {
        ((EditText) dialog.findViewById(R.id.passwordInput)).setText(password);
        dialog.findViewById(button).performClick();
    }
}
