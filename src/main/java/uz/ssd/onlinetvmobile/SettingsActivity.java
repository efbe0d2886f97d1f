/*
 * Shows the signed-in user's profile settings as a menu and routes each row to its screen or
 * action. With no user, or an empty token, it asks for sign-in instead, and onAuthorizedSuccess
 * builds the same menu once that succeeds. The child-control and content-region rows return their
 * choices through onActivityResult. That method sends the change to the server and updates the
 * matching row's subtitle in place. Logout signs out of Facebook and then of the server.
 */
package uz.ssd.onlinetvmobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.facebook.login.LoginManager;

import java.util.ArrayList;

import uz.ssd.onlinetvmobile.adapters.recyclerAdapters.ListMenuRecyclerAdapter;
import uz.ssd.onlinetvmobile.database.ContentRegionsDB;
import uz.ssd.onlinetvmobile.interfaces.IAdapterInteraction;
import uz.ssd.onlinetvmobile.objects.ChildAge;
import uz.ssd.onlinetvmobile.objects.ContentRegion;
import uz.ssd.onlinetvmobile.objects.ListMenu;
import uz.ssd.onlinetvmobile.server.ServerAPI;
import uz.ssd.onlinetvmobile.utils.Consts;

public class SettingsActivity extends BaseActivity implements IAdapterInteraction {
    private RecyclerView list;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        initToolbar("Настройки профиля");
        initMainMenu();

        list = (RecyclerView) findViewById(R.id.list);
        list.setHasFixedSize(true);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // A user without a token counts as signed out, so the menu is not shown.
        if(Consts.CURRENT_USER == null || Consts.CURRENT_USER.getToken().isEmpty())
            askToAuthorize();
        else{
            ArrayList<ListMenu> items = new ArrayList<>();

            // Headers carry ID -1, which onAdapterInteraction ignores; the other IDs select its
            // switch cases.
            items.add(new ListMenu(-1, "Настройки", "", ListMenuRecyclerAdapter.TYPE_HEADER, null));
            items.add(new ListMenu(1, "Оформить подписку", "", ListMenuRecyclerAdapter.TYPE_SIMPLE, null));
            items.add(new ListMenu(2, "Редактировать профиль", "", ListMenuRecyclerAdapter.TYPE_SIMPLE, null));
            // The child-control row appears only when restrictions equal 1, which shifts the
            // positions of the later rows by one.
            if(Consts.CURRENT_USER.getRestrictions() == 1)
                items.add(new ListMenu(3, "Родительский контроль", "до 3-х лет", ListMenuRecyclerAdapter.TYPE_SIMPLE, null));
            // The language subtitle is the title looked up for the user's media region.
            items.add(new ListMenu(4, "Язык контента", new ContentRegionsDB(this).getRegionTitle(Consts.CURRENT_USER.getMediaRegion()), ListMenuRecyclerAdapter.TYPE_SIMPLE, null));
            items.add(new ListMenu(5, "Сменить пароль", "", ListMenuRecyclerAdapter.TYPE_SIMPLE, null));

            items.add(new ListMenu(-1, "Авторизация", "", ListMenuRecyclerAdapter.TYPE_HEADER, null));
            items.add(new ListMenu(6, "Выйти", "", ListMenuRecyclerAdapter.TYPE_SIMPLE, null));

            list.setAdapter(new ListMenuRecyclerAdapter(this, items, this));
        }
    }

    @Override
    protected void onAuthorizedSuccess() {
        super.onAuthorizedSuccess();

        // Rebuilt here because onCreate skipped the menu while no user was signed in. It must keep
        // onCreate's row order, because onActivityResult relies on positions.
        ArrayList<ListMenu> items = new ArrayList<>();

        items.add(new ListMenu(-1, "Настройки", "", ListMenuRecyclerAdapter.TYPE_HEADER, null));
        items.add(new ListMenu(1, "Оформить подписку", "", ListMenuRecyclerAdapter.TYPE_SIMPLE, null));
        items.add(new ListMenu(2, "Редактировать профиль", "", ListMenuRecyclerAdapter.TYPE_SIMPLE, null));
        if(Consts.CURRENT_USER.getRestrictions() == 1)
            items.add(new ListMenu(3, "Родительский контроль", "до 3-х лет", ListMenuRecyclerAdapter.TYPE_SIMPLE, null));
        items.add(new ListMenu(4, "Язык контента", new ContentRegionsDB(this).getRegionTitle(Consts.CURRENT_USER.getMediaRegion()), ListMenuRecyclerAdapter.TYPE_SIMPLE, null));
        items.add(new ListMenu(5, "Сменить пароль", "", ListMenuRecyclerAdapter.TYPE_SIMPLE, null));

        items.add(new ListMenu(-1, "Авторизация", "", ListMenuRecyclerAdapter.TYPE_HEADER, null));
        items.add(new ListMenu(6, "Выйти", "", ListMenuRecyclerAdapter.TYPE_SIMPLE, null));

        list.setAdapter(new ListMenuRecyclerAdapter(this, items, this));
    }

    @Override
    public void onAdapterInteraction(Intent data) {
        int id = data.getIntExtra("itemID", -1);
        Intent intent;

        switch (id) {
            case 1:
                intent = new Intent(this, SubscribeActivity.class);
                startActivity(intent);
                break;

            case 2:
                intent = new Intent(this, EditProfileActivity.class);
                startActivity(intent);
                break;

            case 3:
                intent = new Intent(this, ChangeChildAgeActivity.class);
                // Request codes 111 and 222 are matched in onActivityResult.
                startActivityForResult(intent, 111);
                break;

            case 4:
                intent = new Intent(this, ChangeContentRegionActivity.class);
                startActivityForResult(intent, 222);
                break;

            case 5:
                intent = new Intent(this, ChangePasswordActivity.class);
                startActivity(intent);
                break;

            case 6:
                // Both the Facebook session and the server session are ended.
                LoginManager.getInstance().logOut();

                ServerAPI serverAPI = new ServerAPI();
                serverAPI.logout(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed choice is applied; a cancelled picker falls through to the base class.
        if(requestCode == 111 && resultCode == RESULT_OK){
            ChildAge age = data.getParcelableExtra("age");

            String password = data.getStringExtra("password");
            ServerAPI serverAPI = new ServerAPI();
            // The password returned by the picker is sent along with the new age value.
            serverAPI.changeChildControl(this, age.getValue(), password);

            ((ListMenuRecyclerAdapter)list.getAdapter()).getItem(3).setSubTitle(age.getTitle());
            // Position 3 is the child-control row (header 0, subscription 1, profile 2). That row
            // exists whenever this result arrives, because only that row launches the picker.
            list.getAdapter().notifyItemChanged(3);
        }
        else if(requestCode == 222 && resultCode == RESULT_OK){
            ContentRegion region = data.getParcelableExtra("region");

            ServerAPI serverAPI = new ServerAPI();
            serverAPI.changeRegion(this, region.getId());

            // The local user is updated too, so it matches the region just sent to the server.
            Consts.CURRENT_USER.setMediaRegion(region.getId());

            // Example: with the child-control row shown, the rows run header, subscription,
            // profile, child control, language, so language is at 4; without it, language is at 3.
            int pos = Consts.CURRENT_USER.getRestrictions() == 1 ? 4 : 3;
            ((ListMenuRecyclerAdapter)list.getAdapter()).getItem(pos).setSubTitle(region.getName());
            list.getAdapter().notifyItemChanged(pos);
        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onServerResponseSuccess(Intent intent) {
        // Adds nothing to the base handling.
        super.onServerResponseSuccess(intent);
    }
}
