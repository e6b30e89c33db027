// Stands in for the VisioMove engine's camera: a position looking straight down, moved at once or at the next frame.
package com.renlevex.libVisioMove;

public class VgICamera {
    private VgPosition mPosition = new VgPosition();
    private VgPosition mTarget;

    public synchronized void setPosition(VgPosition pPosition) {
        mPosition = new VgPosition(pPosition);
        mTarget = null;
    }

    public synchronized VgPosition getPosition() {
        return new VgPosition(mPosition);
    }

    /** Where the camera is going: the pending move's position, else its position. */
    public synchronized VgPosition getDestination() {
        return new VgPosition(mTarget != null ? mTarget : mPosition);
    }

    /** Animated move: the camera reaches the position when the next frame is rendered. */
    public synchronized void moveTo(VgPosition pPosition) {
        mTarget = new VgPosition(pPosition);
    }

    /** Renders one frame of a pending move; true when the camera moved. */
    public synchronized boolean animate() {
        if (mTarget == null) {
            return false;
        }
        mPosition = mTarget;
        mTarget = null;
        return true;
    }

    /** Screen point {x, y} of a map position on a view of the given size; the view spans twice the height above it. */
    public synchronized float[] projectToScreen(VgPosition pPosition, int pWidth, int pHeight) {
        double lScale = scale(pPosition.getMZOrAltitude(), pWidth);
        return new float[] {
            (float) (pWidth / 2.0 + (pPosition.getMXOrLongitude() - mPosition.getMXOrLongitude()) * lScale),
            (float) (pHeight / 2.0 + (pPosition.getMYOrLatitude() - mPosition.getMYOrLatitude()) * lScale) };
    }

    private double scale(double pAltitude, int pWidth) {
        return pWidth / (2.0 * Math.max(1.0, mPosition.getMZOrAltitude() - pAltitude));
    }
}
