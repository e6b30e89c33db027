// Stands in for a route the VisioMove routing module computed: the points from start to end.
package com.renlevex.libVisioMove;

import java.util.Collections;
import java.util.List;

public class VgIRoute {
    private final List<VgPosition> mPoints;
    private final boolean mAvoidStairs;

    VgIRoute(List<VgPosition> pPoints, boolean pAvoidStairs) {
        mPoints = Collections.unmodifiableList(pPoints);
        mAvoidStairs = pAvoidStairs;
    }

    public List<VgPosition> getPoints() {
        return mPoints;
    }

    public boolean isAvoidingStairs() {
        return mAvoidStairs;
    }
}
