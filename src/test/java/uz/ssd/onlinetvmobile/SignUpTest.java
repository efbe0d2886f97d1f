/*
 * Signs up a new account with parental control through the sign-up form, then checks the resulting
 * user and the settings row that parental control puts at position 3.
 */
package uz.ssd.onlinetvmobile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import uz.ssd.onlinetvmobile.utils.Consts;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;

/** Sign-up with parental control. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends AppTestSupport {

    /** Terms must be accepted; a parental sign-up is restricted, opens the dashboard and shows the row. */
    @Test
    public void parentalSignUpOpensDashboard() {
        // nanoTime makes the e-mail different on every run, so sign-up never meets an existing
        // account.
        String email = "kid" + System.nanoTime() + "@example.com";
        SignUpActivity signUp = start(SignUpActivity.class);
        type(signUp, R.id.emailInput, email);
        type(signUp, R.id.passwordInput, "kid123");
        // Ticking parental control and choosing spinner position 2 leads to a restricted account,
        // with getRestrictions() equal to 1.
        click(signUp, R.id.parentControlCB);
        ((Spinner) signUp.findViewById(R.id.childAgeSpinner)).setSelection(2);
        click(signUp, R.id.signUpBtn);
        assertEquals("Необходимо согласиться с условиями соглашения", ShadowToast.getTextOfLatestToast());
        // The waiter stays hidden because sign-up stopped at the terms check.
        assertEquals(View.GONE, signUp.findViewById(R.id.waiter).getVisibility());
        click(signUp, R.id.termsCB);
        click(signUp, R.id.signUpBtn);
        waitForStarted(signUp, MainActivity.class);
        assertEquals(email, Consts.CURRENT_USER.getEmail());
        assertEquals(1, Consts.CURRENT_USER.getRestrictions());

        RecyclerView list = (RecyclerView) start(SettingsActivity.class).findViewById(R.id.list);
        // The list is measured and laid out by hand at 1080 by 4000 px, because RecyclerView
        // creates row views only during layout, and without it findViewHolderForAdapterPosition
        // would give null.
        list.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(4000, EXACTLY));
        list.layout(0, 0, 1080, 4000);
        View row = list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("Родительский контроль", ((TextView) row.findViewById(R.id.titleText)).getText().toString());
    }
}
