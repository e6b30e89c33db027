// Stand-in for Play services' Polyline: a line on a GoogleMap; remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<Polyline> mapPolylines;
    private final List<LatLng> points;
    private final int color;

    public Polyline(List<Polyline> mapPolylines, PolylineOptions options) {
        this.mapPolylines = mapPolylines;
        points = new ArrayList<LatLng>(options.getPoints());
        color = options.getColor();
    }

    public void remove() {
        mapPolylines.remove(this);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }
}
