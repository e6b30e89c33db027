// Stands in for the map manager (mapmanager.renlevex.com): the account's map list and the map download, from the asset map file and stubs/data/mapmanager.txt.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapManagerService implements HttpHandler {

    private static final Path MAP_FILE = Paths.get("src/main/assets/vg_config.txt");
    private static final Path MAPS = Paths.get("stubs/data/mapmanager.txt");

    /** When set, the account lists its maps under this name in place of the asset map's. */
    public static volatile String listedName;

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (!signedIn(ex.getRequestHeaders().getFirst("Authorization"))) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"mapmanager\"");
            LocalServers.send(ex, 401, "text/plain", "sign in required".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = null;
        for (String line : Files.readAllLines(MAP_FILE, StandardCharsets.UTF_8)) {
            if (line.startsWith("map ")) name = line.substring(4).trim();
        }
        List<Map<String, Object>> maps = new ArrayList<>();
        for (String line : Files.readAllLines(MAPS, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f.length < 4 || f[0].startsWith("#")) continue;
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("id", Long.parseLong(f[0]));
            map.put("name", listedName != null ? listedName : name);
            map.put("version", f[1]);
            map.put("license_id", f[2]);
            map.put("secret_code", Long.parseLong(f[3]));
            maps.add(map);
        }
        String path = ex.getRequestURI().getPath();
        if (path.endsWith("/list")) {
            LocalServers.json(ex, 200, Collections.singletonMap("maps", maps));
            return;
        }
        String id = LocalServers.params(ex.getRequestURI().getRawQuery()).get("id");
        for (Map<String, Object> map : maps) {
            if (path.endsWith("/download") && String.valueOf(map.get("id")).equals(id)) {
                LocalServers.send(ex, 200, "text/plain; charset=utf-8", Files.readAllBytes(MAP_FILE));
                return;
            }
        }
        LocalServers.send(ex, 404, "text/plain", ("no map " + id).getBytes(StandardCharsets.UTF_8));
    }

    private static boolean signedIn(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) return false;
        try {
            String[] user = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            return user.length == 2 && !user[0].isEmpty() && !user[1].isEmpty();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
