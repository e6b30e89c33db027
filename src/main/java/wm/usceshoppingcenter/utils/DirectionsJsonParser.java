package wm.usceshoppingcenter.utils;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the points of the first route of a Google Directions answer.
 */
public class DirectionsJsonParser {

    /**
     * Decodes the polyline of every step of every leg, in order. An answer without a route
     * (or unreadable) gives the points read so far, usually none.
     */
    public static List<LatLng> parse(String json) {
        List<LatLng> points = new ArrayList<LatLng>();
        try {
            JSONArray routes = new JSONObject(json).getJSONArray("routes");
            if (routes.length() == 0) {
                return points;
            }
            JSONArray legs = routes.getJSONObject(0).getJSONArray("legs");
            for (int i = 0; i < legs.length(); i++) {
                JSONArray steps = legs.getJSONObject(i).getJSONArray("steps");
                for (int j = 0; j < steps.length(); j++) {
                    decode(steps.getJSONObject(j).getJSONObject("polyline").getString("points"), points);
                }
            }
        } catch (JSONException e) {
            return points;
        }
        return points;
    }

    /**
     * Encoded polyline algorithm: per point, latitude then longitude deltas in 1e-5 degrees,
     * zig-zag signed, in 5-bit chunks (low first) offset by 63, 0x20 marking a following chunk.
     */
    private static void decode(String encoded, List<LatLng> points) {
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int result = 0;
                int shift = 0;
                int b;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            points.add(new LatLng(lat / 1E5, lng / 1E5));
        }
    }
}
