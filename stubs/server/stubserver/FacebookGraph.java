// Stands in for the Facebook Graph API (graph.facebook.com): a page's posts in pages of three for tokens the mall service issued, and pictures.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FacebookGraph implements HttpHandler {

    public static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();
    private static final int PAGE_SIZE = 3;

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String[] parts = path.split("/");
        Map<String, String> query = LocalServers.params(ex.getRequestURI().getRawQuery());
        if (parts.length == 3 && parts[2].equals("picture")) {
            // The PNG is sent directly with status 200; by default the real Graph API picture edge
            // answers with a redirect to the image instead.
            LocalServers.send(ex, 200, "image/png", LocalServers.png(parts[1], 100));
        } else if (parts.length != 4 || !parts[3].equals("posts")) {
            LocalServers.send(ex, 404, "application/json", error("Unknown path components: " + path, 2500));
        } else if (!TOKENS.contains(query.get("access_token"))) {
            LocalServers.send(ex, 400, "application/json", error("Invalid OAuth access token.", 190));
        } else {
            JsonObject page = JsonParser.parseString(MallService.read("stubs/data/facebook.json")).getAsJsonObject().getAsJsonObject(parts[2]);
            if (page == null) {
                LocalServers.send(ex, 404, "application/json", error("Object with ID '" + parts[2] + "' does not exist", 100));
            } else {
                LocalServers.send(ex, 200, "application/json; charset=utf-8", posts(parts[2], page, query));
            }
        }
    }

    private static byte[] posts(String pageId, JsonObject page, Map<String, String> query) throws IOException {
        JsonArray posts = page.getAsJsonArray("posts");
        String after = query.get("after");
        // The after cursor is the next post's index, URL-safe Base64 encoded, and is decoded back
        // to that index here; the real API's cursors are opaque strings.
        int from = after == null ? 0 : Integer.parseInt(new String(Base64.getUrlDecoder().decode(after), StandardCharsets.UTF_8));
        JsonObject author = new JsonObject();
        author.addProperty("name", page.get("name").getAsString());
        author.addProperty("id", pageId);
        JsonArray data = new JsonArray();
        for (int i = from; i < Math.min(from + PAGE_SIZE, posts.size()); i++) {
            JsonObject post = posts.get(i).getAsJsonObject().deepCopy();
            post.addProperty("id", pageId + "_" + (i + 1));
            post.add("from", author);
            data.add(post);
        }
        JsonObject result = new JsonObject();
        result.add("data", data);
        if (from + PAGE_SIZE < posts.size()) {
            JsonObject paging = new JsonObject();
            paging.addProperty("next", "https://graph.facebook.com/v2.1/" + pageId + "/posts?access_token="
                    + URLEncoder.encode(query.get("access_token"), "UTF-8") + "&after="
                    + Base64.getUrlEncoder().withoutPadding().encodeToString(String.valueOf(from + PAGE_SIZE).getBytes(StandardCharsets.UTF_8)));
            result.add("paging", paging);
        }
        return result.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] error(String message, int code) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", "OAuthException");
        error.addProperty("code", code);
        JsonObject result = new JsonObject();
        result.add("error", error);
        return result.toString().getBytes(StandardCharsets.UTF_8);
    }
}
