// Stands in for the VisioMove engine's place icon descriptor: the icon texture and its scale.
package com.renlevex.libVisioMove;

public class VgPlaceIconDescriptor {
    private VgITextureRefPtr mIcon;
    private double mScale = 1.0;

    public VgITextureRefPtr getMIcon() {
        return mIcon;
    }

    public void setMIcon(VgITextureRefPtr pIcon) {
        mIcon = pIcon;
    }

    public double getMScale() {
        return mScale;
    }

    public void setMScale(double pScale) {
        mScale = pScale;
    }
}
