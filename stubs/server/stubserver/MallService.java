// Stands in for the mall's backend (app.mall.example and its aliases): promotions, contact, push registration, notifications, favourites, Facebook token, database.
package stubserver;

import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MallService implements HttpHandler {

    public static final File DB_FILE = new File("target/stubs/mall.sqlite");
    public static final List<Map<String, String>> CONTACT_MESSAGES = new CopyOnWriteArrayList<>();
    public static final Set<String> REGISTERED = ConcurrentHashMap.newKeySet();
    public static final Map<String, Set<String>> NOTIFICATIONS = new ConcurrentHashMap<>();
    public static final Map<String, Set<String>> FAVORITES = new ConcurrentHashMap<>();
    /** How often each "METHOD path" was asked, so tests can see what was (not) sent. */
    public static final Map<String, Integer> REQUESTS = new ConcurrentHashMap<>();

    // header order of PromotionsAdapter: mall, all objects, favourites
    private static final List<String> TAGS = Arrays.asList("usce", "object", "favorite");

    public MallService() throws Exception {
        DB_FILE.getParentFile().mkdirs();
        // The database file is deleted and rebuilt from stubs/data/mall.sql each time a handler is
        // built, unlike a live backend that keeps its data between starts.
        Files.deleteIfExists(DB_FILE.toPath());
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + DB_FILE.getPath()); Statement st = c.createStatement()) {
            c.setAutoCommit(false);
            for (String sql : statements(read("stubs/data/mall.sql"))) st.execute(sql);
            c.commit();
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/mall_service/", "");
        Map<String, String> form = LocalServers.params(ex.getRequestURI().getRawQuery());
        form.putAll(LocalServers.params(LocalServers.body(ex)));
        String appId = ex.getRequestHeaders().getFirst("APPID");
        REQUESTS.merge(ex.getRequestMethod() + " " + path, 1, Integer::sum);
        try {
            switch (ex.getRequestMethod() + " " + path) {
                case "GET api/promotions":
                    LocalServers.json(ex, 200, promotions(appId));
                    break;
                case "POST api/mallcontact":
                    contact(ex, form);
                    break;
                case "POST api/access/activate":
                    REGISTERED.add(form.get("application"));
                    LocalServers.json(ex, 200, form);
                    break;
                case "POST api/notifications/activate":
                case "POST api/notifications/deactivate":
                    toggle(ex, NOTIFICATIONS, appId, form.get("object"), path.endsWith("/activate"));
                    break;
                case "PUT api/favorites/add":
                case "DELETE api/favorites/remove":
                    toggle(ex, FAVORITES, appId, form.get("object"), path.endsWith("/add"));
                    break;
                case "GET api/app/fbtoken":
                    String token = UUID.randomUUID().toString().replace("-", "");
                    FacebookGraph.TOKENS.add(token);
                    LocalServers.json(ex, 200, Collections.singletonMap("access_token", token));
                    break;
                case "GET api/mallsqlitedb/version":
                    LocalServers.json(ex, 200, version());
                    break;
                case "GET db_sqlite_object/mall.sqlite":
                    LocalServers.send(ex, 200, "application/octet-stream", Files.readAllBytes(DB_FILE.toPath()));
                    break;
                default:
                    if (path.startsWith("images/") && ex.getRequestMethod().equals("GET")) {
                        LocalServers.send(ex, 200, "image/png", LocalServers.png(path, 96));
                    } else {
                        LocalServers.json(ex, 404, error("no " + ex.getRequestMethod() + " " + path));
                    }
            }
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    /** The promotions of the data file; those of the calling app's favourite objects move under the favourites header. */
    private static List<Map<String, Object>> promotions(String appId) throws IOException {
        List<Map<String, Object>> list = LocalServers.GSON.fromJson(read("stubs/data/promotions.json"),
                new TypeToken<List<Map<String, Object>>>() { }.getType());
        Set<String> favorites = appId != null && REGISTERED.contains(appId) && FAVORITES.containsKey(appId)
                ? FAVORITES.get(appId) : Collections.<String>emptySet();
        for (Map<String, Object> promotion : list) {
            if ("object".equals(promotion.get("tag")) && favorites.contains(promotion.get("objectId"))) promotion.put("tag", "favorite");
        }
        list.sort(Comparator.comparingInt(p -> TAGS.indexOf(p.get("tag"))));
        return list;
    }

    private static void contact(HttpExchange ex, Map<String, String> form) throws IOException {
        Map<String, String> message = new LinkedHashMap<>();
        for (String field : new String[] { "name", "email", "text" }) {
            if (isEmpty(form.get(field))) {
                LocalServers.json(ex, 400, error("missing field " + field));
                return;
            }
            message.put(field, form.get(field));
        }
        message.put("tls", String.valueOf(ex instanceof HttpsExchange));
        CONTACT_MESSAGES.add(message);
        LocalServers.json(ex, 200, Collections.singletonMap("received", CONTACT_MESSAGES.size()));
    }

    private static void toggle(HttpExchange ex, Map<String, Set<String>> state, String appId, String object, boolean on) throws IOException {
        if (appId == null || !REGISTERED.contains(appId)) {
            LocalServers.json(ex, 403, error("application not registered"));
        } else {
            Set<String> objects = state.computeIfAbsent(appId, k -> ConcurrentHashMap.newKeySet());
            if (on) objects.add(object); else objects.remove(object);
            LocalServers.json(ex, 200, Collections.singletonMap("objects", new TreeSet<>(objects)));
        }
    }

    private static Map<String, Object> version() throws SQLException {
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + DB_FILE.getPath());
             ResultSet rs = c.createStatement().executeQuery("SELECT db, app FROM versions ORDER BY db DESC LIMIT 1")) {
            rs.next();
            Map<String, Object> version = new LinkedHashMap<>();
            version.put("db", rs.getInt(1));
            version.put("app", rs.getString(2));
            version.put("db_size", DB_FILE.length());
            return version;
        }
    }

    /** Splits an SQL script at semicolons outside quotes, skipping comment lines. */
    static List<String> statements(String script) {
        List<String> list = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        boolean quoted = false;
        for (String line : script.split("\n")) {
            if (!quoted && line.trim().startsWith("--")) continue;
            for (char ch : (line + "\n").toCharArray()) {
                if (ch == '\'') quoted = !quoted;
                if (ch == ';' && !quoted) {
                    if (!sql.toString().trim().isEmpty()) list.add(sql.toString().trim());
                    sql.setLength(0);
                } else {
                    sql.append(ch);
                }
            }
        }
        if (!sql.toString().trim().isEmpty()) list.add(sql.toString().trim());
        return list;
    }

    static String read(String file) throws IOException {
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> error(String message) {
        return Collections.singletonMap("error", message);
    }
}
