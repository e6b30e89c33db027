/*
 * Acts as a location listener that remembers the latest position and floor. It moves the camera to
 * the position while tracking is enabled. A default-constructed VgPosition means "no position
 * yet". The first position update that arrives while the stored position is still that default
 * turns tracking on through enable(). enable() also refuses to start until such a position exists.
 * Once enabled, each position update calls gotoLookAtPosition, but only after a floor has been
 * reported. A single optional listener hears enable and disable events.
 */
package com.renlevex.VisioSample.Blocks;

import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraHandler;
import com.renlevex.VisioSample.Interfaces.VgMyLocationListener;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgPosition;

/**
 * This class tracks the current position and the current layer.
 * When tracking is enabled, the camera follows the current position.
 *
 * The first position received enables the tracking.
 */
public class VgMyPositionTracker implements VgMyLocationListener {
	
	/*
	 *  Public Interface
	 */
	public interface VgMyPositionTrackerListener
	{
		public void notifyPositionTrackerEnabled();
		public void notifyPositionTrackerDisabled();
	}
	
	/*
	 *  Public methods
	 */
	public void enable()
	{
		// Tracking only starts if one coordinate differs from the default value. Before any
		// position arrives, this call does nothing and notifies no one.
		VgPosition lEmptyPos = new VgPosition();
		// If the current position is still the original one, we don't consider it
		if ((mCurrentPosition.getMXOrLongitude() != lEmptyPos.getMXOrLongitude()) 
			|| (mCurrentPosition.getMYOrLatitude()!=lEmptyPos.getMYOrLatitude()) )
		{
			mIsEnabled = true;
			// Replaying the stored position moves the camera straight away, without waiting for
			// the next update.
			this.notifyPositionDidChange("this", this.mCurrentPosition);
			if (this.mPositionTrackerListener != null)
				this.mPositionTrackerListener.notifyPositionTrackerEnabled();
		}
	}
	
	public void disable()
	{
		mIsEnabled = false;
		// The listener is notified even if tracking was already disabled.
		if (this.mPositionTrackerListener != null)
			this.mPositionTrackerListener.notifyPositionTrackerDisabled();
	}
	
	public boolean isEnabled()
	{
		return mIsEnabled;
	}
	
    public void addPositionTrackerListener(VgMyPositionTrackerListener pPositionTrackerListener)
    {
    	// There is only one listener slot, so adding a listener replaces the previous one.
    	this.mPositionTrackerListener = pPositionTrackerListener;
    }
       
    void removePositionTrackerListener(VgMyPositionTrackerListener pPositionTrackerListener)
    {
    	// The slot is cleared whatever listener is passed.
    	this.mPositionTrackerListener  = null;
    }
	
	/*
	 *  Constructors
	 */
	// ---------------------------------------------------------------------------------
	public VgMyPositionTracker(VgIApplication pVgApplication, 
			VgMyLayerAndCameraHandler pLayerAndCameraHandler) {
		this.mVgApplication = pVgApplication;
		this.mLayerAndCameraHandler = pLayerAndCameraHandler;
	 
	}
	
	/*
	 * Protected/Private methods
	 */
	@Override
	public void notifyAccuracyDidChange(String provider, double accuracy) {
		
	}

	/**
	 * Context, heading, accuracy, provider and status callbacks leave the tracker unchanged.
	 */
	@Override
	public void notifyContextDidChange(String provider, int context) {
		
	}

	/**
	 * Only the floor is stored here. The camera moves on the next position update.
	 */
	@Override
	public void notifyFloorDidChange(String provider, String floor) {
		// The current layer is updated
		mCurrentLayer = floor;
	}

	@Override
	public void notifyHeadingDidChange(String provider, double heading) {
		
	}

	@Override
	public void notifyLocationProviderDisabled(String provider) {
	}

	@Override
	public void notifyLocationProviderEnabled(String provider) {
		
	}

	@Override
	public void notifyPositionDidChange(String provider, VgPosition newPos) {

		// Case of position initialization
		boolean lEnablePositionTrackerFlag = false;
		VgPosition lEmptyPos = new VgPosition();
		
		// The check is done before the position is overwritten, so auto-enable fires only while no
		// real position has been stored.
		if ( (this.mCurrentPosition.getMXOrLongitude() == lEmptyPos.getMXOrLongitude()) 
				&& (this.mCurrentPosition.getMYOrLatitude()==lEmptyPos.getMYOrLatitude()) )
			lEnablePositionTrackerFlag = true;
		
		this.mCurrentPosition = new VgPosition(newPos);

		if ( lEnablePositionTrackerFlag ) {
			// enable() re-enters this method. By then the stored position is no longer the
			// default, so the nested call does not enable again. If newPos itself equals the
			// default, enable() does nothing.
			this.enable(); 
		}
		
		if (mIsEnabled) {
			// An empty floor means none has been reported, so the camera stays put until
			// notifyFloorDidChange supplies one.
			if (mCurrentLayer.length() > 0) {
				// Moves the camera to the current position
				mLayerAndCameraHandler.gotoLookAtPosition(this.mCurrentPosition, mCurrentLayer, true);
			}
		}
	}

	@Override
	public void notifyStatusDidChange(String provider, int status) {
		
	}
	
	/*
	 * Attributes
	 */
	protected VgPosition mCurrentPosition = new VgPosition();
	protected VgIApplication mVgApplication;
	protected VgMyLayerAndCameraHandler mLayerAndCameraHandler;
	protected VgMyPositionTrackerListener mPositionTrackerListener = null;
	protected String mCurrentLayer = "";
	/**
	 * Set only by enable() once a position exists, and cleared by disable().
	 */
	protected boolean mIsEnabled = false;

}
