// Stand-in for Play services' Marker: a marker on a GoogleMap: its title and position.
package com.google.android.gms.maps.model;

public final class Marker {

    private final String title;
    private final LatLng position;

    public Marker(MarkerOptions options) {
        title = options.getTitle();
        position = options.getPosition();
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void showInfoWindow() {
    }
}
