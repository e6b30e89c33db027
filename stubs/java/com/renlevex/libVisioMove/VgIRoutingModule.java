// Stands in for the VisioMove engine's "Routing" module: a plain route between two positions, through a lift or stairs between floors.
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.List;

public class VgIRoutingModule extends VgIModule {
    private final List<double[]> mLifts = new ArrayList<double[]>();
    private final List<double[]> mStairs = new ArrayList<double[]>();
    private volatile boolean mAvoidStairs;

    VgIRoutingModule() {
        super("Routing");
    }

    void addConnector(boolean pIsLift, double pX, double pY) {
        (pIsLift ? mLifts : mStairs).add(new double[] { pX, pY });
    }

    public void setAvoidStairs(boolean pAvoidStairs) {
        mAvoidStairs = pAvoidStairs;
    }

    /** Computes the route and hands it to the callback; false when no lift (or stairs) joins the two floors. */
    public boolean computeRoute(VgPosition pStart, VgPosition pEnd, VgIRouteCallbackRefPtr pCallback) {
        boolean lAvoidStairs = mAvoidStairs;
        List<VgPosition> lPoints = new ArrayList<VgPosition>();
        lPoints.add(new VgPosition(pStart));
        if (pStart.getMZOrAltitude() != pEnd.getMZOrAltitude()) {
            double[] lBest = null;
            double lBestLength = Double.MAX_VALUE;
            List<double[]> lConnectors = new ArrayList<double[]>(mLifts);
            if (!lAvoidStairs) {
                lConnectors.addAll(mStairs);
            }
            // Only lifts and stairs are weighed, by the straight-line distance from the start plus
            // the distance to the end, so walls and floor paths play no part here, unlike a
            // routing module that routes over the map.
            for (double[] lConnector : lConnectors) {
                double lLength = Math.hypot(lConnector[0] - pStart.getMXOrLongitude(), lConnector[1] - pStart.getMYOrLatitude())
                        + Math.hypot(lConnector[0] - pEnd.getMXOrLongitude(), lConnector[1] - pEnd.getMYOrLatitude());
                if (lLength < lBestLength) {
                    lBest = lConnector;
                    lBestLength = lLength;
                }
            }
            if (lBest == null) {
                return false;
            }
            lPoints.add(new VgPosition(lBest[0], lBest[1], pStart.getMZOrAltitude()));
            lPoints.add(new VgPosition(lBest[0], lBest[1], pEnd.getMZOrAltitude()));
        }
        lPoints.add(new VgPosition(pEnd));
        pCallback.notifyNewRoute(new VgIRoute(lPoints));
        return true;
    }
}
