// Stands in for the VisioMove engine's "Map" module: the places of the map with their names and icons.
package com.renlevex.libVisioMove;

import java.util.LinkedHashMap;
import java.util.Map;

public class VgIMapModule extends VgIModule {
    private static class Place {
        String mName;
        VgPosition mPosition;
        VgPlaceIconDescriptor mIcon;
    }

    private final Map<String, Place> mPlaces = new LinkedHashMap<String, Place>();

    VgIMapModule() {
        super("Map");
    }

    synchronized void addPlace(String pID, String pName, VgPosition pPosition) {
        Place lPlace = new Place();
        lPlace.mName = pName;
        lPlace.mPosition = pPosition;
        mPlaces.put(pID, lPlace);
    }

    public synchronized void queryAllPlaceIDs(VgStringVector pPlaceIDs) {
        pPlaceIDs.addAll(mPlaces.keySet());
    }

    public synchronized boolean getPlaceName(String pID, String[] pName) {
        Place lPlace = mPlaces.get(pID);
        pName[0] = lPlace == null ? "" : lPlace.mName;
        return lPlace != null;
    }

    public synchronized boolean setPlaceName(String pID, String pName) {
        Place lPlace = mPlaces.get(pID);
        if (lPlace != null) {
            lPlace.mName = pName;
        }
        return lPlace != null;
    }

    public synchronized boolean setPlaceIcon(String pID, VgPlaceIconDescriptor pIcon) {
        Place lPlace = mPlaces.get(pID);
        if (lPlace != null) {
            lPlace.mIcon = new VgPlaceIconDescriptor();
            lPlace.mIcon.setMIcon(pIcon.getMIcon());
            lPlace.mIcon.setMScale(pIcon.getMScale());
        }
        return lPlace != null;
    }

    /** The icon given to the place, or null when it has none. */
    public synchronized VgPlaceIconDescriptor getPlaceIcon(String pID) {
        Place lPlace = mPlaces.get(pID);
        return lPlace == null ? null : lPlace.mIcon;
    }

    /** The place's position (its altitude is its layer's), or null for an unknown place. */
    public synchronized VgPosition getPlacePosition(String pID) {
        Place lPlace = mPlaces.get(pID);
        return lPlace == null ? null : new VgPosition(lPlace.mPosition);
    }
}
