/*
 * Checks the password-change screen against the stub server. One test changes the password, checks
 * that the remembered password in local storage is replaced, and signs in with the new one. The
 * other walks the field checks in order (current password first, then new) and ends with a server
 * refusal, after which the screen stays open and the user stays signed in.
 */
package uz.ssd.onlinetvmobile;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import uz.ssd.onlinetvmobile.utils.Consts;
import uz.ssd.onlinetvmobile.utils.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Change password. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest extends AppTestSupport {

    /** A changed password is confirmed, replaces the remembered one and signs in. */
    @Test
    public void changedPasswordSignsIn() {
        String email = signUpFresh("old123", -1);
        // The old password is stored under userPass first, so the assertion below shows that the
        // screen replaced it.
        Helper.setLocalData(RuntimeEnvironment.getApplication(), "userPass", "old123");
        ChangePasswordActivity change = start(ChangePasswordActivity.class);
        type(change, R.id.oldPasswordInput, "old123");
        type(change, R.id.newPasswordInput, "new456");
        click(change, R.id.saveBtn);
        // The screen finishes only after the server has confirmed the change.
        waitFor("the change", change::isFinishing);
        assertEquals("Пароль успешно изменён", ShadowToast.getTextOfLatestToast());
        assertEquals("new456", Helper.getLocalData(change, "userPass"));
        // signIn asserts RESULT_OK, so a successful sign-in here proves the server now accepts the
        // new password.
        signIn(email, "new456");
    }

    /** An empty field or a refused current password gets a message and the screen stays, signed in. */
    @Test
    public void emptyOrRefusedPasswordKeepsTheScreen() {
        signUpFresh("keep123", -1);
        ChangePasswordActivity change = start(ChangePasswordActivity.class);
        // With both fields empty, the current-password message appears first, which shows that
        // field is checked before the new one.
        click(change, R.id.saveBtn);
        assertEquals("Введите текущий пароль", ShadowToast.getTextOfLatestToast());
        type(change, R.id.oldPasswordInput, "not-it");
        click(change, R.id.saveBtn);
        // Any current password passes the local check; only the server rejects a wrong one, which
        // happens further on.
        assertEquals("Введите новый пароль", ShadowToast.getTextOfLatestToast());
        type(change, R.id.newPasswordInput, "new789");
        click(change, R.id.saveBtn);
        // The waiter view is hidden once the server's answer has been handled, so the toast
        // checked next is already shown.
        waitFor("the refusal", () -> change.findViewById(R.id.waiter).getVisibility() == View.GONE);
        assertEquals("Неверный текущий пароль", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
        assertNull(shadowOf(change).getNextStartedActivity());
        // A refused change leaves the user signed in, not signed out.
        assertNotNull(Consts.CURRENT_USER);
    }
}
