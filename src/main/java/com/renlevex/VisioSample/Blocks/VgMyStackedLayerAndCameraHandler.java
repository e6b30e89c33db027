/*
 * Controls which engine layers are visible and where the camera goes, tracking a focused layer by
 * name and whether the view is global. gotoLayer and switchView call the listener before they
 * change state and again after applying it. Both end in applyStack, which shows every layer in
 * global view or only the focused one otherwise. In global view it also lifts the camera above the
 * focused layer. Camera moves are either animated with moveTo plus a render request or immediate
 * with setPosition, and every engine access goes through the surface view, so no call may follow
 * release().
 */
package com.renlevex.VisioSample.Blocks;

import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraHandler;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.libVisioMove.VgICamera;
import com.renlevex.libVisioMove.VgIEngine;
import com.renlevex.libVisioMove.VgILayer;
import com.renlevex.libVisioMove.VgLayerVector;
import com.renlevex.libVisioMove.VgPosition;

import java.util.EnumMap;

/**
 * Shows the layers either as a stack (global view, every layer, spread apart around the focused
 * one) or one at a time (detailed view, only the focused layer), and points the camera.
 */
public class VgMyStackedLayerAndCameraHandler implements VgMyLayerAndCameraHandler {

	public enum VgMyConfigurableParam {
		eLayerMaxSize, eLayerDistance, eLayerDistanceFromCurrent
	}

	private VgMySurfaceView mSurfaceView;
	private VgMyLayerAndCameraListener mListener;
	/**
	 * Tunable values, with defaults set in the constructor; setParam replaces one, and applyStack
	 * reads eLayerMaxSize on its next run.
	 */
	private final EnumMap<VgMyConfigurableParam, Double> mParams = new EnumMap<VgMyConfigurableParam, Double>(VgMyConfigurableParam.class);
	private int mWidth;
	private int mHeight;
	/**
	 * Name of the focused layer; only gotoLayer sets it, and only to a name indexOf finds.
	 */
	private String mFocusedLayer = "";
	/**
	 * Starts in global view, so a first switchToGlobalView does nothing and sends no events.
	 */
	private boolean mGlobalView = true;

	public VgMyStackedLayerAndCameraHandler(VgMySurfaceView pSurfaceView, VgMyLayerAndCameraListener pListener, int pWidth, int pHeight) {
		mSurfaceView = pSurfaceView;
		mListener = pListener;
		mParams.put(VgMyConfigurableParam.eLayerMaxSize, 500.0);
		mParams.put(VgMyConfigurableParam.eLayerDistance, 20.0);
		mParams.put(VgMyConfigurableParam.eLayerDistanceFromCurrent, 100.0);
		refreshParameters(pWidth, pHeight);
	}

	public void setParam(VgMyConfigurableParam pParam, double pValue) {
		mParams.put(pParam, pValue);
	}

	/** Takes the new surface size; the stack view uses it on its next refresh. */
	public void refreshParameters(int pWidth, int pHeight) {
		mWidth = pWidth;
		mHeight = pHeight;
	}

	public void refreshStackView() {
		applyStack(false);
	}

	@Override
	public void gotoLayer(String pLayerName, boolean pAnimated) {
		// A null name, the current layer or an unknown name does nothing, not even a listener
		// call.
		if (pLayerName == null || pLayerName.equals(mFocusedLayer) || indexOf(pLayerName) < 0)
			return;
		String lFrom = mFocusedLayer;
		if (mListener != null)
			mListener.layerWillChangeFrom(this, lFrom, pLayerName);
		VgLayerVector lLayers = engine().editLayerManager().editLayers();
		// The rise is the altitude difference between the target and the previous focus, so the
		// camera keeps its height above the floor: going from altitude 10 to 30 lifts it by 20.
		// With no previous focus the target's full altitude is added.
		double lRise = lLayers.get(indexOf(pLayerName)).getAltitude()
				- (indexOf(lFrom) < 0 ? 0 : lLayers.get(indexOf(lFrom)).getAltitude());
		// Updated before applyStack, so the new layer is the one shown.
		mFocusedLayer = pLayerName;
		VgPosition lCamera = engine().editCamera().getDestination();
		moveCamera(new VgPosition(lCamera.getMXOrLongitude(), lCamera.getMYOrLatitude(), lCamera.getMZOrAltitude() + lRise), pAnimated);
		applyStack(pAnimated);
		if (mListener != null)
			mListener.layerChangedTo(this, lFrom, pLayerName);
	}

	@Override
	public void gotoLookAtPosition(VgPosition pPosition, String pLayerName, boolean pAnimated) {
		gotoLayer(pLayerName, pAnimated);
		VgPosition lCamera = engine().editCamera().getDestination();
		// Keeps the camera height set by gotoLayer and moves it only over the position's x and y.
		moveCamera(new VgPosition(pPosition.getMXOrLongitude(), pPosition.getMYOrLatitude(), lCamera.getMZOrAltitude()), pAnimated);
	}

	@Override
	public void switchToGlobalView(boolean pAnimated) {
		switchView(true, pAnimated);
	}

	@Override
	public void switchToDetailedView(boolean pAnimated) {
		switchView(false, pAnimated);
	}

	@Override
	public boolean isGlobalView() {
		return mGlobalView;
	}

	public void release() {
		mListener = null;
		mSurfaceView = null;
	}

	private void switchView(boolean pGlobal, boolean pAnimated) {
		// A switch to the current view sends no events.
		if (mGlobalView == pGlobal)
			return;
		if (mListener != null)
			mListener.viewWillChange(this, !pGlobal);
		mGlobalView = pGlobal;
		applyStack(pAnimated);
		if (mListener != null)
			mListener.viewDidChange(this, !pGlobal);
	}

	private void applyStack(boolean pAnimated) {
		VgLayerVector lLayers = engine().editLayerManager().editLayers();
		int lFocus = indexOf(mFocusedLayer);
		for (int i = 0; i < lLayers.size(); i++) {
			VgILayer lLayer = lLayers.get(i);
			// In detailed view only the focused index is visible; if no layer is focused, all
			// layers are hidden.
			lLayer.setVisible(mGlobalView || i == lFocus);
		}
		if (mGlobalView && lFocus >= 0) {
			// The camera rises until a layer of the maximum size fits the surface.
			double lHeight = mParams.get(VgMyConfigurableParam.eLayerMaxSize) / 2
					* Math.max(1.0, mHeight > 0 ? (double) mWidth / mHeight : 1.0);
			VgPosition lCamera = engine().editCamera().getDestination();
			// Detailed view leaves the camera where it is.
			moveCamera(new VgPosition(lCamera.getMXOrLongitude(), lCamera.getMYOrLatitude(),
					lLayers.get(lFocus).getAltitude() + lHeight), pAnimated);
		}
	}

	private void moveCamera(VgPosition pPosition, boolean pAnimated) {
		VgICamera lCamera = engine().editCamera();
		if (pAnimated) {
			lCamera.moveTo(pPosition);
			// An animated move also requests a render of the surface; the immediate setPosition
			// does not.
			mSurfaceView.requestRender();
		} else {
			lCamera.setPosition(pPosition);
		}
	}

	private int indexOf(String pLayerName) {
		VgLayerVector lLayers = engine().editLayerManager().editLayers();
		for (int i = 0; i < lLayers.size(); i++) {
			// Linear search by exact name; if names repeat, the first match wins.
			if (lLayers.get(i).getName().equals(pLayerName))
				return i;
		}
		return -1;
	}

	private VgIEngine engine() {
		return mSurfaceView.getApplication().editEngine();
	}
}
