/*
 * Checks the location screen, reached from the contact screen. A simulated GPS fix sets the
 * route's start, and the map is taken through getMapAsync. The test checks the mall marker, the
 * route line and its colour for two modes, then the bus and tram pages, and leaving before the
 * route returns. A second test feeds DirectionsJsonParser one valid answer and two that hold no
 * route.
 */
package wm.usceshoppingcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import wm.usceshoppingcenter.utils.DirectionsJsonParser;

/** The location screen (map marker, route lines by mode, bus and tram pages); directions decoding. */
public class LocationTest extends AppTestBase {

    private static void assertAt(double lat, double lng, LatLng point) {
        // Coordinates are compared within 1e-5 degrees.
        assertEquals(lat, point.latitude, 1e-5);
        assertEquals(lng, point.longitude, 1e-5);
    }

    @Test
    public void mapShowsMallAndRouteByModeThenBusAndTramLines() throws Exception {
        MainActivity activity = startApp();
        activity.onBackPressed();
        settle(100);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(44.8);
        here.setLongitude(20.46);
        here.setTime(System.currentTimeMillis());
        // The fix is set before the screen opens, so the route is computed from it.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        shadowOf(activity).clickMenuItem(R.id.menu_contact);
        settle(100);
        activity.findViewById(R.id.contact_location_button).performClick();
        settle(300);

        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content)
                .getChildFragmentManager().findFragmentById(R.id.location_map)).getMapAsync(m -> map[0] = m);
        settle(100);
        Marker marker = map[0].getMarkers().get(0);
        assertEquals(activity.getString(R.string.app_name), marker.getTitle());
        assertAt(44.815439, 20.437206, marker.getPosition());

        int green = activity.getResources().getColor(R.color.main_green);
        List<Polyline> lines = map[0].getPolylines();
        assertTrue(until(() -> lines.size() == 1));
        assertEquals(activity.getResources().getColor(R.color.main_red), lines.get(0).getColor());
        List<LatLng> points = lines.get(0).getPoints();
        // The route runs from the simulated fix to the mall marker.
        assertAt(44.8, 20.46, points.get(0));
        assertAt(44.815439, 20.437206, points.get(points.size() - 1));

        ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.location_button_container);
        buttons.getChildAt(1).performClick();
        // Another mode still leaves a single line, now green.
        assertTrue(until(() -> lines.size() == 1 && lines.get(0).getColor() == green));

        buttons.getChildAt(2).performClick();
        settle(100);
        ViewGroup busLines = (ViewGroup) activity.findViewById(R.id.location_bus_lines);
        assertEquals(12, busLines.getChildCount());
        busLines.getChildAt(6).performClick();
        assertEquals("77", ((TextView) busLines.getChildAt(6)).getText());
        assertTrue(busLines.getChildAt(6).isSelected() && !busLines.getChildAt(0).isSelected());
        ImageView image = (ImageView) activity.findViewById(R.id.location_bus_line_image);
        assertEquals(R.drawable.mapa1, shadowOf(image.getDrawable()).getCreatedFromResId());

        buttons.getChildAt(3).performClick();
        settle(100);
        List<String> screen = screen(activity);
        assertTrue(screen + "", screen.containsAll(Arrays.asList("7", "7L", "9", "13")) && !screen.contains("77"));

        // leaving the screen before the route has come back
        buttons.getChildAt(0).performClick();
        activity.onBackPressed();
        // The wait lets a late answer arrive after the screen is gone; the test only needs nothing
        // to throw.
        settle(500);
    }

    @Test
    public void directionsParserDecodesEveryStepAndIgnoresMissingRoutes() {
        // Google's documented example, then a second step that starts again from zero
        String json = "{\"routes\":[{\"legs\":[{\"steps\":["
                + "{\"polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"}},"
                + "{\"polyline\":{\"points\":\"_p~iF~ps|U\"}}]}]}]}";
        List<LatLng> points = DirectionsJsonParser.parse(json);
        // Three points come from the first step and one from the second.
        assertEquals(4, points.size());
        assertAt(38.5, -120.2, points.get(0));
        assertAt(40.7, -120.95, points.get(1));
        assertAt(43.252, -126.453, points.get(2));
        assertAt(38.5, -120.2, points.get(3));

        // An empty route list and text that is not JSON both give an empty list rather than an
        // error.
        assertEquals(0, DirectionsJsonParser.parse("{\"status\":\"ZERO_RESULTS\",\"routes\":[]}").size());
        assertEquals(0, DirectionsJsonParser.parse("<html>").size());
    }
}
