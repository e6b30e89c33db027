// Stands in for the VisioMove engine's module casts.
package com.renlevex.libVisioMove;

public class libVisioMove {
    public static VgIMapModule castToIMapModule(VgIModule pModule) {
        return pModule instanceof VgIMapModule ? (VgIMapModule) pModule : null;
    }

    public static VgIRoutingModule castToIRoutingModule(VgIModule pModule) {
        return pModule instanceof VgIRoutingModule ? (VgIRoutingModule) pModule : null;
    }
}
