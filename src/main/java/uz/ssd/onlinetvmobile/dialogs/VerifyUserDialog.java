/*
 * Shows a form for a user known by the email and hash given to it. The user can type a password,
 * which is sent with the email to ServerAPI.verifyFBUser, or choose to register, which sends the
 * hash to ServerAPI.setNewFBUser. Either path calls switchToWait, which hides the form behind a
 * progress bar. Nothing here brings the form back; that happens only through the public
 * switchToNormal.
 */
package uz.ssd.onlinetvmobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import uz.ssd.onlinetvmobile.R;
import uz.ssd.onlinetvmobile.server.ServerAPI;

public class VerifyUserDialog extends Dialog
        implements
        TextView.OnEditorActionListener,
        View.OnClickListener {

    private Context context;

    private LinearLayout mainContainer;
    private ProgressBar waiter;

    private EditText passwordInput;
    private AppCompatButton enterPasswordBtn;
    private AppCompatButton regNewUserBtn;

    private String email;
    private String hash;

    /**
     * Not cancelable, so Back and outside touches do not dismiss it. The email and hash are kept
     * for the two server calls in onClick.
     */
    public VerifyUserDialog(Context context, String email, String hash) {
        super(context);
        this.context = context;
        this.email = email;
        this.hash = hash;
        this.setCancelable(false);
    }

    /**
     * This constructor and the protected one leave email and hash null, and onClick passes them to
     * the server as they are.
     */
    public VerifyUserDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    protected VerifyUserDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_verify_user_dialog);

        // The form starts visible and the progress bar hidden. switchToWait and switchToNormal
        // swap these two.
        mainContainer = (LinearLayout)findViewById(R.id.mainContainer);
        mainContainer.setVisibility(View.VISIBLE);

        waiter = (ProgressBar)findViewById(R.id.waiter);
        waiter.setVisibility(View.GONE);

        passwordInput = (EditText)findViewById(R.id.passwordInput);
        passwordInput.setOnEditorActionListener(this);

        enterPasswordBtn = (AppCompatButton)findViewById(R.id.enterPasswordBtn);
        enterPasswordBtn.setOnClickListener(this);

        regNewUserBtn = (AppCompatButton)findViewById(R.id.regNewUserBtn);
        regNewUserBtn.setOnClickListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done on the keyboard runs the same check as tapping the password button. Every action
        // returns true, so the event is always consumed.
        if(actionId == EditorInfo.IME_ACTION_DONE)
            enterPasswordBtn.performClick();
        return true;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.enterPasswordBtn){
            // An empty password only shows a toast, and no request is sent.
            if(passwordInput.length() == 0){
                Toast.makeText(getContext(), "Введите пароль", Toast.LENGTH_SHORT).show();
            } else {
                // The form is hidden first, so its buttons cannot be tapped again until
                // switchToNormal runs.
                switchToWait();
                new ServerAPI().verifyFBUser(context, email, passwordInput.getText().toString());
            }
        } else if(v.getId() == R.id.regNewUserBtn){
            // Registration reads no input and sends only the stored hash.
            switchToWait();
            new ServerAPI().setNewFBUser(context, hash);
        }
    }

    public String getInputValue(){
        return passwordInput.getText().toString();
    }

    public void switchToWait(){
        mainContainer.setVisibility(View.GONE);
        waiter.setVisibility(View.VISIBLE);
    }

    public void switchToNormal(){
        mainContainer.setVisibility(View.VISIBLE);
        waiter.setVisibility(View.GONE);
    }
}
