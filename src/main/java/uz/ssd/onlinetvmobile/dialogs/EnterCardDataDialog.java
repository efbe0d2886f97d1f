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
 * Collects a phone number, card number and card expiry, each formatted by a MaskedWatcher. The
 * values are handed to the Context as an IDialogInteraction.
 */
public class EnterCardDataDialog extends Dialog
        implements
        TextView.OnEditorActionListener,
        View.OnClickListener,
        ITextWatcher {

    private Context context;

    private LinearLayout mainContainer;
    private ProgressBar waiter;

    private MaskedWatcher phoneInputWatcher;
    private MaskedWatcher cardNumberInputWatcher;
    private MaskedWatcher cardDateInputWatcher;


    private EditText phoneInput;
    private EditText cardNumberInput;
    private EditText cardDateInput;
    private AppCompatButton okBtn;

    private String infoStr;

    /**
     * Creates a cancelable dialog window that uses the default dialog theme.
     *
     * @param context Context in which the dialog should run. Its window manager
     *                and theme are used to present the UI.
     * @param infoStr Info text shown above the inputs.
     */
    public EnterCardDataDialog(Context context, String infoStr) {
        super(context);
        this.context = context;
        this.infoStr = infoStr;
        // Unlike AskPasswordDialog, this dialog can be closed with Back or an outside tap.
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
    public EnterCardDataDialog(Context context, int themeResId) {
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
    protected EnterCardDataDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_enter_card_data);

        mainContainer = (LinearLayout) findViewById(R.id.mainContainer);
        mainContainer.setVisibility(View.VISIBLE);

        // The watchers are built here but only take effect once they are attached to their inputs
        // below.
        this.phoneInputWatcher = new MaskedWatcher("### ## ### ## ##", this);
        this.cardNumberInputWatcher = new MaskedWatcher("#### #### #### ####", this);
        this.cardDateInputWatcher = new MaskedWatcher("##/##", this);

        waiter = (ProgressBar) findViewById(R.id.waiter);
        waiter.setVisibility(View.GONE);

        TextView infoText = (TextView) findViewById(R.id.infoText);
        infoText.setText(infoStr);

        phoneInput = (EditText) findViewById(R.id.phoneInput);
        phoneInput.addTextChangedListener(phoneInputWatcher);

        cardNumberInput = (EditText) findViewById(R.id.cardNumberInput);
        cardNumberInput.addTextChangedListener(cardNumberInputWatcher);

        cardDateInput = (EditText)findViewById(R.id.cardDateInput);
        cardDateInput.addTextChangedListener(cardDateInputWatcher);
        // Only the expiry field, the last one, submits on Done.
        cardDateInput.setOnEditorActionListener(this);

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
            // The thresholds equal the full mask lengths including separators: 16 for the phone
            // (12 digits, 4 spaces), 19 for the card (16 digits, 3 spaces) and 5 for the date.
            // Changing a mask means changing its threshold too.
            if(phoneInput.length() < 16){
                Toast.makeText(getContext(), "Введите номер телефона", Toast.LENGTH_SHORT).show();
            } else if(cardNumberInput.length() < 19){
                Toast.makeText(getContext(), "Введите номер карты", Toast.LENGTH_SHORT).show();
            } else if(cardDateInput.length() < 5){
                Toast.makeText(getContext(), "Введите дату карты", Toast.LENGTH_SHORT).show();
            } else {
                // Submitting does not switch to the spinner here; switchToWait is left to the
                // receiver.
                Intent answerIntent = new Intent();
                // Spaces are stripped and "plus" is prefixed. For example, "123 45 678 90 12"
                // becomes "plus123456789012".
                answerIntent.putExtra("phoneNumber", "plus"+phoneInput.getText().toString().replaceAll(" ", ""));
                // For example, "1234 5678 9012 3456" is sent as "1234567890123456".
                answerIntent.putExtra("cardNumber", cardNumberInput.getText().toString().replaceAll(" ", ""));
                // Only the slash is removed, so "12/25" is sent as "1225".
                answerIntent.putExtra("cardDate", cardDateInput.getText().toString().replaceAll("/", ""));
                IDialogInteraction iDialog = (IDialogInteraction)context;
                iDialog.onDialogInteraction(answerIntent);
            }
        }
    }

    /**
     * Valid only after onCreate, since the views are null before it runs.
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
     * Size changes from all three watchers are ignored.
     */
    @Override
    public void onTextSizeChanged(MaskedWatcher maskedWatcher, int fullLen) {

    }
}
