/*
 * Turns each app request into a form-encoded POST and delivers the outcome to a BaseActivity.
 * Every public method only picks an action number and its name/value fields, then calls send. send
 * finds the activity behind the context and builds the body on the calling thread. It then runs
 * the HTTP exchange on a new thread and posts the resulting Intent to activity.onServerResponse
 * through the main looper. The token comes from Consts.CURRENT_USER, so a request made before
 * sign-in carries none.
 */
package uz.ssd.onlinetvmobile.server;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import uz.ssd.onlinetvmobile.BaseActivity;
import uz.ssd.onlinetvmobile.R;
import uz.ssd.onlinetvmobile.SignInActivity;
import uz.ssd.onlinetvmobile.utils.Consts;

/**
 * Client of the service's backend. Every call sends one POST request with its action code, the
 * signed-in user's token and its own fields to the server URL of R.string.server_url, off the main
 * thread. The answer reaches the calling activity (the context, also when it comes from a dialog or
 * an adapter) on the main thread: an Intent with "action" and "response_data" on success, an error
 * text otherwise. The request's fields come back in the Intent too, so that a screen can tell an
 * answer to an older request from the current one.
 */
public class ServerAPI {

    /**
     * Error text for a request that needs a signed-in user and has no or a stale token, or for
     * credentials the server refuses. BaseActivity asks the user to sign in again on it. On the
     * sign-in screen itself the server's own text is shown instead.
     */
    public static final String NOT_AUTHORIZED = "Необходимо войти в аккаунт";

    /**
     * Error text for an answer that can't be read or that reports a failure without a message.
     */
    public static final String SERVER_ERROR = "Ошибка сервера";

    /**
     * On SignInActivity a 401 keeps the server's own message instead of NOT_AUTHORIZED.
     */
    public void login(Context context, String email, String password) {
        send(context, 0, "email", email, "password", password);
    }

    /**
     * Numbers are sent as decimal text, so a birthday of 946684800 becomes "946684800"; a null
     * fbUserID leaves the fb_id field out.
     */
    public void signUp(Context context, String email, String password, int gender, long birthday, int childAge, String fbUserID) {
        send(context, 1, "email", email, "password", password, "gender", String.valueOf(gender),
                "birthday", String.valueOf(birthday), "child_age", String.valueOf(childAge), "fb_id", fbUserID);
    }

    public void getNewMedia(Context context) {
        send(context, 2);
    }

    public void getNewMovies(Context context) {
        send(context, 3);
    }

    public void getNewCartoons(Context context) {
        send(context, 4);
    }

    public void getNewSerials(Context context) {
        send(context, 5);
    }

    public void getNewTvShows(Context context) {
        send(context, 6);
    }

    /**
     * TextUtils.join writes each Integer with toString, so [5, 9] becomes "5,9" and an empty list
     * becomes an empty string.
     */
    public void getMediaDetails(Context context, ArrayList<Integer> ids) {
        send(context, 7, "ids", TextUtils.join(",", ids));
    }

    public void getSimilarMedia(Context context, int mediaID) {
        send(context, 8, "id", String.valueOf(mediaID));
    }

    public void getGenres(Context context) {
        send(context, 9);
    }

    public void getCountries(Context context) {
        send(context, 10);
    }

    public void getFavoriteMedia(Context context) {
        send(context, 11);
    }

    public void getCollectionsMedia(Context context) {
        send(context, 12);
    }

    public void logout(Context context) {
        send(context, 13);
    }

    public void removeFromFavorite(Context context, int mediaID) {
        send(context, 14, "id", String.valueOf(mediaID));
    }

    /**
     * One page of a category (ALL, MOVIE, CARTOON, SERIAL, TVSHOW, FREE) or, with the category
     * "collection", of the given media ids. An empty genre list means all genres.
     */
    public void getMediaList(Context context, String category, int[] ids, ArrayList<Integer> genres, int page) {
        // Built by hand because ids is an int array; a null array sends an empty ids field rather
        // than leaving the field out.
        StringBuilder idsStr = new StringBuilder();
        if (ids != null) {
            for (int id : ids) {
                // Every id but the first gets a comma in front of it: {3, 7} gives "3,7".
                idsStr.append(idsStr.length() > 0 ? "," : "").append(id);
            }
        }
        // A null genre list is sent as an empty string, the same as an empty list.
        send(context, 15, "category", category, "ids", idsStr.toString(),
                "genres", genres == null ? "" : TextUtils.join(",", genres), "page", String.valueOf(page));
    }

    public void getMediaURL(Context context, int mediaFileID) {
        send(context, 16, "id", String.valueOf(mediaFileID));
    }

    public void changeChildControl(Context context, int age, String password) {
        send(context, 17, "age", String.valueOf(age), "password", password);
    }

    public void changeRegion(Context context, int regionID) {
        send(context, 18, "region", String.valueOf(regionID));
    }

    public void getRegions(Context context) {
        send(context, 19);
    }

    public void setPassword(Context context, String password) {
        send(context, 20, "password", password);
    }

    public void changePassword(Context context, String oldPassword, String newPassword) {
        send(context, 21, "old_password", oldPassword, "new_password", newPassword);
    }

    public void editProfile(Context context, String firstName, String lastName, int gender, long birthday) {
        send(context, 22, "first_name", firstName, "last_name", lastName, "gender", String.valueOf(gender),
                "birthday", String.valueOf(birthday));
    }

    /**
     * Buys the tariff's period from the balance; a paid payment's id, if given, tops the balance
     * up first.
     */
    public void confirmSubscription(Context context, int tariffID, int periodID, int amount, String paymentID) {
        // A null paymentID leaves the payment field out of the body; the other three fields are
        // always sent as decimal text.
        send(context, 23, "tariff", String.valueOf(tariffID), "period", String.valueOf(periodID),
                "amount", String.valueOf(amount), "payment", paymentID);
    }

    public void searchMedia(Context context, String query, int page) {
        send(context, 24, "query", query, "page", String.valueOf(page));
    }

    public void setVideoPlayPosition(Context context, int id, int seconds) {
        send(context, 25, "id", String.valueOf(id), "seek", String.valueOf(seconds));
    }

    public void getEpisodeMediaURL(Context context, int episodeID) {
        send(context, 26, "id", String.valueOf(episodeID));
    }

    public void addToFavorite(Context context, int mediaID) {
        send(context, 27, "id", String.valueOf(mediaID));
    }

    public void deleteVideoPlayPosition(Context context, int id) {
        send(context, 28, "id", String.valueOf(id));
    }

    public void fbLogin(Context context, JSONObject profile) {
        send(context, 29, "profile", String.valueOf(profile));
    }

    public void startPlayVideo(Context context, int id) {
        send(context, 30, "id", String.valueOf(id));
    }

    public void verifyFBUser(Context context, String email, String password) {
        send(context, 31, "email", email, "password", password);
    }

    public void setNewFBUser(Context context, String hash) {
        send(context, 32, "hash", hash);
    }

    public void getNewFreeMedia(Context context) {
        send(context, 33);
    }

    public void getTariffs(Context context) {
        send(context, 34);
    }

    public void payByCard(Context context, String phone, String cardNumber, String cardDate, int amount) {
        send(context, 35, "phone", phone, "card_number", cardNumber, "card_date", cardDate,
                "amount", String.valueOf(amount));
    }

    public void payByPhone(Context context, String phone, int amount) {
        send(context, 36, "phone", phone, "amount", String.valueOf(amount));
    }

    public void confirmPayment(Context context, String paymentID, String smsCode) {
        send(context, 37, "payment_id", paymentID, "sms_code", smsCode);
    }

    public void getBanners(Context context) {
        send(context, 42);
    }

    /**
     * fields are name/value pairs; a null value is left out.
     */
    private void send(Context context, final int action, final String... fields) {
        // Steps through wrapper contexts, such as themed ones, until it reaches a BaseActivity.
        // The context must be a BaseActivity or wrap one, or the cast below fails.
        while (!(context instanceof BaseActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        final BaseActivity activity = (BaseActivity) context;
        // Read on the caller's thread, so the worker needs nothing from the activity except the
        // final callback.
        final String serverUrl = activity.getString(R.string.server_url);
        // The body is fixed before the thread starts, so it carries the token that was current at
        // call time even if the user signs out in the meantime.
        final StringBuilder body = new StringBuilder("action=" + action);
        try {
            if (Consts.CURRENT_USER != null) {
                body.append("&token=").append(URLEncoder.encode(Consts.CURRENT_USER.getToken(), "UTF-8"));
            }
            // Fields are read in pairs: a null value drops its pair, and an odd trailing name is
            // ignored. Only values are URL-encoded; names go in as they are. For "id", "7",
            // "payment", null the body gains only "&id=7".
            for (int i = 0; i + 1 < fields.length; i += 2) {
                if (fields[i + 1] != null) {
                    body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }

        // Each request gets its own new thread, so answers to concurrent requests can arrive in
        // any order; the echoed fields let a screen match them up.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Intent data = new Intent();
                data.putExtra("action", action);
                // Unlike in the body, null values are copied here too, so every field name the
                // caller passed is present in the Intent.
                for (int i = 0; i + 1 < fields.length; i += 2) {
                    data.putExtra(fields[i], fields[i + 1]);
                }
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
                    // 15 s to connect and 30 s per read. Running out of either throws an
                    // IOException, which ends in the fixed connection-failure text.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();

                    int code = connection.getResponseCode();
                    // A status of 400 or more has its body in the error stream, and lower codes in
                    // the input stream; read turns a missing stream into "{}".
                    String text = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
                    connection.disconnect();
                    // Only 200 counts as success; any other code, even another 2xx or a 3xx, goes
                    // to the error branches.
                    if (code == HttpURLConnection.HTTP_OK) {
                        data.putExtra("response_data", text);
                    } else if (code == HttpURLConnection.HTTP_UNAUTHORIZED && !(activity instanceof SignInActivity)) {
                        data.putExtra("error", NOT_AUTHORIZED);
                    } else {
                        // The server's message field is used when present. A 500 with
                        // {"message":"X"} gives "X", and a 500 with {} gives SERVER_ERROR plus "
                        // (500)". A body that isn't a JSON object throws JSONException and is
                        // handled below.
                        data.putExtra("error", new JSONObject(text).optString("message", SERVER_ERROR + " (" + code + ")"));
                    }
                } catch (IOException | JSONException e) {
                    // Network and parse failures share one fixed error text; in that case the
                    // Intent carries no response_data.
                    data.putExtra("error", "Нет связи с сервером");
                }

                // The callback is posted to the main thread so the activity can touch its views.
                // It is posted in both the success and the error case.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        activity.onServerResponse(data);
                    }
                });
            }
        }).start();
    }

    /**
     * Reads the whole stream into memory in 8 KB chunks and decodes it as UTF-8 only at the end,
     * so a multi-byte character split across two chunks stays intact.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            // getErrorStream can return null when there is no body; "{}" lets the caller's
            // optString fall back to its default message.
            return "{}";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
