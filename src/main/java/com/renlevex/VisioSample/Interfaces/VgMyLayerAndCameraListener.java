package com.renlevex.VisioSample.Interfaces;

/**
 * Told before and after the focused layer or the view (global or detailed) changes.
 */
public interface VgMyLayerAndCameraListener {
	void layerWillChangeFrom(VgMyLayerAndCameraHandler pSender, String pLayerFrom, String pLayerTo);

	void layerChangedTo(VgMyLayerAndCameraHandler pSender, String pLayerFrom, String pLayerTo);

	void viewWillChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed);

	void viewDidChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed);
}
