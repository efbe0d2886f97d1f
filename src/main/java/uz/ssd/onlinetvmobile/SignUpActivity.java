/*
 * Collects an email, a password and an optional child age, checks them locally and submits a
 * sign-up through ServerAPI. The parental-control checkbox enables the age spinner and decides
 * whether an age is sent at all. A reply with action 1 and a "success" status fills the current
 * user through Helper.prepareUser and restarts at MainActivity in a fresh task. Any failure goes
 * through onServerResponseFailed, which hides the progress bar shown on submit.
 */
package uz.ssd.onlinetvmobile;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uz.ssd.onlinetvmobile.database.ContentRegionsDB;
import uz.ssd.onlinetvmobile.database.CountryDB;
import uz.ssd.onlinetvmobile.database.GenresDB;
import uz.ssd.onlinetvmobile.server.ServerAPI;
import uz.ssd.onlinetvmobile.utils.Helper;

public class SignUpActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private EditText emailInput;
    private EditText passwordInput;
    private CheckBox parentControlCB;
    private Spinner childAgeSpinner;
    private CheckBox termsCB;
    private TextView termsLink;
    private AppCompatButton signUpBtn;
    private ProgressBar waiter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        initToolbar("Регистрация");

        waiter = findViewById(R.id.waiter);
        waiter.setVisibility(View.GONE);

        signUpBtn = findViewById(R.id.signUpBtn);
        signUpBtn.setOnClickListener(this);
        emailInput = findViewById(R.id.emailInput);
        passwordInput = findViewById(R.id.passwordInput);
        parentControlCB = findViewById(R.id.parentControlCB);
        parentControlCB.setOnCheckedChangeListener(this);
        termsCB = findViewById(R.id.termsCB);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.childAges, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        childAgeSpinner = findViewById(R.id.childAgeSpinner);
        childAgeSpinner.setAdapter(adapter);
        // The spinner starts disabled to match the unchecked parental-control box.
        // onCheckedChanged then keeps the two in step.
        childAgeSpinner.setEnabled(false);

        termsLink = findViewById(R.id.termsLink);
        SpannableString termsText = new SpannableString("соглашения");
        termsText.setSpan(new UnderlineSpan(), 0, termsText.length(), 0);
        termsLink.setText(termsText);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        childAgeSpinner.setEnabled(b);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.signUpBtn) {
            // Checks run in order: email, then password, then terms. The first one that fails
            // shows its toast, and nothing is sent.
            if (emailInput.getText().length() == 0) {
                Toast.makeText(this, "Введите E-mail", Toast.LENGTH_SHORT).show();

            } else if (passwordInput.getText().length() == 0) {
                Toast.makeText(this, "Введите пароль", Toast.LENGTH_SHORT).show();

            } else if (!termsCB.isChecked()) {
                Toast.makeText(this, "Необходимо согласиться с условиями соглашения", Toast.LENGTH_SHORT).show();

            } else {
                // -1 is sent when parental control is off.
                int age = -1;
                if (parentControlCB.isChecked()) {
                    // Элемент списка возрастов имеет вид "от-до", берём нижнюю границу
                    String arr[] = childAgeSpinner.getSelectedItem().toString().split("-");
                    // For example, an item "6-12" splits into ["6","12"] and gives age 6. An item
                    // with no dash is parsed whole, and a non-numeric part throws
                    // NumberFormatException.
                    age = Integer.parseInt(arr[0]);
                }
                new ServerAPI()
                        .signUp(this, emailInput.getText().toString(),
                                passwordInput.getText().toString(), -1, -1L, age, null);
                waiter.setVisibility(View.VISIBLE);
            }
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected void onServerResponseSuccess(Intent intent) {
        if (intent.getIntExtra("action", -1) == 1) {
            try {
                JSONObject jsonObject = new JSONObject(intent.getStringExtra("response_data"));
                if (jsonObject.getString("status").equals("success")) {
                    JSONObject user = jsonObject.getJSONObject("reg_data").getJSONObject("user");
                    Helper.prepareUser(user);

                    Intent mainIntent = new Intent(this, MainActivity.class);
                    // CLEAR_TASK together with NEW_TASK empties the existing task, so MainActivity
                    // becomes its root and Back cannot return to the sign-up screen.
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mainIntent);
                } else {
                    // A non-success reply shows the server's "message" or falls back to
                    // SERVER_ERROR. Going through onServerResponseFailed also hides the progress
                    // bar.
                    onServerResponseFailed(jsonObject.optString("message", ServerAPI.SERVER_ERROR));
                }
            } catch (JSONException e) {
                // A malformed reply is reported the same way as a server error, so the progress
                // bar is hidden here as well.
                onServerResponseFailed(ServerAPI.SERVER_ERROR);
            }
        } else {
            // Replies with any other action are left to the base class.
            super.onServerResponseSuccess(intent);
        }

    }

    @Override
    protected void onServerResponseFailed(String error) {
        // Hides the progress bar before delegating, so every failure path, including the ones
        // triggered from onServerResponseSuccess, restores the screen.
        waiter.setVisibility(View.GONE);
        super.onServerResponseFailed(error);
    }

    /**
     * Writes the first array passed to execute into the country table on a background thread,
     * using the application context rather than the activity.
     */
    private class CountriesTask extends AsyncTask<JSONArray, Void, Void> {

        @Override
        protected Void doInBackground(JSONArray... jsonArrays) {
            new CountryDB(getApplicationContext()).addCountries(jsonArrays[0]);
            return null;
        }
    }

    /**
     * Same pattern as CountriesTask, writing into the genres table; only jsonArrays[0] is used.
     */
    private class GenresTask extends AsyncTask<JSONArray, Void, Void> {

        @Override
        protected Void doInBackground(JSONArray... jsonArrays) {
            new GenresDB(getApplicationContext()).addGenres(jsonArrays[0]);
            return null;
        }
    }

    /**
     * Same pattern again, storing regions through ContentRegionsDB; any further arrays passed to
     * execute are ignored.
     */
    private class RegionsTask extends AsyncTask<JSONArray, Void, Void> {

        @Override
        protected Void doInBackground(JSONArray... jsonArrays) {
            new ContentRegionsDB(getApplicationContext()).addRegions(jsonArrays[0]);
            return null;
        }
    }
}
