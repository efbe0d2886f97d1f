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
import uz.ssd.onlinetvmobile.interfaces.ITextWatcher;
import uz.ssd.onlinetvmobile.utils.MaskedWatcher;

/**
 * Prompt for an SMS code. It implements ITextWatcher, but no MaskedWatcher is created here, so
 * nothing in this dialog calls onTextSizeChanged.
 */
public class EnterSmsCodeDialog extends Dialog
        implements
        TextView.OnEditorActionListener,
        View.OnClickListener,
        ITextWatcher {
    private Context context;

    private LinearLayout mainContainer;
    private ProgressBar waiter;

    private EditText smsCodeInput;
    private AppCompatButton okBtn;

    private String infoStr;

    /**
     * Creates a cancelable dialog window that uses the default dialog theme.
     *
     * @param context Context in which the dialog should run. Its window manager
     *                and theme are used to present the UI.
     * @param infoStr Info text shown above the code input.
     */
    public EnterSmsCodeDialog(Context context, String infoStr) {
        super(context);
        this.context = context;
        this.infoStr = infoStr;
        // Cancelable, so Back or an outside tap closes it.
        this.setCancelable(true);
    }

    /**
     * Creates a dialog window that uses a custom dialog style.
     *
     * @param context     Context in which the dialog should run. Its window manager
     *                    and theme are used to present the UI.
     * @param themeResId A style resource describing the theme to use for the
     *                    window.
     */
    public EnterSmsCodeDialog(Context context, int themeResId) {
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
    protected EnterSmsCodeDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_enter_sms_code);

        mainContainer = (LinearLayout) findViewById(R.id.mainContainer);
        mainContainer.setVisibility(View.VISIBLE);

        waiter = (ProgressBar) findViewById(R.id.waiter);
        waiter.setVisibility(View.GONE);

        TextView infoText = (TextView) findViewById(R.id.infoText);
        infoText.setText(infoStr);

        smsCodeInput = (EditText) findViewById(R.id.smsCodeInput);
        // Done on the keyboard acts like the OK button.
        smsCodeInput.setOnEditorActionListener(this);

        okBtn = (AppCompatButton) findViewById(R.id.okBtn);
        okBtn.setOnClickListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE)
            okBtn.performClick();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.okBtn) {
            // Empty and too-short input get separate messages. There is no upper bound, so
            // anything of 6 or more characters passes.
            if (smsCodeInput.length() == 0) {
                Toast.makeText(getContext(), "Введите СМС-код", Toast.LENGTH_LONG).show();
            } else if (smsCodeInput.length() < 6) {
                Toast.makeText(getContext(), "СМС-код должен содержать 6 символов", Toast.LENGTH_LONG).show();
            } else {
                // The spinner is not shown on submit; the receiver calls switchToWait if needed.
                Intent answerIntent = new Intent();
                // Spaces are removed only here, after the length check, so that check counts them.
                answerIntent.putExtra("smsCode", smsCodeInput.getText().toString().replaceAll(" ", ""));
                // Casts the constructor's context. One that doesn't implement IDialogInteraction
                // throws ClassCastException.
                IDialogInteraction iDialog = (IDialogInteraction)context;
                iDialog.onDialogInteraction(answerIntent);
            }
        }
    }

    /**
     * Valid only after onCreate; the views are null before that.
     */
    public void switchToWait() {
        mainContainer.setVisibility(View.GONE);
        waiter.setVisibility(View.VISIBLE);
    }

    public void switchToNormal() {
        mainContainer.setVisibility(View.VISIBLE);
        waiter.setVisibility(View.GONE);
    }

    /**
     * Nothing in this dialog reacts to size changes.
     */
    @Override
    public void onTextSizeChanged(MaskedWatcher maskedWatcher, int fullLen) {

    }
}
