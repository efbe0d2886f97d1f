/*
 * Startup screen that loads reference data before opening MainActivity. onResume logs in with
 * stored credentials or, when no email is stored, starts at the genres request. Each success reply
 * then sends the next request in the chain and hands the genres, countries and regions arrays to
 * AsyncTasks that write them into local databases. The banners reply fills Consts.BANNERS and
 * starts MainActivity, and parse errors go to onServerResponseFailed.
 */
package uz.ssd.onlinetvmobile;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uz.ssd.onlinetvmobile.database.ContentRegionsDB;
import uz.ssd.onlinetvmobile.database.CountryDB;
import uz.ssd.onlinetvmobile.database.GenresDB;
import uz.ssd.onlinetvmobile.objects.Banner;
import uz.ssd.onlinetvmobile.server.ServerAPI;
import uz.ssd.onlinetvmobile.utils.Consts;
import uz.ssd.onlinetvmobile.utils.Helper;

public class LaunchActivity extends BaseActivity {

    private boolean asked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        ProgressBar waiter = (ProgressBar) findViewById(R.id.waiter);
        waiter.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String userEmail = Helper.getLocalData(this, "userEmail");
        String userPass = Helper.getLocalData(this, "userPass");

        // onResume runs again whenever the screen returns, so the whole chain restarts each time.
        if (userEmail == null) {
            new ServerAPI().getGenres(this);
        } else {
            new ServerAPI().login(this, userEmail, userPass);
        }
    }

    @Override
    protected void onServerResponseSuccess(Intent data) {
        // Only actions 0, 9, 10, 19 and 42 are handled; any other success reply is ignored here
        // and is not passed to BaseActivity.
        int action = data.getIntExtra("action", -1);
        // startup chain: login -> genres -> countries -> regions -> banners -> main screen
        if (action == 0) {
            try {
                JSONObject response = new JSONObject(data.getStringExtra("response_data"));
                if (response.getString("status").equals("success")) {
                    JSONObject userObj = response.getJSONObject("user");
                    // The user object goes to Helper.prepareUser before any other data is
                    // requested.
                    Helper.prepareUser(userObj);
                    new ServerAPI().getGenres(this);
                } else {
                    // Refused remembered credentials are handled as a refused token.
                    onServerResponseFailed(ServerAPI.NOT_AUTHORIZED);
                }
            } catch (JSONException e) {
                // A JSON error at any step stops the chain and reports SERVER_ERROR.
                onServerResponseFailed(ServerAPI.SERVER_ERROR);
            }
        } else if (action == 9) {
            try {
                JSONObject response = new JSONObject(data.getStringExtra("response_data"));
                JSONArray genresJsonArr = response.getJSONArray("genres");
                // The database write runs on a background thread while the next request is already
                // sent, and nothing waits for it before MainActivity starts.
                new GenresTask().execute(genresJsonArr);
                new ServerAPI().getCountries(this);
            } catch (JSONException e) {
                onServerResponseFailed(ServerAPI.SERVER_ERROR);
            }
        } else if (action == 10) {
            try {
                JSONObject response = new JSONObject(data.getStringExtra("response_data"));
                JSONArray countriesJsonArr = response.getJSONArray("countries");
                new CountriesTask().execute(countriesJsonArr);
                new ServerAPI().getRegions(this);
            } catch (JSONException e) {
                onServerResponseFailed(ServerAPI.SERVER_ERROR);
            }
        } else if (action == 19) {
            try {
                JSONObject response = new JSONObject(data.getStringExtra("response_data"));
                // Regions come from the "languages" key of the reply.
                JSONArray regionsJsonArr = response.getJSONArray("languages");
                new RegionsTask().execute(regionsJsonArr);
                new ServerAPI().getBanners(this);
            } catch (JSONException e) {
                onServerResponseFailed(ServerAPI.SERVER_ERROR);
            }
        } else if (action == 42) {
            try {
                JSONObject response = new JSONObject(data.getStringExtra("response_data"));
                JSONArray bannersJsonArr = response.getJSONArray("banners");
                ArrayList<Banner> banners = new ArrayList<>();

                // Each banner needs title, description and url; one missing key throws and aborts
                // the whole list, so MainActivity does not start.
                for (int i = 0; i<bannersJsonArr.length(); i++) {
                    banners.add(new Banner(bannersJsonArr.getJSONObject(i).getString("title"),
                            bannersJsonArr.getJSONObject(i).getString("description"),
                            bannersJsonArr.getJSONObject(i).getString("url")));
                }
                Consts.BANNERS = banners;

                Intent mainIntent = new Intent(this, MainActivity.class);
                // CLEAR_TASK together with NEW_TASK removes this screen from the back stack, so
                // pressing back in MainActivity does not return here.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(mainIntent);
            } catch (JSONException e) {
                onServerResponseFailed(ServerAPI.SERVER_ERROR);
            }
        }
    }

    @Override
    protected void onAuthorizedSuccess() {
        super.onAuthorizedSuccess();
        // After a successful authorization the chain resumes at the genres step and skips login.
        new ServerAPI().getGenres(this);
    }

    private class GenresTask extends AsyncTask<JSONArray, Void, Void> {
        @Override
        protected Void doInBackground(JSONArray... genres) {
            GenresDB gdb = new GenresDB(getApplicationContext());
            // Runs off the main thread; genres[0] is the array passed to execute.
            gdb.addGenres(genres[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    private class CountriesTask extends AsyncTask<JSONArray, Void, Void> {

        @Override
        protected Void doInBackground(JSONArray... params) {
            CountryDB cdb = new CountryDB(getApplicationContext());
            cdb.addCountries(params[0]);
            return null;
        }
    }

    private class RegionsTask extends AsyncTask<JSONArray, Void, Void> {

        @Override
        protected Void doInBackground(JSONArray... params) {
            ContentRegionsDB rdb = new ContentRegionsDB(getApplicationContext());
            rdb.addRegions(params[0]);
            return null;
        }
    }
}
