package uz.ssd.onlinetvmobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import uz.ssd.onlinetvmobile.dialogs.EnterCardDataDialog;
import uz.ssd.onlinetvmobile.dialogs.EnterPhoneDialog;
import uz.ssd.onlinetvmobile.dialogs.EnterSmsCodeDialog;
import uz.ssd.onlinetvmobile.server.ServerAPI;
import uz.ssd.onlinetvmobile.utils.Helper;

/**
 * Pays the amount the balance lacks for the chosen tariff, by card or from the phone account, and
 * then confirms the subscription. Opened by SubscribeActivity with request code 101; RESULT_OK
 * closes that screen too.
 */
public class PaymentMethodsActivity extends BaseActivity {

    private TextView infoText;
    private AppCompatButton cardBtn;
    private AppCompatButton phoneBtn;
    private ProgressBar waiter;

    private int selectedTariffID;
    private int selectedPeriodID;
    private int selectedAmount;
    private int balance;
    /**
     * The part of the price the balance does not cover; this is what gets paid.
     */
    private int missingAmount;

    /**
     * Id the server gave the payment (35/36), needed to confirm it and the subscription.
     */
    private String paymentID;

    // References to the open dialogs, kept to dismiss them or bring them back after a failure.
    private EnterCardDataDialog cardDialog;
    private EnterPhoneDialog phoneDialog;
    private EnterSmsCodeDialog smsCodeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_methods);

        initToolbar("Способ оплаты");

        selectedTariffID = getIntent().getIntExtra("selectedTariffID", -1);
        selectedPeriodID = getIntent().getIntExtra("selectedPeriodID", -1);
        selectedAmount = getIntent().getIntExtra("selectedAmount", 0);
        balance = getIntent().getIntExtra("balance", 0);
        missingAmount = selectedAmount - balance;

        infoText = (TextView) findViewById(R.id.infoText);
        infoText.setText(getMissingText());

        cardBtn = (AppCompatButton) findViewById(R.id.cardBtn);
        cardBtn.setOnClickListener(this);

        phoneBtn = (AppCompatButton) findViewById(R.id.phoneBtn);
        phoneBtn.setOnClickListener(this);

        waiter = (ProgressBar) findViewById(R.id.waiter);
        waiter.setVisibility(View.GONE);

        setResult(RESULT_CANCELED);
    }

    private String getMissingText() {
        return "Для оформления подписки на Вашем счету не хватает "
                + Helper.numberToMoney(String.valueOf(missingAmount)) + " сум. Выберите способ оплаты.";
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cardBtn) {
            cardDialog = new EnterCardDataDialog(this, "Оплата " + Helper.numberToMoney(String.valueOf(missingAmount)) + " сум банковской картой");
            cardDialog.show();
        } else if (view.getId() == R.id.phoneBtn) {
            phoneDialog = new EnterPhoneDialog(this, "Оплата " + Helper.numberToMoney(String.valueOf(missingAmount)) + " сум с телефона");
            phoneDialog.show();
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onDialogInteraction(Intent data) {
        super.onDialogInteraction(data);

        // The dialogs are told apart by their extras: the SMS code dialog sends "smsCode", the
        // card dialog "cardNumber" (with "phoneNumber" and "cardDate"), the phone dialog only
        // "phoneNumber". So the card check must come before the phone one.
        if (data.hasExtra("smsCode")) {
            smsCodeDialog.switchToWait();
            new ServerAPI().confirmPayment(this, paymentID, data.getStringExtra("smsCode"));
        } else if (data.hasExtra("cardNumber")) {
            cardDialog.switchToWait();
            new ServerAPI().payByCard(this, data.getStringExtra("phoneNumber"),
                    data.getStringExtra("cardNumber"), data.getStringExtra("cardDate"), missingAmount);
        } else if (data.hasExtra("phoneNumber")) {
            phoneDialog.switchToWait();
            new ServerAPI().payByPhone(this, data.getStringExtra("phoneNumber"), missingAmount);
        }
    }

    @Override
    protected void onServerResponseSuccess(Intent intent) {
        int action = intent.getIntExtra("action", -1);

        if (action == 35 || action == 36) {
            // The payment is created and an SMS code is sent; the dialog that started it is done.
            try {
                JSONObject jsonObject = new JSONObject(intent.getStringExtra("response_data"));
                paymentID = jsonObject.getString("payment_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (action == 35) {
                cardDialog.dismiss();
            } else {
                phoneDialog.dismiss();
            }

            smsCodeDialog = new EnterSmsCodeDialog(this, "Введите код подтверждения, отправленный Вам по СМС");
            smsCodeDialog.show();
        } else if (action == 37) {
            boolean paid = false;
            try {
                JSONObject jsonObject = new JSONObject(intent.getStringExtra("response_data"));
                paid = jsonObject.optBoolean("paid", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            smsCodeDialog.dismiss();

            if (paid) {
                // The paid sum is added to the balance by the server, which then takes the price
                // of the tariff from it.
                waiter.setVisibility(View.VISIBLE);
                new ServerAPI().confirmSubscription(this, selectedTariffID, selectedPeriodID, selectedAmount, paymentID);
            } else {
                // The user stays here and may try to pay again.
                Toast.makeText(this, "Платёж не подтверждён", Toast.LENGTH_SHORT).show();
                infoText.setText("Платёж не подтверждён. " + getMissingText());
            }
        } else if (action == 23) {
            waiter.setVisibility(View.GONE);
            // RESULT_OK makes SubscribeActivity close as well. BaseActivity shows the server's
            // message and finishes this screen.
            setResult(RESULT_OK);
            super.onServerResponseSuccess(intent);
        } else {
            super.onServerResponseSuccess(intent);
        }
    }

    @Override
    protected void onServerResponseFailed(String error) {
        super.onServerResponseFailed(error);
        waiter.setVisibility(View.GONE);

        // The dialog still open is the one whose request failed; it gets its form back so the user
        // can correct the data.
        if (smsCodeDialog != null && smsCodeDialog.isShowing()) {
            smsCodeDialog.switchToNormal();
        } else if (cardDialog != null && cardDialog.isShowing()) {
            cardDialog.switchToNormal();
        } else if (phoneDialog != null && phoneDialog.isShowing()) {
            phoneDialog.switchToNormal();
        }
    }
}
