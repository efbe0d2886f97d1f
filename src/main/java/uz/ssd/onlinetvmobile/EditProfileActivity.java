/*
 * Lets the signed-in user change the first name, last name, birth date and gender held on
 * Consts.CURRENT_USER. onCreate fills the form from that user, the date button opens a
 * DatePickerDialog whose listener writes the date as dd/MM/yyyy text, and the save menu item
 * checks the form, turns that text back into Unix seconds and sends it with ServerAPI.editProfile.
 * The new values are copied onto CURRENT_USER and the screen is closed only when the action 22
 * reply arrives.
 */
package uz.ssd.onlinetvmobile;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import uz.ssd.onlinetvmobile.server.ServerAPI;
import uz.ssd.onlinetvmobile.utils.Consts;

public class EditProfileActivity extends BaseActivity {

    private EditText firstNameText, lastNameText;
    private Button dobBtn;
    private AppCompatRadioButton maleRB, femaleRB;

    /**
     * Birthday as received from CURRENT_USER, a string of Unix seconds; it only seeds the button
     * text.
     */
    private String timestamp;
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The button text is the only store of the chosen date, and the save handler parses it
            // back with the same dd/MM/yyyy pattern. Example: dayOfMonth 5, monthOfYear 2 and year
            // 1990 give "05/03/1990".
            String strDate = "";
            if (dayOfMonth < 10) {
                strDate = "0" + dayOfMonth;
            } else {
                strDate = "" + dayOfMonth;
            }

            // monthOfYear is zero-based
            if (monthOfYear + 1 < 10) {
                strDate += "/0" + (monthOfYear + 1);
            } else {
                strDate += "/" + (monthOfYear + 1);
            }

            strDate += "/" + year;

            dobBtn.setText(strDate);
        }
    };

    /**
     * Values sent with the last save request, kept so the success reply stores exactly what was
     * sent; 1 is sent when the male button is checked, 2 otherwise.
     */
    int newGender = 1;
    long newDOB = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        initToolbar("Профиль");
        initMainMenu();

        firstNameText = (EditText) findViewById(R.id.firstNameText);
        firstNameText.setText(Consts.CURRENT_USER.getFirstName());

        lastNameText = (EditText) findViewById(R.id.lastNameText);
        lastNameText.setText(Consts.CURRENT_USER.getLastName());

        timestamp = Consts.CURRENT_USER.getBirthday();

        dobBtn = (Button) findViewById(R.id.dobBtn);
        dobBtn.setOnClickListener(this);

        if (timestamp != null) {
            try {
                DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                // Seconds are scaled to milliseconds for Date, so "631152000" becomes 631152000000
                // ms; a non-numeric string throws, and the button keeps its layout text.
                Date netDate = (new Date(Long.parseLong(timestamp) * 1000));
                dobBtn.setText(sdf.format(netDate));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        maleRB = (AppCompatRadioButton) findViewById(R.id.maleRB);
        femaleRB = (AppCompatRadioButton) findViewById(R.id.femaleRB);

        // Any gender other than 1 checks the female button.
        if (Consts.CURRENT_USER.getGender() == 1) {
            maleRB.setChecked(true);
        } else {
            femaleRB.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dobBtn) {
            // The picker always opens on today's date, not on the date already shown.
            Calendar dateAndTime = Calendar.getInstance();
            new DatePickerDialog(this, dateSetListener, dateAndTime.get(Calendar.YEAR),
                    dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH))
                    .show();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_menu, menu);

        menu.findItem(R.id.actionMenuBtn).setTitle("Сохранить");

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionMenuBtn: {
                if (firstNameText.getText().length() == 0) {
                    Toast.makeText(this, "Введите Ваше имя", Toast.LENGTH_SHORT).show();
                    return super.onOptionsItemSelected(item);
                }

                if (lastNameText.getText().length() == 0) {
                    Toast.makeText(this, "Введите Вашу фамилию", Toast.LENGTH_SHORT).show();
                    return super.onOptionsItemSelected(item);
                }

                if (dobBtn.getText().length() == 0) {
                    Toast.makeText(this, "Укажите дату рождения", Toast.LENGTH_SHORT).show();
                    return super.onOptionsItemSelected(item);
                }

                newGender = 2;
                if (maleRB.isChecked()) newGender = 1;
                long selectedDOB = 0;
                DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                try {
                    // Parsing uses the device time zone and gives local midnight of that day; if
                    // it fails, selectedDOB stays 0 and 0 is sent as the birth date.
                    Date date = formatter.parse(dobBtn.getText().toString());
                    selectedDOB = date.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Drops the millisecond remainder, for example 631152000000 ms becomes 631152000
                // s.
                newDOB = TimeUnit.MILLISECONDS.toSeconds(selectedDOB);
                new ServerAPI().editProfile(this, firstNameText.getText().toString(), lastNameText.getText().toString(), newGender, newDOB);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onServerResponseSuccess(Intent data) {
        if (data.getIntExtra("action", -1) == 22) {
            Consts.CURRENT_USER.setGender(newGender);
            Consts.CURRENT_USER.setBirthday(String.valueOf(newDOB));
            // Names are read from the fields when the reply arrives, not when the request was
            // sent.
            Consts.CURRENT_USER.setFirstName(firstNameText.getText().toString());
            Consts.CURRENT_USER.setLastName(lastNameText.getText().toString());

            Toast.makeText(this, "Данные изменены успешно", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            super.onServerResponseSuccess(data);
        }
    }
}
