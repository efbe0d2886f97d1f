/*
 * Drives the edit-profile form through each refusal for a missing required field, in the order the
 * screen checks them, and then saves a complete form. After saving it checks the success toast and
 * Consts.CURRENT_USER. It then signs in again and reopens the form to see that the server kept the
 * values and the screen shows them. The save helper requires a refused save to leave the screen
 * open with the expected toast, so the fields must be filled in the order the refusals come.
 */
package uz.ssd.onlinetvmobile;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatRadioButton;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uz.ssd.onlinetvmobile.utils.Consts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Edit profile. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest extends AppTestSupport {

    /** Names, gender and date are required, saved on the server and in the user, and shown again. */
    @Test
    public void editedProfileIsSavedAndShownAgain() {
        // Creates a new account whose password is "prof123", so the later sign-in can use it; the
        // returned e-mail is kept for that sign-in.
        String email = signUpFresh("prof123", -1);

        EditProfileActivity edit = start(EditProfileActivity.class);
        // Each save before its field is filled must be refused with that field's message: first
        // name, then last name, then birth date.
        save(edit, "Введите Ваше имя");
        type(edit, R.id.firstNameText, "Иван");
        save(edit, "Введите Вашу фамилию");
        type(edit, R.id.lastNameText, "Петров");
        save(edit, "Укажите дату рождения");
        click(edit, R.id.dobBtn);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 4 is May, and the button shows day/month/year as
        // "07/05/1995".
        picker.updateDate(1995, 4, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Button dob = (Button) edit.findViewById(R.id.dobBtn);
        waitFor("the chosen date", () -> dob.getText().toString().equals("07/05/1995"));
        // Choosing the male button is what makes getGender return 1 below.
        click(edit, R.id.maleRB);
        shadowOf(edit).clickMenuItem(R.id.actionMenuBtn);
        waitFor("the profile to be saved", edit::isFinishing);
        assertEquals("Данные изменены успешно", ShadowToast.getTextOfLatestToast());
        assertEquals("Иван", Consts.CURRENT_USER.getFirstName());
        assertEquals(1, Consts.CURRENT_USER.getGender());
        // The birthday is compared as the user object holds it, not against a literal, so the
        // check does not depend on its stored format.
        String birthday = Consts.CURRENT_USER.getBirthday();

        // Signing in again loads the user anew, so matching last name and birthday show the change
        // was saved beyond the in-memory user.
        signIn(email, "prof123");
        assertEquals("Петров", Consts.CURRENT_USER.getLastName());
        assertEquals(birthday, Consts.CURRENT_USER.getBirthday());
        EditProfileActivity again = start(EditProfileActivity.class);
        // A newly opened form must fill the date button and the gender radio from the saved user.
        assertEquals("07/05/1995", ((Button) again.findViewById(R.id.dobBtn)).getText().toString());
        assertTrue(((AppCompatRadioButton) again.findViewById(R.id.maleRB)).isChecked());
    }

    /**
     * Taps the menu's save item and asserts that the refusal toast appears and the screen stays
     * open.
     */
    private static void save(EditProfileActivity edit, String refusal) {
        shadowOf(edit).clickMenuItem(R.id.actionMenuBtn);
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }
}
