/*
 * Opens a media details screen from a tapped link that carries a mid parameter, first making sure
 * a user session and reference data exist. onCreate turns the link into an intent for
 * MediaDetailsActivity. onResume either opens that intent at once when Consts.CURRENT_USER is set,
 * or starts a chain of server calls. Each answer arrives in onServerResponseSuccess, tagged by an
 * action code; it stores the data and requests the next item in the order login (0), genres (9),
 * countries (10), regions (19), banners (42), and then opens the details screen. When the details
 * screen returns, the main screen replaces this task.
 */
package uz.ssd.onlinetvmobile;

import android.content.Intent;
import android.net.Uri;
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

public class LinkTapActivity extends BaseActivity {

    private ProgressBar waiter;
    /**
     * Stays null when the link has no usable mid, and onResume then finishes without loading
     * anything. onActivityResult sets it back to null once the details have been shown.
     */
    private Intent detailsIntent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_tap);

        waiter = (ProgressBar) findViewById(R.id.waiter);
        waiter.setVisibility(View.GONE);

        Uri data = getIntent().getData();
        if (data != null) {
            String strUrl = data.toString();
            int midIndex = strUrl.indexOf("mid=");
            int midEnd = strUrl.indexOf('&', midIndex);
            // This takes everything from "mid=" to the next parameter or the end of the link. For
            // example, "...?mid=123&a=b" gives "mid=123", and removing "mid=" leaves 123 for parseInt.
            String mid = midIndex >= 0 ? strUrl.substring(midIndex, midEnd >= 0 ? midEnd : strUrl.length()) : "";
            // The piece must be longer than "mid=" itself: "...?mid=&x=1" gives just "mid="
            // (length 4), so no intent is built.
            if (!mid.isEmpty() && mid.length() > 4) {
                detailsIntent = new Intent(this, MediaDetailsActivity.class);
                detailsIntent.putExtra("mid", Integer.parseInt(mid.replaceAll("mid=", "")));
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (Consts.CURRENT_USER == null) {
            if (detailsIntent != null) {
                // The spinner is hidden again by the banner step or by onServerResponseFailed.
                waiter.setVisibility(View.VISIBLE);
                String userEmail = Helper.getLocalData(LinkTapActivity.this, "userEmail");
                String userPass = Helper.getLocalData(LinkTapActivity.this, "userPass");
                // With no saved email, the login step is skipped and the chain starts straight at
                // genres; otherwise the login answer arrives as action 0.
                if (userEmail == null) {
                    new ServerAPI().getGenres(LinkTapActivity.this);
                } else {
                    new ServerAPI().login(this, userEmail, userPass);
                }
            } else {
                finish();
            }
        } else {
            if (detailsIntent != null) {
                // With a session already present, the reference data is not reloaded. Request code
                // 992 is what onActivityResult matches.
                startActivityForResult(detailsIntent, 992);
            } else {
                finish();
            }
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 992) {
            // The details were opened once: onResume has nothing more to open.
            detailsIntent = null;
            Intent mainIntent = new Intent(this, MainActivity.class);
            // NEW_TASK with CLEAR_TASK removes this activity and everything else in its task, so
            // the main screen is left as the only screen and back does not return here.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainIntent);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // get response from server on success
    protected void onServerResponseSuccess(Intent intnt) {
        // Each step parses the JSON string in "response_data", stores it and asks for the next
        // item, so the order is fixed. A JSONException at any step ends the chain through
        // onServerResponseFailed.
        int action = intnt.getIntExtra("action", -1);

        if (action == 0) {
            try {
                JSONObject jsonObject = new JSONObject(intnt.getStringExtra("response_data"));
                if (jsonObject.getString("status").equals("success")) {
                    JSONObject user = jsonObject.getJSONObject("user");
                    // A successful login hands its "user" object to Helper.prepareUser before any
                    // reference data is requested.
                    Helper.prepareUser(user);
                    new ServerAPI().getGenres(LinkTapActivity.this);
                } else {
                    // Refused remembered credentials are handled as a refused token.
                    onServerResponseFailed(ServerAPI.NOT_AUTHORIZED);
                }
            } catch (JSONException e) {
                onServerResponseFailed(ServerAPI.SERVER_ERROR);
            }
        } else if (action == 9) {
            try {
                JSONArray jsonArray = new JSONObject(intnt.getStringExtra("response_data")).getJSONArray("genres");
                // The database write runs on a background thread while the next request goes out
                // at once; the chain does not wait for storage to finish.
                new GenresTask().execute(jsonArray);
                new ServerAPI().getCountries(LinkTapActivity.this);
            } catch (JSONException e) {
                onServerResponseFailed(ServerAPI.SERVER_ERROR);
            }
        } else if (action == 10) {
            try {
                JSONArray jsonArray = new JSONObject(intnt.getStringExtra("response_data")).getJSONArray("countries");
                new CountriesTask().execute(jsonArray);
                new ServerAPI().getRegions(LinkTapActivity.this);
            } catch (JSONException e) {
                onServerResponseFailed(ServerAPI.SERVER_ERROR);
            }
        } else if (action == 19) {
            try {
                JSONArray jsonArray = new JSONObject(intnt.getStringExtra("response_data")).getJSONArray("languages");
                new RegionsTask().execute(jsonArray);
                new ServerAPI().getBanners(LinkTapActivity.this);
            } catch (JSONException e) {
                onServerResponseFailed(ServerAPI.SERVER_ERROR);
            }
        } else if (action == 42) {
            try {
                JSONArray jsonArray = new JSONObject(intnt.getStringExtra("response_data")).getJSONArray("banners");
                ArrayList<Banner> banners = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    banners.add(new Banner(jsonArray.getJSONObject(i).getString("title"), jsonArray.getJSONObject(i).getString("description"), jsonArray.getJSONObject(i).getString("url")));
                }
                // Consts.BANNERS is shared with MainActivity, which reuses this list instead of
                // requesting banners again.
                Consts.BANNERS = banners;
                waiter.setVisibility(View.GONE);
                // Last step of the chain: the spinner goes away and the details screen opens with
                // the same request code as the direct path in onResume.
                startActivityForResult(detailsIntent, 992);
            } catch (JSONException e) {
                onServerResponseFailed(ServerAPI.SERVER_ERROR);
            }
        }
    }

    @Override
    protected void onServerResponseFailed(String error) {
        super.onServerResponseFailed(error);
        // The chain stops at a failed answer, so nothing is loading any more.
        waiter.setVisibility(View.GONE);
    }

    @Override
    protected void onAuthorizedSuccess() {
        super.onAuthorizedSuccess();
        // Once authorization succeeds, the chain resumes at genres with no login step.
        new ServerAPI().getGenres(LinkTapActivity.this);
    }

    /**
     * Writes the genre array to the local genre database off the main thread; onPostExecute only
     * calls the base method.
     */
    private class GenresTask extends AsyncTask<JSONArray, Void, Void> {
        @Override
        protected Void doInBackground(JSONArray... params) {
            new GenresDB(getApplicationContext()).addGenres(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Same pattern as GenresTask, for the country array.
     */
    private class CountriesTask extends AsyncTask<JSONArray, Void, Void> {
        @Override
        protected Void doInBackground(JSONArray... params) {
            new CountryDB(getApplicationContext()).addCountries(params[0]);
            return null;
        }
    }

    /**
     * Same pattern, for the array read from the "languages" key of the regions answer.
     */
    private class RegionsTask extends AsyncTask<JSONArray, Void, Void> {
        @Override
        protected Void doInBackground(JSONArray... params) {
            new ContentRegionsDB(getApplicationContext()).addRegions(params[0]);
            return null;
        }
    }

}
