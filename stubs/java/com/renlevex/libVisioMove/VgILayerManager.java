// Stands in for the VisioMove engine's layer manager: the layers of the loaded map.
package com.renlevex.libVisioMove;

public class VgILayerManager {
    private final VgLayerVector mLayers = new VgLayerVector();

    public VgLayerVector editLayers() {
        return mLayers;
    }

    /** Name of the layer whose altitude is nearest to the given one, or null without layers. */
    public String getLayerNameAtAltitude(double pAltitude) {
        VgILayer lBest = null;
        for (VgILayer lLayer : mLayers) {
            if (lBest == null || Math.abs(lLayer.getAltitude() - pAltitude) < Math.abs(lBest.getAltitude() - pAltitude)) {
                lBest = lLayer;
            }
        }
        return lBest == null ? null : lBest.getName();
    }
}
