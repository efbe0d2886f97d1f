// Backend replacement used for development and tests, not the real service: accounts, sessions and
// every action's work on the catalogue.
package backend;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import backend.Catalog.Episode;
import backend.Catalog.Media;

/**
 * The server's state: the accounts (seeded from the catalogue, kept in memory) with their tokens,
 * favourites, play positions, balances and subscriptions, and the Facebook profiles waiting for
 * actions 31 and 32. Every public-facing method is one action; they are synchronized, so requests
 * on the server's threads see a consistent state.
 */
final class Store {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final int DASHBOARD_SIZE = 10;
    private static final int LIST_PAGE = 12;
    private static final int SEARCH_PAGE = 10;
    private static final int SIMILAR_SIZE = 10;
    private static final List<String> CATEGORIES = Arrays.asList("ALL", "MOVIE", "CARTOON", "SERIAL", "TVSHOW", "FREE");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** One user account. */
    static final class Account {
        int id;
        String email;
        /** null for an account made through Facebook until it sets one (action 20). */
        String password;
        String firstName = "";
        String lastName = "";
        int gender;
        /** Seconds since 1970 as text, or null. */
        String birthday;
        int balance;
        /** The child's age for parental control, -1 when it is off. */
        int parentControl = -1;
        int mediaLanguage;
        String facebookId;
        /** The current token; a login replaces it, so the previous one is stale. */
        String token;
        /** End of the subscription in ms since 1970, 0 when there was none. */
        long subscriptionUntil;
        String registered;
        String lastVisit;
        /** Media ids in the order they were added. */
        final Set<Integer> favorites = new LinkedHashSet<>();
        /** Saved play positions in seconds, by media file id or episode id. */
        final Map<Integer, Double> positions = new HashMap<>();
        /** Media file ids and episode ids whose position was deleted at the end (action 28). */
        final Set<Integer> watched = new HashSet<>();

        boolean subscribed() {
            return subscriptionUntil > System.currentTimeMillis();
        }
    }

    private final Catalog catalog;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> byToken = new HashMap<>();
    /** Facebook profiles of action 29 whose e-mail belongs to an account, by hash. */
    private final Map<String, JSONObject> pendingByHash = new HashMap<>();
    /** The hash of the pending profile, by the account's e-mail (lower case), for action 31. */
    private final Map<String, String> pendingHashByEmail = new HashMap<>();
    /** Plays started (action 30) per media id; they add to the media's hits. */
    private final Map<Integer, Integer> starts = new HashMap<>();
    private int nextAccountId = 1;

    Store(Catalog catalog) throws JSONException {
        this.catalog = catalog;
        JSONArray seed = catalog.seedAccounts();
        for (int i = 0; i < seed.length(); i++) {
            JSONObject o = seed.getJSONObject(i);
            Account a = new Account();
            a.id = o.getInt("id");
            a.email = o.getString("email");
            a.password = o.isNull("password") ? null : o.getString("password");
            a.firstName = o.getString("first_name");
            a.lastName = o.getString("last_name");
            a.gender = o.getInt("gender");
            a.birthday = o.isNull("birthday") ? null : o.getString("birthday");
            a.balance = o.getInt("balance");
            a.parentControl = o.getInt("parent_control");
            a.mediaLanguage = o.getInt("media_language");
            a.facebookId = o.isNull("facebook_id") ? null : o.getString("facebook_id");
            int days = o.getInt("subscription_days");
            a.subscriptionUntil = days > 0 ? System.currentTimeMillis() + days * DAY_MS : 0;
            a.registered = o.getString("registered");
            a.lastVisit = a.registered;
            accounts.put(a.id, a);
            nextAccountId = Math.max(nextAccountId, a.id + 1);
        }
    }

    // ---- sessions and accounts ----

    /** The signed-in account of a token; 401 when the token is missing, unknown or stale. */
    synchronized Account user(String token) {
        Account a = token == null ? null : byToken.get(token);
        if (a == null) {
            throw ApiError.notAuthorized();
        }
        return a;
    }

    /**
     * The player's reports: a guest (no token) watches free media and nothing is kept for him; a
     * token must still be valid (401).
     */
    private Account playerOrGuest(String token) {
        return token == null ? null : user(token);
    }

    /** The account of a token for calls that guests may make too; null for a guest. */
    private Account guestOrUser(String token) {
        return token == null ? null : byToken.get(token);
    }

    /** Action 0. */
    synchronized JSONObject login(String email, String password) throws JSONException {
        Account a = findByEmail(email);
        if (a == null || a.password == null || !a.password.equals(password)) {
            throw new ApiError(401, "Неверный e-mail или пароль");
        }
        issueToken(a);
        return ok().put("user", userJson(a));
    }

    /** Action 1. */
    synchronized JSONObject signUp(String email, String password, int gender, long birthday, int childAge)
            throws JSONException {
        email = email.trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+")) {
            throw ApiError.badInput("Неверный e-mail");
        }
        if (findByEmail(email) != null) {
            throw ApiError.badInput("Пользователь с таким e-mail уже зарегистрирован");
        }
        Account a = newAccount(email, "", "");
        a.password = password;
        a.gender = gender >= 0 && gender <= 2 ? gender : 0;
        a.birthday = birthday >= 0 ? String.valueOf(birthday) : null;
        a.parentControl = childAge >= 0 ? childAge : -1;
        issueToken(a);
        return ok().put("reg_data", new JSONObject().put("user", userJson(a)));
    }

    /** Action 13: the token is dropped. */
    synchronized JSONObject logout(String token) throws JSONException {
        Account a = user(token);
        byToken.remove(a.token);
        a.token = null;
        return ok();
    }

    /** Action 22. */
    synchronized JSONObject editProfile(String token, String firstName, String lastName, int gender, long birthday)
            throws JSONException {
        Account a = user(token);
        a.firstName = firstName;
        a.lastName = lastName;
        a.gender = gender;
        a.birthday = birthday >= 0 ? String.valueOf(birthday) : null;
        return ok();
    }

    /** Action 20: sets the password without asking for the old one (accounts made through Facebook). */
    synchronized JSONObject setPassword(String token, String password) throws JSONException {
        Account a = user(token);
        a.password = password;
        return ok();
    }

    /** Action 21. */
    synchronized JSONObject changePassword(String token, String oldPassword, String newPassword) throws JSONException {
        Account a = user(token);
        if (a.password == null || !a.password.equals(oldPassword)) {
            throw new ApiError(403, "Неверный текущий пароль");
        }
        a.password = newPassword;
        return ok();
    }

    /** Action 17: age -1 turns parental control off. */
    synchronized JSONObject changeChildControl(String token, int age, String password) throws JSONException {
        Account a = user(token);
        if (a.password == null || !a.password.equals(password)) {
            throw new ApiError(403, "Неверный пароль");
        }
        a.parentControl = age;
        return ok().put("message", "Родительский контроль изменён");
    }

    /** Action 18: 0 means all content languages. */
    synchronized JSONObject changeRegion(String token, int region) throws JSONException {
        Account a = user(token);
        a.mediaLanguage = region;
        return ok();
    }

    // ---- Facebook ----

    /** Action 29: the profile is the Facebook "me" JSON as text. */
    synchronized JSONObject fbLogin(String profileText) throws JSONException {
        JSONObject profile = new JSONObject(profileText);
        String facebookId = profile.getString("id");

        Account linked = findByFacebookId(facebookId);
        if (linked != null) {
            issueToken(linked);
            return new JSONObject().put("code", 502).put("user", fbUserJson(linked));
        }

        String email = profile.getString("email").trim();
        Account sameEmail = findByEmail(email);
        if (sameEmail != null) {
            // the profile waits for the owner's password (31) or a new account (32)
            String key = sameEmail.email.toLowerCase(Locale.ROOT);
            String oldHash = pendingHashByEmail.remove(key);
            if (oldHash != null) {
                pendingByHash.remove(oldHash);
            }
            String hash = newToken();
            pendingByHash.put(hash, profile);
            pendingHashByEmail.put(key, hash);
            return new JSONObject().put("code", 521)
                    .put("user_found", new JSONObject().put("email", sameEmail.email).put("hash", hash));
        }

        Account a = newFacebookAccount(profile, email);
        return new JSONObject().put("code", 502).put("user", fbUserJson(a));
    }

    /** Action 31: links the pending Facebook profile to the account if the password is right. */
    synchronized JSONObject verifyFbUser(String email, String password) throws JSONException {
        String key = email.trim().toLowerCase(Locale.ROOT);
        String hash = pendingHashByEmail.get(key);
        Account a = findByEmail(email);
        if (a.password == null || !a.password.equals(password)) {
            return new JSONObject().put("code", 508);
        }
        JSONObject profile = pendingByHash.remove(hash);
        pendingHashByEmail.remove(key);
        a.facebookId = profile.getString("id");
        issueToken(a);
        return new JSONObject().put("code", 502).put("user", fbUserJson(a));
    }

    /** Action 32: a new account for the pending profile; the e-mail stays with the old account. */
    synchronized JSONObject setNewFbUser(String hash) throws JSONException {
        JSONObject profile = pendingByHash.remove(hash);
        pendingHashByEmail.values().remove(hash);
        String email = "fb" + profile.getString("id") + "@facebook.local";
        Account a = newFacebookAccount(profile, email);
        return new JSONObject().put("code", 502).put("user", fbUserJson(a));
    }

    private Account newFacebookAccount(JSONObject profile, String email) throws JSONException {
        String firstName = profile.optString("first_name", "");
        String lastName = profile.optString("last_name", "");
        Account a = newAccount(email, firstName, lastName);
        a.facebookId = profile.getString("id");
        issueToken(a);
        return a;
    }

    // ---- media ----

    /** Actions 2-6 and 33: the newest media of a category (ALL, ..., FREE), at most 10. */
    synchronized JSONObject newest(String category) throws JSONException {
        JSONArray objects = new JSONArray();
        for (Media m : catalog.media) {
            if (objects.length() < DASHBOARD_SIZE && inCategory(m, category)) {
                objects.put(catalog.shortJson(m));
            }
        }
        return new JSONObject().put("objects", objects);
    }

    /**
     * Action 15: one page of 12 of a category, or of the given media ids for any other category
     * ("collection"), newest first for categories and in the given order for ids. A media passes
     * the genre filter when it has any of the genres; no genres means all.
     */
    synchronized JSONObject mediaList(String category, List<Integer> ids, List<Integer> genres, int page)
            throws JSONException {
        List<Media> found = new ArrayList<>();
        if (CATEGORIES.contains(category)) {
            for (Media m : catalog.media) {
                if (inCategory(m, category)) {
                    found.add(m);
                }
            }
        } else {
            for (int id : ids) {
                Media m = catalog.mediaById.get(id);
                if (m != null) {
                    found.add(m);
                }
            }
        }
        if (!genres.isEmpty()) {
            found.removeIf(m -> !m.hasGenre(genres));
        }
        return page(found, page, LIST_PAGE);
    }

    /** Action 24: media whose name contains the query, case-insensitive, pages of 10. */
    synchronized JSONObject search(String query, int page) throws JSONException {
        String needle = query.trim().toLowerCase(Locale.ROOT);
        List<Media> found = new ArrayList<>();
        if (!needle.isEmpty()) {
            for (Media m : catalog.media) {
                if (m.name.toLowerCase(Locale.ROOT).contains(needle)) {
                    found.add(m);
                }
            }
        }
        return page(found, page, SEARCH_PAGE);
    }

    /** Action 7: FULL media for every id, as the signed-in user (or a guest) sees it. */
    synchronized JSONArray details(String token, List<Integer> ids) throws JSONException {
        Account a = guestOrUser(token);
        JSONArray result = new JSONArray();
        for (int id : ids) {
            result.put(fullJson(media(id), a));
        }
        return result;
    }

    /** Action 8: other media of the same category, those sharing most genres first. */
    synchronized JSONArray similar(int id) throws JSONException {
        Media of = media(id);
        List<Media> found = new ArrayList<>();
        for (Media m : catalog.media) {
            if (m != of && m.category.equals(of.category)) {
                found.add(m);
            }
        }
        // a stable sort, so equally close media stay newest first
        found.sort((x, y) -> sharedGenres(y, of) - sharedGenres(x, of));
        JSONArray result = new JSONArray();
        for (Media m : found.subList(0, Math.min(SIMILAR_SIZE, found.size()))) {
            result.put(new JSONObject()
                    .put("id", m.id)
                    .put("name", m.name)
                    .put("image_url", catalog.image("media-" + m.id))
                    .put("region", m.region));
        }
        return result;
    }

    /** Action 11: the favourites, the latest added first. */
    synchronized JSONObject favorites(String token) throws JSONException {
        List<Integer> ids = new ArrayList<>(user(token).favorites);
        JSONArray objects = new JSONArray();
        for (int i = ids.size() - 1; i >= 0; i--) {
            objects.put(catalog.shortJson(catalog.mediaById.get(ids.get(i))));
        }
        return new JSONObject().put("objects", objects);
    }

    /** Action 27. */
    synchronized JSONObject addFavorite(String token, int id) throws JSONException {
        Account a = user(token);
        a.favorites.add(media(id).id);
        return ok();
    }

    /** Action 14. */
    synchronized JSONObject removeFavorite(String token, int id) throws JSONException {
        Account a = user(token);
        a.favorites.remove(media(id).id);
        return ok();
    }

    // ---- playback ----

    /** Action 16: the encrypted URL of a film's media file, given only with access. */
    synchronized JSONObject mediaUrl(String token, int mediaFileId) throws JSONException {
        Media m = catalog.mediaByFileId.get(mediaFileId);
        if (m == null) {
            throw ApiError.notFound("Видео не найдено");
        }
        return urlAnswer(hasAccess(m, guestOrUser(token)), mediaFileId);
    }

    /** Action 26: the encrypted URL of an episode, given only with access to its serial. */
    synchronized JSONObject episodeUrl(String token, int episodeId) throws JSONException {
        Episode e = catalog.episodes.get(episodeId);
        if (e == null) {
            throw ApiError.notFound("Эпизод не найден");
        }
        return urlAnswer(hasAccess(e.serial, guestOrUser(token)), episodeId);
    }

    /** Action 25: id is a media file id or an episode id. */
    synchronized JSONObject setPosition(String token, int id, int seconds) throws JSONException {
        Account a = playerOrGuest(token);
        playedMedia(id);
        if (a == null) {
            return ok();
        }
        a.positions.put(id, (double) seconds);
        return ok();
    }

    /** Action 28: the position is removed and the film or episode counts as watched. */
    synchronized JSONObject deletePosition(String token, int id) throws JSONException {
        Account a = playerOrGuest(token);
        playedMedia(id);
        if (a == null) {
            return ok();
        }
        a.positions.remove(id);
        a.watched.add(id);
        return ok();
    }

    /** Action 30: a play started; it counts in the media's hits. */
    synchronized JSONObject startPlay(String token, int id) throws JSONException {
        playerOrGuest(token);
        starts.merge(playedMedia(id).id, 1, Integer::sum);
        return ok();
    }

    // ---- money ----

    /** Action 34. */
    synchronized JSONObject tariffs(String token) throws JSONException {
        Account a = user(token);
        return ok().put("response", new JSONObject().put("balance", a.balance).put("tariffs", catalog.tariffs()));
    }

    /**
     * Action 23: a paid payment first tops the balance up (once), then the period's amount is
     * taken from the balance and the subscription runs for that many more months (30 days each).
     */
    synchronized JSONObject confirmSubscription(String token, int tariffId, int months, String paymentId)
            throws JSONException {
        Account a = user(token);
        int price = catalog.periodAmount(tariffId, months);
        if (paymentId != null) {
            a.balance += Billing.credit(paymentId);
        }
        if (a.balance < price) {
            throw new ApiError(402, "Недостаточно средств");
        }
        a.balance -= price;
        long from = Math.max(System.currentTimeMillis(), a.subscriptionUntil);
        a.subscriptionUntil = from + months * 30L * DAY_MS;
        return ok().put("message", "Подписка оформлена");
    }

    // ---- helpers ----

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "success");
    }

    private Account findByEmail(String email) {
        for (Account a : accounts.values()) {
            if (a.email.equalsIgnoreCase(email.trim())) {
                return a;
            }
        }
        return null;
    }

    private Account findByFacebookId(String facebookId) {
        for (Account a : accounts.values()) {
            if (facebookId.equals(a.facebookId)) {
                return a;
            }
        }
        return null;
    }

    private Account newAccount(String email, String firstName, String lastName) {
        Account a = new Account();
        a.id = nextAccountId++;
        a.email = email;
        a.firstName = firstName;
        a.lastName = lastName;
        a.registered = LocalDateTime.now().format(DATE_TIME);
        a.lastVisit = a.registered;
        accounts.put(a.id, a);
        return a;
    }

    /** A fresh token for the account; its previous token becomes stale. */
    private void issueToken(Account a) {
        if (a.token != null) {
            byToken.remove(a.token);
        }
        a.token = newToken();
        byToken.put(a.token, a);
        a.lastVisit = LocalDateTime.now().format(DATE_TIME);
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    private JSONObject userJson(Account a) throws JSONException {
        return new JSONObject()
                .put("id", a.id)
                .put("first_name", a.firstName)
                .put("last_name", a.lastName)
                .put("balance", a.balance)
                .put("email", a.email)
                .put("birthday", a.birthday == null ? JSONObject.NULL : a.birthday)
                .put("gender", a.gender)
                .put("restrictions", a.parentControl >= 0 ? 1 : 0)
                .put("status", 1)
                .put("last_visit", a.lastVisit)
                .put("registered", a.registered)
                .put("token", a.token)
                .put("parent_control", a.parentControl)
                .put("media_language", a.mediaLanguage)
                .put("subscription", a.subscribed() ? "true" : "false");
    }

    /** USER plus the account's password (null when it has none), as the Facebook answers give it. */
    private JSONObject fbUserJson(Account a) throws JSONException {
        return userJson(a).put("password", a.password == null ? JSONObject.NULL : a.password);
    }

    private Media media(int id) {
        Media m = catalog.mediaById.get(id);
        if (m == null) {
            throw ApiError.notFound("Материал не найден");
        }
        return m;
    }

    /** The media a media file id or an episode id belongs to; 404 for anything else. */
    private Media playedMedia(int id) {
        Media m = catalog.mediaByFileId.get(id);
        if (m != null) {
            return m;
        }
        Episode e = catalog.episodes.get(id);
        if (e == null) {
            throw ApiError.notFound("Видео не найдено");
        }
        return e.serial;
    }

    private static boolean inCategory(Media m, String category) {
        switch (category) {
            case "ALL":
                return true;
            case "FREE":
                return m.price == 0;
            default:
                return m.category.equals(category);
        }
    }

    private static boolean hasAccess(Media m, Account a) {
        return m.price == 0 || (a != null && a.subscribed());
    }

    private static int sharedGenres(Media x, Media y) {
        int count = 0;
        for (int g : x.genres) {
            for (int h : y.genres) {
                if (g == h) {
                    count++;
                }
            }
        }
        return count;
    }

    private JSONObject page(List<Media> found, int page, int size) throws JSONException {
        JSONArray objects = new JSONArray();
        for (int i = page * size; i < found.size() && i < (page + 1) * size; i++) {
            objects.put(catalog.shortJson(found.get(i)));
        }
        return new JSONObject().put("objects", objects);
    }

    private JSONObject urlAnswer(boolean access, int fileOrEpisodeId) throws JSONException {
        if (!access) {
            throw new ApiError(402, "У Вас нет активной подписки");
        }
        return ok().put("video_url", Crypt.encrypt(catalog.videoUrl(fileOrEpisodeId)));
    }

    /** FULL media; a serial's own video_url is its first episode's. */
    private JSONObject fullJson(Media m, Account a) throws JSONException {
        boolean access = hasAccess(m, a);
        String videoUrl = "";
        if (access && m.episodes != null && !m.episodes.isEmpty()) {
            videoUrl = Crypt.encrypt(catalog.videoUrl(m.episodes.get(0).id));
        } else if (access && m.mediaFileId > 0) {
            videoUrl = Crypt.encrypt(catalog.videoUrl(m.mediaFileId));
        }

        Object seasons = JSONObject.NULL;
        if (m.episodes != null) {
            JSONArray list = new JSONArray();
            for (Episode e : m.episodes) {
                list.put(new JSONObject()
                        .put("id", e.id)
                        .put("season", e.season)
                        .put("episode_num", e.number)
                        .put("title", e.title == null ? JSONObject.NULL : e.title)
                        .put("image_url", catalog.image("episode-" + e.id))
                        .put("seek", position(a, e.id))
                        .put("access", access ? 1 : 0)
                        .put("watched", a != null && a.watched.contains(e.id) ? 1 : 0));
            }
            seasons = list;
        }

        JSONArray countries = new JSONArray();
        for (int c : m.countries) {
            countries.put(c);
        }
        JSONArray genres = new JSONArray();
        for (int g : m.genres) {
            genres.put(g);
        }
        return new JSONObject()
                .put("id", m.id)
                .put("name", m.name)
                .put("image_url", catalog.image("media-" + m.id))
                .put("year", m.year)
                .put("countries", countries)
                .put("producer", m.producer)
                .put("genre", genres)
                .put("age", m.age)
                .put("actors", m.actors)
                .put("quality", 1080)
                .put("translation", 1)
                .put("language", m.region)
                .put("rating", m.rating)
                .put("count_rating", m.countRating)
                .put("rating_imdb", m.imdb)
                .put("rating_kinopoisk", m.kinopoisk)
                .put("hits", m.hits + starts.getOrDefault(m.id, 0))
                .put("category", m.category)
                .put("price", m.price)
                .put("access", access ? 1 : 0)
                .put("date", m.date)
                .put("updated", m.updated)
                .put("server", 1)
                .put("about_the_film", m.about)
                .put("directory", "media-" + m.id)
                .put("screenshots", catalog.image("media-" + m.id + "-shot"))
                .put("video_url", videoUrl)
                .put("media_file_id", m.mediaFileId)
                .put("seek", m.mediaFileId > 0 ? position(a, m.mediaFileId) : 0.0)
                .put("favorite", a != null && a.favorites.contains(m.id))
                .put("seasons", seasons);
    }

    private static double position(Account a, int id) {
        return a == null ? 0.0 : a.positions.getOrDefault(id, 0.0);
    }
}
