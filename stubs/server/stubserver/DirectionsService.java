// Stands in for the Google Directions API (maps.googleapis.com): a straight route from origin to destination as encoded polylines.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DirectionsService implements HttpHandler {

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().equals("/maps/api/directions/json")) {
            LocalServers.send(ex, 404, "text/plain", "no such resource".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // No key parameter is read, so a request succeeds without one, whereas the real Directions
        // API answers REQUEST_DENIED when the key is missing or invalid.
        Map<String, String> query = LocalServers.params(ex.getRequestURI().getRawQuery());
        double[] origin = location(query.get("origin"));
        double[] destination = location(query.get("destination"));
        Map<String, Object> answer = new LinkedHashMap<>();
        if (origin == null || destination == null) {
            answer.put("status", "INVALID_REQUEST");
            answer.put("routes", Collections.emptyList());
            LocalServers.json(ex, 200, answer);
            return;
        }
        // Unlike the real API, which follows the road or footpath network, the route here is
        // always the straight line from origin to destination cut into equal steps; the answer
        // also leaves out the distance, duration and overview_polyline that real routes carry.
        String mode = query.getOrDefault("mode", "driving");
        // One step per segment of the straight line; walking is cut finer.
        int segments = mode.equals("walking") ? 10 : 4;
        List<double[]> points = new ArrayList<>();
        for (int i = 0; i <= segments; i++) {
            double f = (double) i / segments;
            points.add(new double[] {origin[0] + (destination[0] - origin[0]) * f, origin[1] + (destination[1] - origin[1]) * f});
        }
        List<Object> steps = new ArrayList<>();
        for (int i = 0; i < segments; i++) {
            steps.add(Collections.singletonMap("polyline", Collections.singletonMap("points", encode(points.subList(i, i + 2)))));
        }
        Map<String, Object> leg = Collections.singletonMap("steps", steps);
        Map<String, Object> route = Collections.singletonMap("legs", Collections.singletonList(leg));
        answer.put("status", "OK");
        answer.put("routes", Collections.singletonList(route));
        LocalServers.json(ex, 200, answer);
    }

    /** "lat,lng" to two numbers, null when absent or malformed. */
    private static double[] location(String value) {
        // Only a "lat,lng" pair is accepted; the real API also geocodes addresses and place names,
        // which here come back as INVALID_REQUEST.
        String[] parts = value == null ? new String[0] : value.split(",");
        if (parts.length != 2) return null;
        try {
            return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Encoded polyline algorithm: deltas in 1e-5 degrees, zig-zag signed, 5-bit chunks + 63, 0x20 = more follows. */
    static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
