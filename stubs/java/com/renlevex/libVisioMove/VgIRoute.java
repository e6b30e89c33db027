// Stands in for a route the VisioMove routing module computed: the points from start to end.
package com.renlevex.libVisioMove;

import java.util.Collections;
import java.util.List;

public class VgIRoute {
    private final List<VgPosition> mPoints;

    VgIRoute(List<VgPosition> pPoints) {
        mPoints = Collections.unmodifiableList(pPoints);
    }

    public List<VgPosition> getPoints() {
        return mPoints;
    }
}
