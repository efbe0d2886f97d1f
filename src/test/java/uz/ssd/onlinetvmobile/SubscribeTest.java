/*
 * Goes through subscribing against the server's billing. openTariffs opens SubscribeActivity and
 * waits for its tariff list, then a row is tapped. Either the balance pays at once, or
 * PaymentMethodsActivity is requested with the amount. Paying by card or phone goes through a
 * details dialog and then the SMS code dialog in enterSmsCode, where Billing, in the server's
 * backend package, is told whether the payment is paid. Results are handed back by hand with
 * receiveResult, and a fresh sign-in reads the subscription state back from the server.
 */
package uz.ssd.onlinetvmobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Billing;
import uz.ssd.onlinetvmobile.dialogs.EnterSmsCodeDialog;
import uz.ssd.onlinetvmobile.utils.Consts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Subscription tariffs, payment from the balance or by card/phone with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeTest extends AppTestSupport {

    /** The balance pays a covered period; a period it does not cover opens payment (101) with the shortfall. */
    @Test
    public void balancePaysOrOpensPayment() {
        // vip's balance is shown only on these screens, so taking from it disturbs no other test.
        signIn("vip@example.com", "vip123");
        SubscribeActivity subscribe = openTariffs("У Вас на счету: 50 000 сум");
        RecyclerView list = (RecyclerView) subscribe.findViewById(R.id.list);
        // Row 4 holds a tariff title and row 3 a period of 12 months.
        assertEquals("Тариф: Премиум", rowText(list, 4, R.id.titleText));
        assertEquals("12 месяцев", rowText(list, 3, R.id.titleText));
        // Row 1 costs no more than the 50 000 balance, so it is paid from the balance and the
        // screen finishes.
        row(list, 1).performClick();
        waitFor("the subscription", subscribe::isFinishing);
        assertEquals("Подписка оформлена", ShadowToast.getTextOfLatestToast());

        // The balance fell from 50 000 to 35 000, so row 1 cost 15 000.
        SubscribeActivity again = openTariffs("У Вас на счету: 35 000 сум");
        row((RecyclerView) again.findViewById(R.id.list), 2).performClick();
        ShadowActivity.IntentForResult request = waitForStartedForResult(again, PaymentMethodsActivity.class);
        // Row 2 costs 40 000, more than the 35 000 left, so payment is requested for that amount.
        assertEquals(40000, request.intent.getIntExtra("selectedAmount", 0));
        PaymentMethodsActivity payment = start(PaymentMethodsActivity.class, request.intent);
        // The shortfall is 40 000 minus 35 000, which is 5 000 сум.
        assertTrue(text(payment, R.id.infoText).contains("не хватает 5 000 сум"));
    }

    /** A card payment the provider marks paid subscribes, closes both screens and opens paid films. */
    @Test
    public void paidCardPaymentSubscribes() {
        signUpFresh("card123", -1);
        // Passing null skips the balance check, since a new account shows no balance line.
        SubscribeActivity subscribe = openTariffs(null);
        assertEquals(View.GONE, subscribe.findViewById(R.id.balanceInfo).getVisibility());
        row((RecyclerView) subscribe.findViewById(R.id.list), 1).performClick();
        ShadowActivity.IntentForResult request = waitForStartedForResult(subscribe, PaymentMethodsActivity.class);
        PaymentMethodsActivity payment = start(PaymentMethodsActivity.class, request.intent);
        click(payment, R.id.cardBtn);
        Dialog card = ShadowDialog.getLatestDialog();
        ((EditText) card.findViewById(R.id.phoneInput)).setText("998901234567");
        ((EditText) card.findViewById(R.id.cardNumberInput)).setText("8600123456789012");
        ((EditText) card.findViewById(R.id.cardDateInput)).setText("1229");
        // OK sends the phone, card number and expiry typed above.
        card.findViewById(R.id.okBtn).performClick();
        // Passing true marks the payment paid before the SMS code is entered.
        enterSmsCode(true);
        waitFor("the subscription", payment::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        // The payment screen's RESULT_OK is handed to the tariffs screen, which finishes on it.
        shadowOf(subscribe).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(payment).getResultIntent());
        assertTrue(subscribe.isFinishing());

        Intent details = new Intent(RuntimeEnvironment.getApplication(), MediaDetailsActivity.class).putExtra("mid", 1);
        MediaDetailsActivity film = start(MediaDetailsActivity.class, details);
        waitFor("the film's details", () -> film.findViewById(R.id.mainScroll).getVisibility() == View.VISIBLE);
        click(film, R.id.watchBtn);
        // Film 1 now gives a player URL ending in /video/101.mp4, so the new subscription lets it
        // play.
        assertTrue(waitForStarted(film, VideoActivity.class).getStringExtra("url").endsWith("/video/101.mp4"));
    }

    /** An unpaid phone payment keeps the user on the payment screen with a message, unsubscribed. */
    @Test
    public void unpaidPhonePaymentKeepsSubscriptionOff() {
        String email = signUpFresh("phone123", -1);
        SubscribeActivity subscribe = openTariffs(null);
        row((RecyclerView) subscribe.findViewById(R.id.list), 5).performClick();
        ShadowActivity.IntentForResult request = waitForStartedForResult(subscribe, PaymentMethodsActivity.class);
        PaymentMethodsActivity payment = start(PaymentMethodsActivity.class, request.intent);
        click(payment, R.id.phoneBtn);
        Dialog phone = ShadowDialog.getLatestDialog();
        ((EditText) phone.findViewById(R.id.phoneInput)).setText("998901234");
        // A nine-digit number is refused with a toast, and the dialog stays open for the second
        // try with twelve digits.
        phone.findViewById(R.id.okBtn).performClick();
        assertEquals("Введите номер телефона", ShadowToast.getTextOfLatestToast());
        ((EditText) phone.findViewById(R.id.phoneInput)).setText("998901234567");
        phone.findViewById(R.id.okBtn).performClick();
        enterSmsCode(false);
        waitFor("the unpaid answer", () -> "Платёж не подтверждён".equals(ShadowToast.getTextOfLatestToast()));
        // The info text begins with the same message.
        assertTrue(text(payment, R.id.infoText).startsWith("Платёж не подтверждён. "));
        assertFalse(payment.isFinishing());
        // No result was set, so the code stays at Activity's default, RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
        // Signing in again reads the account from the server, where isSubscription is the string
        // "false".
        signIn(email, "phone123");
        assertEquals("false", Consts.CURRENT_USER.getIsSubscription());
    }

    /** Waits for the SMS dialog, has the provider mark the payment paid or not, enters a code. */
    private static void enterSmsCode(boolean paid) {
        // This polls until the latest dialog is the SMS one, because it opens only after the
        // payment request is answered.
        waitFor("the SMS code dialog", () -> ShadowDialog.getLatestDialog() instanceof EnterSmsCodeDialog);
        if (paid) {
            // lastPaymentId is the payment the previous dialog created, and it is marked paid
            // before the code is sent.
            Billing.markPaid(Billing.lastPaymentId());
        }
        Dialog sms = ShadowDialog.getLatestDialog();
        ((EditText) sms.findViewById(R.id.smsCodeInput)).setText("123456");
        sms.findViewById(R.id.okBtn).performClick();
    }

    private static SubscribeActivity openTariffs(String balance) {
        SubscribeActivity subscribe = start(SubscribeActivity.class);
        RecyclerView list = (RecyclerView) subscribe.findViewById(R.id.list);
        // The adapter is set only once the tariffs have arrived.
        waitFor("the tariffs", () -> list.getAdapter() != null);
        if (balance != null) {
            assertEquals(balance, text(subscribe, R.id.balanceInfo));
        }
        return subscribe;
    }
}
