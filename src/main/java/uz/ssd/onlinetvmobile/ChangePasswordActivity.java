package uz.ssd.onlinetvmobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import uz.ssd.onlinetvmobile.server.ServerAPI;
import uz.ssd.onlinetvmobile.utils.Helper;

/**
 * Changes the account password. The server checks the current one and answers 403 when it is
 * wrong; BaseActivity shows that message and the screen stays open.
 */
public class ChangePasswordActivity extends BaseActivity implements TextView.OnEditorActionListener {

    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private AppCompatButton saveBtn;
    private ProgressBar waiter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        initToolbar("Сменить пароль");

        waiter = (ProgressBar) findViewById(R.id.waiter);
        waiter.setVisibility(View.GONE);

        oldPasswordInput = (EditText) findViewById(R.id.oldPasswordInput);
        newPasswordInput = (EditText) findViewById(R.id.newPasswordInput);
        // Done on the keyboard in the last field acts like the save button.
        newPasswordInput.setOnEditorActionListener(this);

        saveBtn = (AppCompatButton) findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(this);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            saveBtn.performClick();
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.saveBtn) {
            if (oldPasswordInput.length() <= 0) {
                Toast.makeText(this, "Введите текущий пароль", Toast.LENGTH_SHORT).show();
            } else if (newPasswordInput.length() <= 0) {
                Toast.makeText(this, "Введите новый пароль", Toast.LENGTH_SHORT).show();
            } else {
                waiter.setVisibility(View.VISIBLE);
                new ServerAPI().changePassword(this, oldPasswordInput.getText().toString(), newPasswordInput.getText().toString());
            }
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected void onServerResponseSuccess(Intent intent) {
        if (intent.getIntExtra("action", -1) == 21) {
            waiter.setVisibility(View.GONE);

            // A remembered password would no longer let the start-up login in, so it is replaced
            // with the new one. Nothing is stored if the user did not ask to be remembered.
            if (Helper.getLocalData(this, "userPass") != null)
                Helper.setLocalData(this, "userPass", newPasswordInput.getText().toString());

            Toast.makeText(this, "Пароль успешно изменён", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            super.onServerResponseSuccess(intent);
        }
    }

    @Override
    protected void onServerResponseFailed(String error) {
        // BaseActivity shows the message, for example a wrong current password; the screen stays
        // so the user can correct it.
        super.onServerResponseFailed(error);
        waiter.setVisibility(View.GONE);
    }
}
