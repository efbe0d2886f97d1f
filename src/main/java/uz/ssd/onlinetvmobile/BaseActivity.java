package uz.ssd.onlinetvmobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

import uz.ssd.onlinetvmobile.interfaces.IDialogInteraction;
import uz.ssd.onlinetvmobile.server.ServerAPI;
import uz.ssd.onlinetvmobile.utils.Consts;
import uz.ssd.onlinetvmobile.utils.Helper;

/**
 * Base of every screen: toolbar and main menu, sign-in on demand, and the server answers that a
 * screen does not handle itself.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener, IDialogInteraction {

    protected Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTracker = ((OnlineTvApplication) getApplication()).getDefaultTracker();
    }

    /**
     * The layout's Toolbar becomes the action bar, with the title and a back arrow that closes the
     * screen.
     */
    protected void initToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The app's main navigation, from the layout_main_menu row that the layout includes. The
     * buttons are handled in onClick.
     */
    protected void initMainMenu() {
        findViewById(R.id.menuHomeBtn).setOnClickListener(this);
        findViewById(R.id.menuSearchBtn).setOnClickListener(this);
        findViewById(R.id.menuCollectionsBtn).setOnClickListener(this);
        findViewById(R.id.menuFavoritesBtn).setOnClickListener(this);
        findViewById(R.id.menuSettingsBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Class<?> screen;
        switch (v.getId()) {
            case R.id.menuHomeBtn:
                screen = MainActivity.class;
                break;
            case R.id.menuSearchBtn:
                screen = SearchActivity.class;
                break;
            case R.id.menuCollectionsBtn:
                screen = CollectionsActivity.class;
                break;
            case R.id.menuFavoritesBtn:
                screen = FavoriteActivity.class;
                break;
            case R.id.menuSettingsBtn:
                screen = SettingsActivity.class;
                break;
            default:
                return;
        }
        // A screen already in the back stack is closed with the screens above it and opened anew,
        // so that it loads its data again.
        Intent intent = new Intent(this, screen);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Opens the sign-in screen; onAuthorizedSuccess runs when it comes back signed in.
     */
    protected void askToAuthorize() {
        startActivityForResult(new Intent(this, SignInActivity.class), SignInActivity.RC);
    }

    protected void onAuthorizedSuccess() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SignInActivity.RC && resultCode == RESULT_OK) {
            onAuthorizedSuccess();
        }
    }

    /**
     * ServerAPI's entry point: an answer with an "error" text failed.
     */
    public void onServerResponse(Intent data) {
        if (data.hasExtra("error")) {
            onServerResponseFailed(data.getStringExtra("error"));
        } else {
            onServerResponseSuccess(data);
        }
    }

    /**
     * Answers that no screen handles: the logout (13) signs the user out and returns to the
     * dashboard; any other answer's message is shown, and a bought subscription (23) closes the
     * screen.
     */
    protected void onServerResponseSuccess(Intent data) {
        int action = data.getIntExtra("action", -1);
        if (action == 13) {
            signOut();
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainIntent);
            return;
        }
        try {
            JSONObject response = new JSONObject(data.getStringExtra("response_data"));
            if (response.has("message")) {
                Toast.makeText(this, response.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // Arrays and other answers carry no message.
        }
        if (action == 23) {
            finish();
        }
    }

    /**
     * Shows the error. A request that needed a signed-in user and had none or a stale token, or
     * remembered credentials that no longer work, sign the user out and open the sign-in screen.
     */
    protected void onServerResponseFailed(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        if (ServerAPI.NOT_AUTHORIZED.equals(error)) {
            signOut();
            askToAuthorize();
        }
    }

    @Override
    public void onDialogInteraction(Intent data) {
    }

    private void signOut() {
        Consts.CURRENT_USER = null;
        Helper.setLocalData(this, "userEmail", null);
        Helper.setLocalData(this, "userPass", null);
    }
}
