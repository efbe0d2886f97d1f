package uz.ssd.onlinetvmobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import uz.ssd.onlinetvmobile.interfaces.IDialogInteraction;

/**
 * Modal prompt for a password. The answer goes to the Context passed in, which must implement
 * IDialogInteraction. Nothing here dismisses the dialog, so the receiver has to.
 */
public class AskPasswordDialog extends Dialog
        implements
        TextView.OnEditorActionListener,
        View.OnClickListener {
    private Context context;

    private LinearLayout mainContainer;
    private ProgressBar waiter;

    private EditText passwordInput;
    private AppCompatButton okBtn;

    private String infoStr;

    /**
     * Creates a non-cancelable dialog window that uses the default dialog theme.
     *
     * @param context Context in which the dialog should run. Its window manager
     *                and theme are used to present the UI.
     * @param infoStr Info text shown above the password input.
     */
    public AskPasswordDialog(Context context, String infoStr) {
        super(context);
        this.context = context;
        this.infoStr = infoStr;
        // Back and outside taps cannot close it, so the caller must dismiss it.
        this.setCancelable(false);
    }

    /**
     * Creates a dialog window that uses a custom dialog style.
     *
     * @param context     Context in which the dialog should run. Its window manager
     *                    and theme are used to present the UI.
     * @param themeResId A style resource describing the theme to use for the
     *                    window.
     */
    public AskPasswordDialog(Context context, int themeResId) {
        // infoStr stays null with this constructor, so the info text is left empty.
        super(context, themeResId);
        this.context = context;
    }

    /**
     * Creates a dialog window with the given cancel behaviour.
     *
     * @param context             Context in which the dialog should run. Its window manager
     *                            and theme are used to present the UI.
     * @param cancelable          see {@link Dialog#setCancelable(boolean)}
     * @param cancelListener      see {@link Dialog#setOnCancelListener(DialogInterface.OnCancelListener)}
     */
    protected AskPasswordDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because requesting a window feature after content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_ask_password);

        mainContainer = (LinearLayout)findViewById(R.id.mainContainer);
        mainContainer.setVisibility(View.VISIBLE);

        waiter = (ProgressBar)findViewById(R.id.waiter);
        waiter.setVisibility(View.GONE);

        TextView infoText = (TextView)findViewById(R.id.infoText);
        infoText.setText(infoStr);

        passwordInput = (EditText)findViewById(R.id.passwordInput);
        passwordInput.setOnEditorActionListener(this);

        okBtn = (AppCompatButton)findViewById(R.id.okBtn);
        okBtn.setOnClickListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(actionId == EditorInfo.IME_ACTION_DONE)
            okBtn.performClick();
        // Returns true for every action, so the keyboard's default handling is skipped even for
        // actions other than Done.
        return true;
    }

    @Override
    public void onClick(View v) {
            if (v.getId() == R.id.okBtn) {
                // Only an empty field is rejected. Any non-empty text, including spaces only, is
                // sent.
                if (passwordInput.length() <= 0) {
                    Toast.makeText(getContext(), "Введите пароль", Toast.LENGTH_SHORT).show();
                } else {
                    // The form is hidden before the callback and stays hidden until the receiver
                    // calls switchToNormal, for example after a wrong password.
                    switchToWait();

                    Intent answerIntent = new Intent();
                    answerIntent.putExtra("password", passwordInput.getText().toString());
                    // Uses the constructor's context, not getContext(). A context that doesn't
                    // implement IDialogInteraction throws ClassCastException here.
                    IDialogInteraction iDialog = (IDialogInteraction)context;
                    iDialog.onDialogInteraction(answerIntent);
                }
            }
    }

    /**
     * Callable only after onCreate has run, because the views are looked up there.
     */
    public void switchToWait(){
        mainContainer.setVisibility(View.GONE);
        waiter.setVisibility(View.VISIBLE);
    }

    public void switchToNormal(){
        mainContainer.setVisibility(View.VISIBLE);
        waiter.setVisibility(View.GONE);
    }
}
