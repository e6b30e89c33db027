// Stands in for the VisioMove licence server (license.renlevex.com): it refuses every licence request.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class LicenceService implements HttpHandler {

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> form = LocalServers.params(LocalServers.body(ex));
        String licence = ex.getRequestURI().getPath().replaceFirst("^/renew/?", "");
        String reason = "licence '" + (licence.isEmpty() ? "none" : licence) + "' refused for map "
                + form.getOrDefault("map", "unknown");
        LocalServers.send(ex, 403, "text/plain; charset=utf-8", reason.getBytes(StandardCharsets.UTF_8));
    }
}
