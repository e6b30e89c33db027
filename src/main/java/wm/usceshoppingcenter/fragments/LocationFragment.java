/*
 * Map screen that draws a route from the user's position to a fixed point, with car, walk, bus and
 * tram selectors. The location client connects in onStart and disconnects in onStop. On connect it
 * takes the last known fix and asks for updates, and updates stop after the first one arrives.
 * Each fix, each car or walk tap, and map readiness call loadDirections. It removes the drawn
 * route, cancels the previous request and fetches a new one, then draws the parsed points as a
 * polyline. The map, the fix and the travel mode are shared state, and a route is fetched only
 * once both the map and a fix exist.
 */
package wm.usceshoppingcenter.fragments;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import wm.usceshoppingcenter.App;
import wm.usceshoppingcenter.R;
import wm.usceshoppingcenter.global.Constants;
import wm.usceshoppingcenter.utils.DirectionsJsonParser;

public class LocationFragment extends Fragment implements
        OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Route destination, the first camera centre and the marker position.
     */
    private static final LatLng OBJECT_COORDINATES = new LatLng(44.815439, 20.437206);

    /**
     * Null until onMapReady; loadDirections returns early while it is null.
     */
    private GoogleMap map;

    private GoogleApiClient googleApiClient;
    /**
     * Asks for balanced-power fixes every 5000 ms.
     */
    private LocationRequest locationRequest;

    private SupportMapFragment mapFragment;

    /**
     * Polylines currently on the map. They are removed before each new request, so routes do not
     * pile up.
     */
    private List<Polyline> directions = new ArrayList<Polyline>();

    /**
     * The last directions request. The next request and onDestroy cancel it, so only one route is
     * drawn and no response reaches a detached fragment.
     */
    private StringRequest directionsRequest;

    /**
     * Latest fix. It stays null until the client connects and a fix is known.
     */
    private Location currentLocation;

    /**
     * True for car and false for walking. It selects both the mode parameter and the line colour.
     */
    private boolean driving = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Built in onCreate, so the same client lasts across view recreation. onStart connects it.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(5000);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_location, container, false);

        // bottom buttons
        final ViewGroup buttonContainer = (ViewGroup) rootView.findViewById(R.id.location_button_container);
        // The first page serves car and walk; later pages serve bus and tram.
        final ViewAnimator viewAnimator = (ViewAnimator) rootView.findViewById(R.id.location_view_animator);
        viewAnimator.setInAnimation(getActivity(), R.anim.slide_in_left);
        viewAnimator.setOutAnimation(getActivity(), R.anim.slide_out_right);

        // Indexed like the button children: car, walk, bus, tram. activeImageResArray uses the
        // same order.
        final int[] imageResArray = new int[] {
                R.drawable.location_car,
                R.drawable.location_walk,
                R.drawable.location_bus,
                R.drawable.location_tram
        };

        final int[] activeImageResArray = new int[] {
                R.drawable.location_car_active,
                R.drawable.location_walk_active,
                R.drawable.location_bus_active,
                R.drawable.location_tram_active
        };

        // Expects the container to hold ImageView buttons in the same order as the two arrays.
        for (int i = 0; i < buttonContainer.getChildCount(); i++) {

            // Copied into a final local so each listener keeps its own index.
            final int position = i;

            buttonContainer.getChildAt(i).setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {

                    // car and walk share the first page of the animator
                    final int toDisplayedChild = position == 0 ? position : position - 1;

                    // Position 2 (bus) maps to page 1 and position 3 (tram) to page 2, while
                    // positions 0 and 1 both map to page 0.
                    if (toDisplayedChild != viewAnimator.getDisplayedChild()) {
                        viewAnimator.setDisplayedChild(toDisplayedChild);
                    }

                    // Only car and walk change the route; bus and tram only switch the page.
                    if (toDisplayedChild == 0) {
                        // Tapping walk (position 1) sets driving to false and, if a fix exists,
                        // reloads the route in walking mode.
                        driving = position == 0;
                        if (currentLocation != null) {
                            loadDirections(currentLocation);
                        }
                    }

                    // Only the tapped button shows its active image; every other button reverts to
                    // its plain image.
                    for (int j = 0; j < buttonContainer.getChildCount(); j++) {
                        ImageView imageView = (ImageView) buttonContainer.getChildAt(j);
                        imageView.setImageResource(position == j ? activeImageResArray[j] : imageResArray[j]);
                    }

                }

            });

        }

        // Only the first onCreateView adds the map fragment. Later calls find the field set and
        // only ask for the map again.
        if (mapFragment == null) {

            mapFragment = SupportMapFragment.newInstance();

            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.location_map, mapFragment)
                    .commit();

        }

        // onMapReady is called back once the map is usable, which can be after this method
        // returns.
        mapFragment.getMapAsync(this);

        // bus line view
        final ImageView busLineImage = (ImageView) rootView.findViewById(R.id.location_bus_line_image);
        final ViewGroup busLinesContainer = (ViewGroup) rootView.findViewById(R.id.location_bus_lines);

        // Adds one label per bus line, in the map's key order. Each key maps to the image resource
        // shown when that line is tapped.
        for (String busLine : Constants.BUS_LINES_MAPPING.keySet()) {
            TextView textView = (TextView) inflater.inflate(R.layout.item_transport_line, busLinesContainer, false);
            textView.setText(busLine);
            final int imageRes = Constants.BUS_LINES_MAPPING.get(busLine);
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    busLineImage.setImageResource(imageRes);

                    for (int i = 0; i < busLinesContainer.getChildCount(); i++) {
                        // indexOfChild finds the tapped label. That label is selected and all
                        // others are deselected.
                        busLinesContainer.getChildAt(i).setSelected(busLinesContainer.indexOfChild(view) == i);
                    }

                }

            });
            busLinesContainer.addView(textView);
        }

        // Requires at least one bus line. The first label starts selected, while busLineImage
        // keeps its layout image until a tap.
        busLinesContainer.getChildAt(0).setSelected(true);

        // tram line view
        final ViewGroup tramLinesContainer = (ViewGroup) rootView.findViewById(R.id.location_tram_lines);

        // Tram labels only toggle selection; no image is tied to them.
        for (String tramLine : Constants.TRAM_LINES) {
            TextView textView = (TextView) inflater.inflate(R.layout.item_transport_line, tramLinesContainer, false);
            textView.setText(tramLine);
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    for (int i = 0; i < tramLinesContainer.getChildCount(); i++) {
                        tramLinesContainer.getChildAt(i).setSelected(tramLinesContainer.indexOfChild(view) == i);
                    }

                }

            });
            tramLinesContainer.addView(textView);
        }

        tramLinesContainer.getChildAt(0).setSelected(true);

        return rootView;

    }

    @Override
    public void onStart() {
        super.onStart();
        if (googleApiClient != null) {
            // Connecting leads to onConnected or onConnectionFailed.
            googleApiClient.connect();
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        // Location updates stop when the screen is left, while the connection lasts until onStop.
        stopLocationUpdates();

    }

    @Override
    public void onStop() {
        super.onStop();
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (directionsRequest != null) {
            directionsRequest.cancel();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {}

    @Override
    public void onConnected(Bundle bundle) {

        // Null when no recent fix exists. In that case the route waits for onLocationChanged.
        currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

        if (currentLocation != null) {
            loadDirections(currentLocation);
        }

        // Updates are requested even when a last fix exists, so a newer fix can replace it.
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);

    }

    @Override
    public void onConnectionSuspended(int cause) {}

    @Override
    public void onLocationChanged(Location location) {

        // A fix equal to the current one leaves the route as it is.
        if (!location.equals(currentLocation)) {
            currentLocation = location;
            loadDirections(currentLocation);
        }

        // Updates stop after the first delivered fix, so each connection follows at most one fix
        // beyond the last known one.
        stopLocationUpdates();

    }

    private void stopLocationUpdates() {

        // remove location listener
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }

    }

    @Override
    public void onMapReady(GoogleMap map) {

        this.map = map;

        // Shows the user's position on the map. The setting below adds a button that centres on
        // it.
        map.setMyLocationEnabled(true);
        final UiSettings settings = map.getUiSettings();
        settings.setZoomControlsEnabled(true);
        settings.setCompassEnabled(true);
        settings.setMyLocationButtonEnabled(true);
        settings.setAllGesturesEnabled(true);

        map.setTrafficEnabled(true);

        // Zoom level 12, centred on the destination.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(OBJECT_COORDINATES, 12));
        // showInfoWindow opens the marker's title without a tap.
        Marker marker = map.addMarker(new MarkerOptions().title(getString(R.string.app_name)).position(OBJECT_COORDINATES));
        marker.showInfoWindow();

        // A fix that came before the map was ready gets its route now.
        if (currentLocation != null) {
            loadDirections(currentLocation);
        }

    }

    private void loadDirections(Location from) {

        // Routes are drawn on the map, so none is asked for before onMapReady.
        if (map == null) {
            return;
        }

        // Removes the old route lines from the map before a new route is drawn.
        for (Polyline polyline : directions) {
            polyline.remove();
        }

        directions.clear();
        // A cancelled request no longer calls its listener, so a slow older response cannot add a
        // second route.
        if (directionsRequest != null) {
            directionsRequest.cancel();
        }

        // The origin comes from the fix and the destination from the constant. The mode is driving
        // or walking, following the flag.
        String url = new StringBuilder("http://maps.googleapis.com/maps/api/directions/json")
                .append("?")
                .append("origin")
                .append("=")
                .append(from.getLatitude())
                .append(",")
                .append(from.getLongitude())
                .append("&")
                .append("destination")
                .append("=")
                .append(OBJECT_COORDINATES.latitude)
                .append(",")
                .append(OBJECT_COORDINATES.longitude)
                .append("&")
                .append("sensor")
                .append("=")
                .append("true")
                .append("&")
                .append("mode")
                .append("=")
                .append(driving ? "driving" : "walking")
                .toString();

        directionsRequest = new StringRequest(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String json) {

                // DirectionsJsonParser turns the response text into the route's list of points.
                List<LatLng> points = DirectionsJsonParser.parse(json);
                PolylineOptions lineOptions = new PolylineOptions();
                lineOptions.width(8);
                // The colour reads driving when the response arrives, not when the request was
                // made.
                lineOptions.color(getResources().getColor(driving ? R.color.main_red : R.color.main_green));
                lineOptions.addAll(points);
                // Stored so the next loadDirections can remove this line.
                directions.add(map.addPolyline(lineOptions));

            }

        }, new Response.ErrorListener() {

            // Errors are ignored. The old route was already removed, so the map shows no route.
            @Override
            public void onErrorResponse(VolleyError error) {}

        });

        // Queued without a tag; onDestroy and the next request cancel it through the field
        // instead.
        App.getInstance().addToRequestQueue(directionsRequest);

    }

}
