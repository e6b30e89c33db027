// Stands in for the VisioMove engine's route callback: told of each route the routing module computes.
package com.renlevex.libVisioMove;

public abstract class VgIRouteCallbackRefPtr {
    public abstract void notifyNewRoute(VgIRoute pRoute);
}
