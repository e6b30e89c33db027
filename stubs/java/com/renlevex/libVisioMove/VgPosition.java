// Stands in for the VisioMove engine's VgPosition: a point (x or longitude, y or latitude, altitude).
package com.renlevex.libVisioMove;

public class VgPosition {
    private double mX, mY, mZ;

    public VgPosition() {
    }

    public VgPosition(double pX, double pY, double pZ) {
        mX = pX;
        mY = pY;
        mZ = pZ;
    }

    public VgPosition(VgPosition pOther) {
        this(pOther.mX, pOther.mY, pOther.mZ);
    }

    public double getMXOrLongitude() {
        return mX;
    }

    public double getMYOrLatitude() {
        return mY;
    }

    public double getMZOrAltitude() {
        return mZ;
    }

    public void setMZOrAltitude(double pZ) {
        mZ = pZ;
    }
}
