/*
 * Callbacks through which a location provider reports changes, each tagged with the provider's
 * name.
 */
package com.renlevex.VisioSample.Interfaces;

import com.renlevex.libVisioMove.VgPosition;

/**
 * Receives what a location provider reports.
 */
public interface VgMyLocationListener {
	/**
	 * Accuracy, heading and position are reported in separate calls.
	 */
	void notifyAccuracyDidChange(String provider, double accuracy);

	void notifyContextDidChange(String provider, int context);

	/**
	 * The floor is given as a name, not as an altitude.
	 */
	void notifyFloorDidChange(String provider, String floor);

	void notifyHeadingDidChange(String provider, double heading);

	void notifyLocationProviderDisabled(String provider);

	void notifyLocationProviderEnabled(String provider);

	void notifyPositionDidChange(String provider, VgPosition newPos);

	void notifyStatusDidChange(String provider, int status);
}
