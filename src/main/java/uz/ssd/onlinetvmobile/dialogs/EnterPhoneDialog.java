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
 * Single phone-number prompt using the same mask as EnterCardDataDialog. The result goes to the
 * Context, which must implement IDialogInteraction.
 */
public class EnterPhoneDialog extends Dialog
        implements
        TextView.OnEditorActionListener,
        View.OnClickListener,
        ITextWatcher {

    private Context context;

    private LinearLayout mainContainer;
    private ProgressBar waiter;

    private MaskedWatcher phoneInputWatcher;

    private EditText phoneInput;
    private AppCompatButton okBtn;

    private String infoStr;

    /**
     * Creates a cancelable dialog window that uses the default dialog theme.
     *
     * @param context Context in which the dialog should run. Its window manager
     *                and theme are used to present the UI.
     * @param infoStr Info text shown above the phone input.
     */
    public EnterPhoneDialog(Context context, String infoStr) {
        super(context);
        this.context = context;
        this.infoStr = infoStr;
        // Back or an outside tap closes it.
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
    public EnterPhoneDialog(Context context, int themeResId) {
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
    protected EnterPhoneDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_enter_phone);

        mainContainer = (LinearLayout) findViewById(R.id.mainContainer);
        mainContainer.setVisibility(View.VISIBLE);

        waiter = (ProgressBar) findViewById(R.id.waiter);
        waiter.setVisibility(View.GONE);

        TextView infoText = (TextView) findViewById(R.id.infoText);
        infoText.setText(infoStr);

        // The watcher is attached as soon as the input is found, so the mask applies from the
        // first keystroke.
        phoneInputWatcher = new MaskedWatcher("### ## ### ## ##", this);

        phoneInput = (EditText) findViewById(R.id.phoneInput);
        // Done on the keyboard acts like the OK button.
        phoneInput.setOnEditorActionListener(this);
        phoneInput.addTextChangedListener(phoneInputWatcher);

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
            // The length counts the spaces the mask inserts: the mask "### ## ### ## ##" is full at 16.
            if(phoneInput.length() < 16){
                Toast.makeText(getContext(), "Введите номер телефона", Toast.LENGTH_SHORT).show();
            } else {
                // Does not switch to the spinner; the receiver decides.
                Intent answerIntent = new Intent();
                // Spaces are stripped and no prefix is added, unlike the card dialog. "123 45 678
                // 90 12" is sent as "123456789012".
                answerIntent.putExtra("phoneNumber", phoneInput.getText().toString().replaceAll(" ", ""));
                IDialogInteraction iDialog = (IDialogInteraction)context;
                iDialog.onDialogInteraction(answerIntent);
            }
        }
    }

    /**
     * Valid only after onCreate has looked up the views.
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
     * Size changes are ignored.
     */
    @Override
    public void onTextSizeChanged(MaskedWatcher maskedWatcher, int fullLen) {

    }
}
