// Backend replacement used for development and tests, not the real service: the HTTP server and
// the dispatch of the actions.
package backend;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the app's protocol on 127.0.0.1: POST /api with the form fields "action", "token" and the
 * action's own fields, answered with JSON. GET /images/* and /video/* answer 404 (there is no art
 * and no video; the app shows placeholders). The port is the system property stub.port, 8765 by
 * default.
 */
public final class StubServer {

    private static final int DEFAULT_PORT = 8765;
    private static final int THREADS = 4;

    private static boolean started;

    private final Catalog catalog;
    private final Store store;

    private StubServer(Catalog catalog) throws JSONException {
        this.catalog = catalog;
        this.store = new Store(catalog);
    }

    /** Starts the server and keeps running. */
    public static void main(String[] args) throws Exception {
        int port = port();
        start(port);
        System.out.println("Stub backend listening on http://127.0.0.1:" + port + "/api");
        new CountDownLatch(1).await();
    }

    /**
     * Starts the server once for tests. When the port is already taken, an instance started
     * earlier (by another class loader or process) is assumed to serve it.
     */
    public static synchronized void ensureStarted() {
        if (started) {
            return;
        }
        try {
            start(port());
        } catch (BindException e) {
            // already running
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("the stub backend could not start", e);
        }
        started = true;
    }

    private static int port() {
        return Integer.parseInt(System.getProperty("stub.port", String.valueOf(DEFAULT_PORT)));
    }

    private static void start(int port) throws IOException, JSONException {
        StubServer server = new StubServer(Catalog.load(port));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", server::handle);
        http.setExecutor(Executors.newFixedThreadPool(THREADS, task -> {
            Thread thread = new Thread(task, "stub-backend");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!path.equals("/api")) {
                // /images/* and /video/* included: nothing to serve
                send(exchange, 404, error("Не найдено"));
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Form form = new Form(body);
                send(exchange, 200, dispatch(form.integer("action"), form).toString());
            }
        } catch (ApiError e) {
            send(exchange, e.status, error(e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, error("Внутренняя ошибка сервера"));
        } finally {
            exchange.close();
        }
    }

    /** Runs one action; the answer is a JSONObject or a JSONArray. */
    private Object dispatch(int action, Form f) throws JSONException {
        String token = f.optional("token");
        switch (action) {
            case 0:
                return store.login(f.text("email"), f.text("password"));
            case 1:
                return store.signUp(f.text("email"), f.text("password"), f.integer("gender"),
                        f.longInteger("birthday"), f.integer("child_age"));
            case 2:
                return store.newest("ALL");
            case 3:
                return store.newest("MOVIE");
            case 4:
                return store.newest("CARTOON");
            case 5:
                return store.newest("SERIAL");
            case 6:
                return store.newest("TVSHOW");
            case 7:
                return store.details(token, f.integers("ids"));
            case 8:
                return store.similar(f.integer("id"));
            case 9:
                return catalog.genres();
            case 10:
                return catalog.countries();
            case 11:
                return store.favorites(token);
            case 12:
                return catalog.collections();
            case 13:
                return store.logout(token);
            case 14:
                return store.removeFavorite(token, f.integer("id"));
            case 15:
                return store.mediaList(f.text("category"), f.integers("ids"), f.integers("genres"), f.integer("page"));
            case 16:
                return store.mediaUrl(token, f.integer("id"));
            case 17:
                return store.changeChildControl(token, f.integer("age"), f.text("password"));
            case 18:
                return store.changeRegion(token, f.integer("region"));
            case 19:
                return catalog.languages();
            case 20:
                return store.setPassword(token, f.text("password"));
            case 21:
                return store.changePassword(token, f.text("old_password"), f.text("new_password"));
            case 22:
                return store.editProfile(token, f.text("first_name"), f.text("last_name"), f.integer("gender"),
                        f.longInteger("birthday"));
            case 23:
                return store.confirmSubscription(token, f.integer("tariff"), f.integer("period"), f.optional("payment"));
            case 24:
                return store.search(f.text("query"), f.integer("page"));
            case 25:
                return store.setPosition(token, f.integer("id"), f.integer("seek"));
            case 26:
                return store.episodeUrl(token, f.integer("id"));
            case 27:
                return store.addFavorite(token, f.integer("id"));
            case 28:
                return store.deletePosition(token, f.integer("id"));
            case 29:
                return store.fbLogin(f.text("profile"));
            case 30:
                return store.startPlay(token, f.integer("id"));
            case 31:
                return store.verifyFbUser(f.text("email"), f.text("password"));
            case 32:
                return store.setNewFbUser(f.text("hash"));
            case 33:
                return store.newest("FREE");
            case 34:
                return store.tariffs(token);
            case 35:
                store.user(token);
                return Billing.payByCard(f.integer("amount"));
            case 36:
                store.user(token);
                return Billing.payByPhone(f.integer("amount"));
            case 37:
                store.user(token);
                return Billing.confirm(f.text("payment_id"), f.text("sms_code"));
            case 42:
                return catalog.banners();
            default:
                throw ApiError.badInput("Неизвестное действие " + action);
        }
    }

    private static String error(String message) {
        try {
            return new JSONObject().put("status", "error").put("message", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The url-encoded form fields of a request; a missing or malformed required field is a 400. */
    private static final class Form {

        private final Map<String, String> fields = new HashMap<>();

        Form(String body) {
            for (String pair : body.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
                } catch (IllegalArgumentException e) {
                    throw ApiError.badInput("Неверный запрос");
                }
            }
        }

        String optional(String name) {
            return fields.get(name);
        }

        String text(String name) {
            String value = fields.get(name);
            if (value == null) {
                throw ApiError.badInput("Не указано поле " + name);
            }
            return value;
        }

        int integer(String name) {
            return parse(name, text(name));
        }

        long longInteger(String name) {
            try {
                return Long.parseLong(text(name).trim());
            } catch (NumberFormatException e) {
                throw ApiError.badInput("Неверное значение поля " + name);
            }
        }

        /** A comma-joined list of ints; "" or a missing field is the empty list. */
        List<Integer> integers(String name) {
            List<Integer> list = new ArrayList<>();
            for (String part : fields.getOrDefault(name, "").split(",")) {
                if (!part.trim().isEmpty()) {
                    list.add(parse(name, part));
                }
            }
            return list;
        }

        private static int parse(String name, String value) {
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                throw ApiError.badInput("Неверное значение поля " + name);
            }
        }
    }
}
