package uz.ssd.onlinetvmobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import uz.ssd.onlinetvmobile.adapters.recyclerAdapters.ListMenuRecyclerAdapter;
import uz.ssd.onlinetvmobile.dialogs.AskPasswordDialog;
import uz.ssd.onlinetvmobile.interfaces.IAdapterInteraction;
import uz.ssd.onlinetvmobile.objects.ChildAge;
import uz.ssd.onlinetvmobile.objects.ListMenu;

/**
 * Lets the user pick the child's age for parental control. The choice is confirmed with the account
 * password and handed back to SettingsActivity, which sends it to the server.
 */
public class ChangeChildAgeActivity extends BaseActivity implements IAdapterInteraction {

    private RecyclerView list;
    private String[] ages;

    /**
     * The age picked from the list, kept until the password arrives.
     */
    private ChildAge selectedAge;
    private AskPasswordDialog askPasswordDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_child_age);

        initToolbar("Родительский контроль");

        list = (RecyclerView) findViewById(R.id.list);
        list.setHasFixedSize(true);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Each row's id is its index in the ages array, as is its position, since there are no
        // header rows.
        ages = getResources().getStringArray(R.array.childAges);
        ArrayList<ListMenu> items = new ArrayList<>();
        for (int i = 0; i < ages.length; i++)
            items.add(new ListMenu(i, ages[i], "", ListMenuRecyclerAdapter.TYPE_SIMPLE, null));
        list.setAdapter(new ListMenuRecyclerAdapter(this, items, this));

        setResult(RESULT_CANCELED);
    }

    @Override
    public void onAdapterInteraction(Intent data) {
        int position = data.getIntExtra("position", -1);

        // Элемент списка возрастов имеет вид "от-до", берём нижнюю границу
        String arr[] = ages[position].split("-");
        selectedAge = new ChildAge(ages[position], Integer.parseInt(arr[0].trim()));

        askPasswordDialog = new AskPasswordDialog(this, "Для изменения родительского контроля введите пароль от Вашей учётной записи");
        askPasswordDialog.show();
    }

    @Override
    public void onDialogInteraction(Intent data) {
        super.onDialogInteraction(data);

        // The password is not checked here; SettingsActivity sends it with the age, and the server
        // refuses a wrong one.
        askPasswordDialog.dismiss();

        Intent result = new Intent();
        result.putExtra("age", selectedAge);
        result.putExtra("password", data.getStringExtra("password"));
        setResult(RESULT_OK, result);
        finish();
    }
}
