// Backend replacement used for development and tests, not the real service: the catalogue it
// serves, read from catalog.json.
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The read-only data: genres, countries, content languages, banners, media with their episodes,
 * collections, tariffs and the seed accounts. Image and video URLs point at this server, built
 * from the port it listens on.
 */
final class Catalog {

    /** One film, cartoon, TV show or serial. */
    static final class Media {
        int id;
        String name;
        String category;
        int region;
        int[] genres;
        int[] countries;
        String year;
        String date;
        String updated;
        int price;
        int isNew;
        int isUpdated;
        String age;
        double rating;
        int countRating;
        String imdb;
        String kinopoisk;
        int hits;
        String producer;
        String actors;
        String about;
        int mediaFileId;
        /** The episodes of a serial in season order, null for everything else. */
        List<Episode> episodes;

        boolean hasGenre(List<Integer> wanted) {
            for (int genre : genres) {
                if (wanted.contains(genre)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** One episode of a serial. */
    static final class Episode {
        int id;
        int season;
        int number;
        String title;
        Media serial;
    }

    final String base;
    /** All media, newest first (by date added, then by id). */
    final List<Media> media = new ArrayList<>();
    final Map<Integer, Media> mediaById = new HashMap<>();
    final Map<Integer, Media> mediaByFileId = new HashMap<>();
    final Map<Integer, Episode> episodes = new HashMap<>();
    private final JSONObject data;

    private Catalog(JSONObject data, int port) throws JSONException {
        this.data = data;
        this.base = "http://127.0.0.1:" + port;

        JSONArray items = data.getJSONArray("media");
        for (int i = 0; i < items.length(); i++) {
            Media m = readMedia(items.getJSONObject(i));
            media.add(m);
            mediaById.put(m.id, m);
            if (m.mediaFileId > 0) {
                mediaByFileId.put(m.mediaFileId, m);
            }
            if (m.episodes != null) {
                for (Episode e : m.episodes) {
                    episodes.put(e.id, e);
                }
            }
        }
        Collections.sort(media, (a, b) -> a.date.equals(b.date) ? b.id - a.id : b.date.compareTo(a.date));
    }

    /** Reads stubs/backend/catalog.json from the working directory (the project root). */
    static Catalog load(int port) throws IOException, JSONException {
        Path file = Paths.get("stubs", "backend", "catalog.json");
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        return new Catalog(new JSONObject(text), port);
    }

    private Media readMedia(JSONObject o) throws JSONException {
        Media m = new Media();
        m.id = o.getInt("id");
        m.name = o.getString("name");
        m.category = o.getString("category");
        m.region = o.getInt("region");
        m.genres = ints(o.getJSONArray("genres"));
        m.countries = ints(o.getJSONArray("countries"));
        m.year = o.getString("year");
        m.date = o.getString("date");
        m.updated = o.getString("updated");
        m.price = o.getInt("price");
        m.isNew = o.getInt("is_new");
        m.isUpdated = o.getInt("is_updated");
        m.age = o.getString("age");
        m.rating = o.getDouble("rating");
        m.countRating = o.getInt("count_rating");
        m.imdb = o.getString("imdb");
        m.kinopoisk = o.getString("kinopoisk");
        m.hits = o.getInt("hits");
        m.producer = o.getString("producer");
        m.actors = o.getString("actors");
        m.about = o.getString("about");
        m.mediaFileId = o.getInt("media_file_id");
        if (o.has("seasons")) {
            m.episodes = new ArrayList<>();
            JSONArray seasons = o.getJSONArray("seasons");
            for (int s = 0; s < seasons.length(); s++) {
                JSONObject season = seasons.getJSONObject(s);
                JSONArray list = season.getJSONArray("episodes");
                for (int e = 0; e < list.length(); e++) {
                    Episode episode = new Episode();
                    episode.id = list.getJSONObject(e).getInt("id");
                    episode.title = list.getJSONObject(e).optString("title", null);
                    episode.season = season.getInt("season");
                    episode.number = e + 1;
                    episode.serial = m;
                    m.episodes.add(episode);
                }
            }
        }
        return m;
    }

    private static int[] ints(JSONArray array) throws JSONException {
        int[] result = new int[array.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.getInt(i);
        }
        return result;
    }

    String image(String name) {
        return base + "/images/" + name + ".jpg";
    }

    /** The plain (not yet encrypted) URL of a film's media file or of an episode. */
    String videoUrl(int fileOrEpisodeId) {
        return base + "/video/" + fileOrEpisodeId + ".mp4";
    }

    /** SHORT media, as lists show it. */
    JSONObject shortJson(Media m) throws JSONException {
        return new JSONObject()
                .put("id", m.id)
                .put("name", m.name)
                .put("thumb", image("media-" + m.id))
                .put("region", m.region)
                .put("is_new", m.isNew)
                .put("is_updated", m.isUpdated);
    }

    /** Action 9. */
    JSONObject genres() throws JSONException {
        JSONArray genres = new JSONArray();
        JSONArray source = data.getJSONArray("genres");
        for (int i = 0; i < source.length(); i++) {
            JSONObject g = source.getJSONObject(i);
            genres.put(new JSONObject().put("id", g.getInt("id")).put("genre", g.getString("genre"))
                    .put("thumb", image("genre-" + g.getInt("id"))));
        }
        return new JSONObject().put("genres", genres);
    }

    /** Action 10. */
    JSONObject countries() throws JSONException {
        return new JSONObject().put("countries", new JSONArray(data.getJSONArray("countries").toString()));
    }

    /** Action 19. */
    JSONObject languages() throws JSONException {
        return new JSONObject().put("languages", new JSONArray(data.getJSONArray("languages").toString()));
    }

    /** Action 42. */
    JSONObject banners() throws JSONException {
        JSONArray banners = new JSONArray();
        JSONArray source = data.getJSONArray("banners");
        for (int i = 0; i < source.length(); i++) {
            JSONObject b = source.getJSONObject(i);
            banners.put(new JSONObject().put("title", b.getString("title"))
                    .put("description", b.getString("description"))
                    .put("url", image("banner-" + (i + 1))));
        }
        return new JSONObject().put("banners", banners);
    }

    /** Action 12. */
    JSONObject collections() throws JSONException {
        JSONArray collections = new JSONArray();
        JSONArray source = data.getJSONArray("collections");
        for (int i = 0; i < source.length(); i++) {
            JSONObject c = source.getJSONObject(i);
            collections.put(new JSONObject()
                    .put("id", c.getInt("id"))
                    .put("title", c.getString("title"))
                    .put("under_title", c.getString("under_title"))
                    .put("image", image("collection-" + c.getInt("id")))
                    .put("position", c.getInt("position"))
                    .put("collection", new JSONArray(c.getJSONArray("collection").toString())));
        }
        return new JSONObject().put("collections", collections);
    }

    /** The tariffs with their periods: [{"id","name","periods":[{"id":months,"amount"}]}]. */
    JSONArray tariffs() throws JSONException {
        return new JSONArray(data.getJSONArray("tariffs").toString());
    }

    /** The amount of a tariff's period, or -1 when the tariff has no such period. */
    int periodAmount(int tariffId, int months) throws JSONException {
        JSONArray tariffs = data.getJSONArray("tariffs");
        for (int i = 0; i < tariffs.length(); i++) {
            if (tariffs.getJSONObject(i).getInt("id") != tariffId) {
                continue;
            }
            JSONArray periods = tariffs.getJSONObject(i).getJSONArray("periods");
            for (int j = 0; j < periods.length(); j++) {
                if (periods.getJSONObject(j).getInt("id") == months) {
                    return periods.getJSONObject(j).getInt("amount");
                }
            }
        }
        return -1;
    }

    JSONArray seedAccounts() throws JSONException {
        return data.getJSONArray("accounts");
    }
}
