/*
 * Shows the subscription plans and starts a purchase for the plan the user taps. onCreate requests
 * the tariffs, and the success callback fills a two-level list: a header row for each tariff,
 * followed by one row for each of its periods. A tap reads the tariff, period and price back out
 * of that row. If the stored balance covers the price, the subscription is confirmed at once.
 * Otherwise the payment screen opens, and a successful return from it closes this screen.
 */
package uz.ssd.onlinetvmobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uz.ssd.onlinetvmobile.adapters.recyclerAdapters.ListMenuRecyclerAdapter;
import uz.ssd.onlinetvmobile.interfaces.IAdapterInteraction;
import uz.ssd.onlinetvmobile.objects.ListMenu;
import uz.ssd.onlinetvmobile.objects.TariffPeriod;
import uz.ssd.onlinetvmobile.objects.Tariffs;
import uz.ssd.onlinetvmobile.server.ServerAPI;
import uz.ssd.onlinetvmobile.utils.Helper;

public class SubscribeActivity extends BaseActivity implements IAdapterInteraction {

    private TextView balanceInfo;
    private RecyclerView list;
    /**
     * Account balance from the last tariff response, in the same units as the period amounts. It
     * is compared against the price when a row is tapped.
     */
    private int balance;
    private int selectedTariffID;
    private int selectedPeriodID;
    private int selectedAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subscribe);
        initToolbar("Оформить подписку");

        balanceInfo = (TextView) findViewById(R.id.balanceInfo);
        list = (RecyclerView) findViewById(R.id.list);

        list.setHasFixedSize(true);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        new ServerAPI().getTariffs(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 is the request code used when the payment screen is opened in onAdapterInteraction.
        // A successful payment there ends the subscribe flow here as well.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            finish();
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onServerResponseSuccess(Intent intent) {
        switch (intent.getIntExtra("action", -1)) {
            case 34:
                try {
                    JSONObject jsonObject = new JSONObject(intent.getStringExtra("response_data"));
                    // Any status other than "success" leaves the list unchanged; only malformed
                    // JSON is reported as a server error.
                    if (jsonObject.getString("status").equals("success")) {
                        JSONArray tariffs = jsonObject.getJSONObject("response").getJSONArray("tariffs");
                        balance = jsonObject.getJSONObject("response").getInt("balance");
                        // A zero balance hides the label rather than showing a zero amount.
                        if (balance == 0) {
                            balanceInfo.setVisibility(View.GONE);
                        }else{
                            balanceInfo.setText("У Вас на счету: " + Helper.numberToMoney(String.valueOf(balance)) + " сум");
                            balanceInfo.setVisibility(View.VISIBLE);
                        }

                        ArrayList<Tariffs> tariffsArrayList = Helper.parseTariffs(tariffs);
                        ArrayList<ListMenu> menuArrayList = new ArrayList<>();
                        for (int i = 0; i < tariffsArrayList.size(); i++) {
                            // Header rows carry null data. Each period row carries its tariff id
                            // as a string, and onAdapterInteraction relies on that.
                            menuArrayList.add(new ListMenu(tariffsArrayList.get(i).getId(), "Тариф: " + tariffsArrayList.get(i).getName(), "", ListMenuRecyclerAdapter.TYPE_HEADER, null));
                            for (int j = 0; j < tariffsArrayList.get(i).getPeriods().size(); j++) {
                                int month = ((TariffPeriod) tariffsArrayList.get(i).getPeriods().get(j)).getId();
                                int amount = ((TariffPeriod) tariffsArrayList.get(i).getPeriods().get(j)).getAmount();
                                String monthWord = "месяц";
                                // Picks the Russian plural for the month count: 1 gives "месяц", 3
                                // gives "месяца" and 6 gives "месяцев".
                                if (month > 1 && month < 5) monthWord = "месяца";
                                if (month >= 5) monthWord = "месяцев";

                                menuArrayList.add(new ListMenu(month, month + " " + monthWord, Helper.numberToMoney(String.valueOf(amount)) + " сум", ListMenuRecyclerAdapter.TYPE_SIMPLE, String.valueOf(tariffsArrayList.get(i).getId())));
                            }
                        }
                        list.setAdapter(new ListMenuRecyclerAdapter(this, menuArrayList, this));
                    }
                } catch (JSONException e) {
                    onServerResponseFailed(ServerAPI.SERVER_ERROR);
                }
                break;
            default:
                super.onServerResponseSuccess(intent);
                break;
        }
    }

    @Override
    public void onAdapterInteraction(Intent data) {
        ListMenu selectedItem = ((ListMenuRecyclerAdapter) list.getAdapter()).getItem(data.getIntExtra("position", 0));
        // The price is not kept separately. It is parsed back from the formatted subtitle by
        // stripping spaces and the currency word, so "15 000 сум" becomes 15000.
        selectedTariffID = Integer.parseInt(selectedItem.getData());
        selectedPeriodID = selectedItem.getId();
        selectedAmount = Integer.parseInt(selectedItem.getSubTitle().replaceAll(" ", "").replaceAll("сум", ""));
        // Paying from the existing balance needs no payment screen; the amount is passed directly
        // to the confirmation call.
        if (balance >= selectedAmount) {
            new ServerAPI().confirmSubscription(this, selectedTariffID, selectedPeriodID, selectedAmount, null);
        }else{
            Intent payIntent = new Intent(this, PaymentMethodsActivity.class);
            payIntent.putExtra("selectedTariffID", selectedTariffID);
            payIntent.putExtra("selectedPeriodID", selectedPeriodID);
            payIntent.putExtra("selectedAmount", selectedAmount);
            payIntent.putExtra("balance", balance);

            startActivityForResult(payIntent, 101);
        }
    }

    @Override
    protected void onAuthorizedSuccess() {
        super.onAuthorizedSuccess();
        // Reloads the tariffs after authorization so the balance and list reflect the signed-in
        // account.
        new ServerAPI().getTariffs(this);
    }
}
