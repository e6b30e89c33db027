// Stands in for the VisioMove engine's layer (a floor): name, altitude, and how the stack view shows it.
package com.renlevex.libVisioMove;

public class VgILayer {
    private final String mName;
    private final double mAltitude;
    private boolean mVisible = true;

    VgILayer(String pName, double pAltitude) {
        mName = pName;
        mAltitude = pAltitude;
    }

    public String getName() {
        return mName;
    }

    public double getAltitude() {
        return mAltitude;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean pVisible) {
        mVisible = pVisible;
    }
}
