package com.renlevex.VisioSample.Interfaces;

import com.renlevex.libVisioMove.VgPosition;

/**
 * Moves between the map's layers (floors) and views, and points the camera.
 */
public interface VgMyLayerAndCameraHandler {
	void gotoLayer(String pLayerName, boolean pAnimated);

	void gotoLookAtPosition(VgPosition pPosition, String pLayerName, boolean pAnimated);

	void switchToGlobalView(boolean pAnimated);

	void switchToDetailedView(boolean pAnimated);

	boolean isGlobalView();
}
