/*
 * Drives sign-in with a login and password or through Facebook, and reports the outcome to the
 * caller through setResult. Button taps and the keyboard's Done action go through onClick, which
 * validates the form and calls ServerAPI. Server replies land in onServerResponseSuccess and are
 * dispatched on the intent's "action" extra. Several replies open password dialogs whose answers
 * come back through onDialogInteraction. That method posts the new password and keeps it in
 * newPassword so a later reply can store it. The Facebook path depends on callbackManager, so
 * onActivityResult must forward results to it for onSuccess to run.
 */
package uz.ssd.onlinetvmobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import uz.ssd.onlinetvmobile.dialogs.AskPasswordDialog;
import uz.ssd.onlinetvmobile.dialogs.VerifyUserDialog;
import uz.ssd.onlinetvmobile.server.ServerAPI;
import uz.ssd.onlinetvmobile.utils.Consts;
import uz.ssd.onlinetvmobile.utils.Helper;

public class SignInActivity extends BaseActivity implements TextView.OnEditorActionListener, FacebookCallback<LoginResult> {

    public static final int RC = 991;

    private EditText emailInput;
    private EditText passwordInput;
    private CheckBox rememberMeCB;
    private AppCompatButton signInBtn;
    private LinearLayout mainContainer;
    private ProgressBar waiter;

    /**
     * Kept as a field because action 31 replies read the password typed into it and reset it after
     * a code 508. It is assigned only when an action 29 reply carries code 521.
     */
    private VerifyUserDialog verifyPasswordDialog;

    private CallbackManager callbackManager;
    /**
     * Written in onDialogInteraction just before setPassword is sent, and read by the action 20
     * branch when remember-me is checked.
     */
    private String newPassword; // Храним новый пароль во временном поле

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        initToolbar("Авторизация");

        mainContainer = findViewById(R.id.mainContainer);
        mainContainer.setVisibility(View.VISIBLE);
        waiter = findViewById(R.id.waiter);
        waiter.setVisibility(View.GONE);

        AppCompatImageButton fbBtn = findViewById(R.id.fbBtn);
        fbBtn.setOnClickListener(this);
        emailInput = findViewById(R.id.emailInput);
        emailInput.setOnEditorActionListener(this);
        passwordInput = findViewById(R.id.passwordInput);
        passwordInput.setOnEditorActionListener(this);
        rememberMeCB = findViewById(R.id.rememberMeCB);

        TextView forgetPassLink = findViewById(R.id.forgetPassLink);
        forgetPassLink.setVisibility(View.GONE);
        SpannableString forgetPassText = new SpannableString("Забыли пароль?");
        forgetPassText.setSpan(new UnderlineSpan(), 0, forgetPassText.length(), 0);
        forgetPassLink.setText(forgetPassText);

        signInBtn = findViewById(R.id.signInBtn);
        signInBtn.setOnClickListener(this);

        TextView signUpLink = findViewById(R.id.signUpLink);
        SpannableString signUpText = new SpannableString("Создать учетную запись");
        signUpText.setSpan(new UnderlineSpan(), 0, signUpText.length(), 0);
        signUpLink.setText(signUpText);
        signUpLink.setOnClickListener(this);

        // LoginManager is a shared instance, so registering here makes this activity receive
        // onSuccess, onCancel and onError for logins routed through this callbackManager.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, this);

        // The default result is cancelled, so leaving by Back reports no sign-in. Only the
        // branches that sign the user in switch it to RESULT_OK before finish.
        setResult(RESULT_CANCELED);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Done on either field runs the same validation as tapping the button. Returning true
        // consumes the event; other actions return false and keep their default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            signInBtn.performClick();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.signUpLink) {
            Intent signUpIntent = new Intent(this, SignUpActivity.class);
            startActivity(signUpIntent);
        } else if (view.getId() == R.id.signInBtn) {
            // The login is checked before the password, so when both are empty only the login
            // toast appears and nothing is sent.
            if (emailInput.length() <= 0) {
                Toast.makeText(this, "Введите логин или e-mail", Toast.LENGTH_SHORT).show();
            } else if (passwordInput.length() <= 0) {
                Toast.makeText(this, "Введите пароль", Toast.LENGTH_SHORT).show();
            } else {
                new ServerAPI().login(this, emailInput.getText().toString(), passwordInput.getText().toString());
            }
        } else if (view.getId() == R.id.fbBtn) {
            // The result comes back through onActivityResult, which must hand it to
            // callbackManager before onSuccess can run.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_friends"));
        }
    }

    @Override
    protected void onServerResponseFailed(String error) {
        super.onServerResponseFailed(error);
        // Brings the form back because the Facebook path hid it with switchToWait. Calling it when
        // the form is already visible changes nothing.
        switchToNormal();
    }

    @Override
    protected void onServerResponseSuccess(Intent intent) {
        // The -1 default means a reply without an "action" extra matches no branch and is ignored.
        int action = intent.getIntExtra("action", -1);
        if (action == 0) {
            try {
                JSONObject jsonObject = new JSONObject(intent.getStringExtra("response_data"));
                // Only a "success" status signs the user in. The remembered credentials come from
                // the typed fields, not from the reply.
                if (jsonObject.getString("status").equals("success")) {
                    JSONObject user = jsonObject.getJSONObject("user");
                    Helper.prepareUser(user);
                    if (rememberMeCB.isChecked()) {
                        Helper.setLocalData(this, "userEmail", emailInput.getText().toString());
                        Helper.setLocalData(this, "userPass", passwordInput.getText().toString());
                    }
                    setResult(RESULT_OK);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action == 29) {
            try {
                JSONObject jsonObject = new JSONObject(intent.getStringExtra("response_data"));
                if (jsonObject.getInt("code") == 502) {
                    JSONObject user = jsonObject.getJSONObject("user");
                    Helper.prepareUser(user);
                    // A "password" key that is present but null means the account has none yet.
                    // The dialog's answer then goes through onDialogInteraction to setPassword.
                    if (user.has("password") && user.isNull("password")) {
                        // Пароля нет - просим создать его
                        AskPasswordDialog askPasswordDialog = new AskPasswordDialog(this, "Создайте пароль который Вы будете использовать для авторизации в сервисе (логин:" + Consts.CURRENT_USER.getEmail() + ")");
                        askPasswordDialog.show();
                    } else {
                        Toast.makeText(this, "Вход успешен", Toast.LENGTH_SHORT).show();
                        if (rememberMeCB.isChecked()) {
                            Helper.setLocalData(this, "userEmail", Consts.CURRENT_USER.getEmail());
                            // Unlike the action 0 branch, the stored password is taken from the
                            // server reply and the email from the prepared current user.
                            Helper.setLocalData(this, "userPass", user.getString("password"));
                        }
                        setResult(RESULT_OK);
                        finish();
                    }
                } else if (jsonObject.getInt("code") == 521) { // Просим подтвердить найденного пользователя
                    try {
                        // Both the email and the hash are read from "user_found". The dialog is
                        // kept in a field so the action 31 handler can read its input later.
                        verifyPasswordDialog = new VerifyUserDialog(this, jsonObject.getJSONObject("user_found").getString("email"), jsonObject.getJSONObject("user_found").getString("hash"));
                        verifyPasswordDialog.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (action == 31) {
            try {
                JSONObject jsonObject = new JSONObject(intent.getStringExtra("response_data"));
                // On 502 the password typed into the verify dialog is stored. On 508 the dialog is
                // re-enabled and left open so the user can retry.
                if (jsonObject.getInt("code") == 502) {
                    JSONObject user = jsonObject.getJSONObject("user");
                    Helper.prepareUser(user);
                    if (rememberMeCB.isChecked()) {
                        Helper.setLocalData(this, "userEmail", Consts.CURRENT_USER.getEmail());
                        Helper.setLocalData(this, "userPass", verifyPasswordDialog.getInputValue());
                    }
                    setResult(RESULT_OK);
                    finish();
                } else if (jsonObject.getInt("code") == 508) {
                    verifyPasswordDialog.switchToNormal();
                    Toast.makeText(this, "Вы указали неверный пароль", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action == 32) {
            try {
                JSONObject jsonObject = new JSONObject(intent.getStringExtra("response_data"));
                // Unlike action 29, a 502 here always asks for a new password without checking the
                // user's "password" field.
                if (jsonObject.getInt("code") == 502) {
                    JSONObject user = jsonObject.getJSONObject("user");
                    Helper.prepareUser(user);
                    AskPasswordDialog askPasswordDialog = new AskPasswordDialog(this, "Создайте пароль который Вы будете использовать для авторизации в сервисе (логин: " + Consts.CURRENT_USER.getEmail() + ")");
                    askPasswordDialog.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action == 20) {
            // No response data is parsed in this branch. It relies on Consts.CURRENT_USER having
            // been filled earlier and on newPassword from onDialogInteraction.
            Toast.makeText(this, "Регистрация прошла успешно", Toast.LENGTH_SHORT).show();
            if (rememberMeCB.isChecked()) {
                Helper.setLocalData(this, "userEmail", Consts.CURRENT_USER.getEmail());
                Helper.setLocalData(this, "userPass", newPassword);
            }
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onDialogInteraction(Intent data) {
        super.onDialogInteraction(data);
        // Every dialog interaction is treated as a password submission. The value is saved before
        // the request so the later reply can store it.
        newPassword = data.getStringExtra("password");
        new ServerAPI().setPassword(this, newPassword);
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // Hides the form while the Graph request and fbLogin run. onServerResponseFailed is what
        // brings it back.
        switchToWait();
        Helper.setLocalData(this, "facebookUserID", loginResult.getAccessToken().getUserId());

        // The callback runs once the Graph request completes and forwards the returned profile
        // object unchanged to fbLogin.
        GraphRequest myRequest = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        new ServerAPI().fbLogin(SignInActivity.this, object);
                    }
                });

        Bundle parameters = new Bundle();
        // The "fields" parameter limits the /me reply to these profile keys.
        parameters.putString("fields", "id, name, first_name, last_name, email, age_range, gender, timezone, updated_time");

        myRequest.setParameters(parameters);
        myRequest.executeAsync();
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(FacebookException error) {

    }

    /**
     * switchToWait and switchToNormal always set the two views to opposite visibility, so only one
     * of them is shown.
     */
    public void switchToWait() {
        mainContainer.setVisibility(View.GONE);
        waiter.setVisibility(View.VISIBLE);
    }

    public void switchToNormal() {
        mainContainer.setVisibility(View.VISIBLE);
        waiter.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding is what lets the LoginManager flow started in onClick reach onSuccess,
        // onCancel or onError.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
