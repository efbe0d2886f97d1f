package uz.ssd.onlinetvmobile;

import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import uz.ssd.onlinetvmobile.objects.Collection;
import uz.ssd.onlinetvmobile.objects.Episode;
import uz.ssd.onlinetvmobile.objects.Media;
import uz.ssd.onlinetvmobile.objects.ShortMedia;
import uz.ssd.onlinetvmobile.objects.Tariffs;
import uz.ssd.onlinetvmobile.utils.Helper;
import uz.ssd.onlinetvmobile.utils.MaskedWatcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules the jobs rest on: the parsers against the server's answers, seasons, money, masks. */
@RunWith(RobolectricTestRunner.class)
public class HelperTest extends AppTestSupport {

    /** Details, serial seasons and the video URL cipher (jobs 6, 8, 9). */
    @Test
    public void parsesDetailsSeasonsAndDecryptsTheServersUrl() throws Exception {
        JSONArray details = new JSONArray(post("action=7&ids=27,3"));
        Media serial = Helper.parseFullMedia(details.getJSONObject(0));
        Media film = Helper.parseFullMedia(details.getJSONObject(1));

        assertEquals("SERIAL", serial.getCategory());
        ArrayList<ArrayList<Episode>> seasons = Helper.prepareSeasons(serial.getSeasons());
        assertEquals(2, seasons.size());
        assertEquals(Arrays.asList(501, 502, 503), ids(seasons.get(0)));
        assertEquals(Arrays.asList(504, 505, 506), ids(seasons.get(1)));
        // a guest may not watch the paid serial
        assertEquals(0, seasons.get(0).get(0).getAccess());

        assertNull(film.getSeasons());
        assertEquals(false, film.getGenre().isEmpty());
        assertEquals(false, film.getCountries().isEmpty());
        assertEquals("http://127.0.0.1:8765/video/103.mp4", Helper.decrypt(film.getVideoUrl()));
    }

    /** Seasons come out in order whatever order the episodes arrive in (job 9). */
    @Test
    public void prepareSeasonsGroupsUnorderedEpisodes() {
        Episode s2e1 = new Episode(21, 2, 1, null, "", 0, 1, 0);
        Episode s1e1 = new Episode(11, 1, 1, null, "", 0, 1, 0);
        Episode s2e2 = new Episode(22, 2, 2, null, "", 0, 1, 0);
        ArrayList<ArrayList<Episode>> seasons = Helper.prepareSeasons(new ArrayList<>(Arrays.asList(s2e1, s1e1, s2e2)));
        assertEquals(Arrays.asList(11), ids(seasons.get(0)));
        assertEquals(Arrays.asList(21, 22), ids(seasons.get(1)));
    }

    /** Lists, similar media, collections and tariffs as the screens read them (jobs 2-5, 18). */
    @Test
    public void parsesListsCollectionsAndTariffs() throws Exception {
        ArrayList<ShortMedia> page = Helper.parseShortMedia(new JSONObject(post("action=15&category=MOVIE&page=1")).getJSONArray("objects"));
        assertEquals(1, page.size());

        ArrayList<ShortMedia> similar = Helper.parseSimilarMedia(new JSONArray(post("action=8&id=1")));
        assertEquals(false, similar.isEmpty());
        assertEquals(false, similar.get(0).getMediaThumbUrl().isEmpty());

        ArrayList<Collection> collections = Helper.parseCollections(new JSONObject(post("action=12")).getJSONArray("collections"));
        assertArrayEquals(new int[]{6, 7, 12, 18, 23, 11}, collections.get(2).getCollection());

        String token = new JSONObject(post("action=0&email=vip@example.com&password=vip123")).getJSONObject("user").getString("token");
        JSONObject tariffs = new JSONObject(post("action=34&token=" + token)).getJSONObject("response");
        ArrayList<Tariffs> parsed = Helper.parseTariffs(tariffs.getJSONArray("tariffs"));
        assertEquals(2, parsed.size());
        assertEquals(3, parsed.get(0).getPeriods().size());
        assertEquals(12, parsed.get(0).getPeriods().get(2).getId());
        assertEquals(150000, parsed.get(0).getPeriods().get(2).getAmount());
    }

    /** SubscribeActivity reads the price back from the text by stripping the spaces (job 18). */
    @Test
    public void numberToMoneyGroupsThreesAndReadsBack() {
        assertEquals("999", Helper.numberToMoney("999"));
        assertEquals("15 000", Helper.numberToMoney("15000"));
        assertEquals("150 000", Helper.numberToMoney("150000"));
        assertEquals("1 500 000", Helper.numberToMoney("1500000"));
        assertEquals(1500000, Integer.parseInt(Helper.numberToMoney("1500000").replaceAll(" ", "")));
    }

    /** The payment dialogs count the characters the mask inserts (job 18). */
    @Test
    public void maskedWatcherLaysDigitsIntoTheMask() {
        final int[] reported = new int[1];
        EditText phone = new EditText(RuntimeEnvironment.getApplication());
        phone.addTextChangedListener(new MaskedWatcher("### ## ### ## ##", (watcher, length) -> reported[0] = length));
        phone.setText("99890123456789");
        assertEquals("998 90 123 45 67", phone.getText().toString());
        assertEquals(16, reported[0]);

        EditText date = new EditText(RuntimeEnvironment.getApplication());
        date.addTextChangedListener(new MaskedWatcher("##/##", null));
        date.setText("12");
        assertEquals("12", date.getText().toString());
        date.append("2");
        assertEquals("12/2", date.getText().toString());
    }

    private static ArrayList<Integer> ids(ArrayList<Episode> episodes) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (Episode episode : episodes) {
            ids.add(episode.getId());
        }
        return ids;
    }

    /** One request to the backend replacement, as ServerAPI sends it. */
    private static String post(String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication()
                .getString(R.string.server_url)).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(bytes);
        }
        return bytes.toString("UTF-8");
    }
}
