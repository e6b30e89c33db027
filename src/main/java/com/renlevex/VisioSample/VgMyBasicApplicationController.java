/*
 * Owns the map setup and wires the sample's parts together: setup() loads the configured map into
 * the engine, and setters plug in the handler, listeners, route creator, route displays and
 * bubble. Layer and camera calls are forwarded to the handler when one is set. The handler's
 * change events, which this class receives as a listener, are passed on to every registered
 * listener. Routes arrive through mRouteCallback and go to each route display. A touch listener
 * turns short taps into a search, queued to the surface, for the nearest place on a shown layer,
 * which anchors or hides the bubble.
 */
package com.renlevex.VisioSample;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.renlevex.VisioSample.Blocks.VgMyBubbleView;
import com.renlevex.VisioSample.Blocks.VgMyRoutingHelper;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraHandler;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener;
import com.renlevex.VisioSample.Interfaces.VgMyRouteCreator;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgIRoute;
import com.renlevex.libVisioMove.VgIRouteCallbackRefPtr;
import com.renlevex.libVisioMove.VgIRoutingModule;
import com.renlevex.libVisioMove.VgILayer;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgStringVector;
import com.renlevex.libVisioMove.libVisioMove;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loads the map into the surface's engine and ties the blocks together: the layer and camera
 * handler (whose changes it passes on to its listeners), the route creator and route displays, and
 * the bubble anchored to a tapped place.
 */
public class VgMyBasicApplicationController implements VgMyLayerAndCameraHandler, VgMyLayerAndCameraListener, VgMyRouteCreator {

	/**
	 * Fans each new route out to every registered route display; it is public so it can be handed
	 * to computeRoute.
	 */
	public VgIRouteCallbackRefPtr mRouteCallback = new VgIRouteCallbackRefPtr() {
		@Override
		public void notifyNewRoute(VgIRoute pRoute) {
			for (VgMyRoutingHelper lDisplay : mRouteDisplays)
				lDisplay.displayRoute(pRoute);
		}
	};

	private VgMySurfaceView mSurfaceView;
	private String mConfigurationFile = "";
	private String mLicenseUrl = "";
	/**
	 * Passed together with the configuration file and license URL to loadConfiguration.
	 */
	private long mSecretCode;
	private boolean mValid;
	private VgMyLayerAndCameraHandler mLayerAndCameraHandler;
	private VgMyRouteCreator mRouteCreator;
	private VgMyBubbleView mAnchoredDisplay;
	/**
	 * Copy-on-write lists let events be sent while listeners or displays are added from another
	 * thread, without a ConcurrentModificationException.
	 */
	private final List<VgMyLayerAndCameraListener> mListeners = new CopyOnWriteArrayList<VgMyLayerAndCameraListener>();
	private final List<VgMyRoutingHelper> mRouteDisplays = new CopyOnWriteArrayList<VgMyRoutingHelper>();

	public VgMyBasicApplicationController(Activity pActivity, VgMySurfaceView pSurfaceView) {
		mSurfaceView = pSurfaceView;
		// Largest movement, in pixels, that still counts as a tap.
		final int lTouchSlop = ViewConfiguration.get(pActivity).getScaledTouchSlop();
		// A tap (a touch that ends where it began) anchors the bubble to the place under it.
		mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
			private float mDownX, mDownY;

			@Override
			public boolean onTouch(View pView, MotionEvent pEvent) {
				if (pEvent.getAction() == MotionEvent.ACTION_DOWN) {
					mDownX = pEvent.getX();
					mDownY = pEvent.getY();
				} else if (pEvent.getAction() == MotionEvent.ACTION_UP
						&& Math.hypot(pEvent.getX() - mDownX, pEvent.getY() - mDownY) <= lTouchSlop) {
					// Example: with a slop of 8, a touch down at (100,100) and up at (104,103) is
					// 5 pixels apart and counts as a tap; a 30-pixel drag does not.
					final float lX = pEvent.getX(), lY = pEvent.getY();
					// The search is queued with queueEvent, where the engine is used; the bubble
					// itself moves its view work to the UI thread.
					mSurfaceView.queueEvent(new Runnable() {
						@Override
						public void run() {
							anchorToPlaceAt(lX, lY);
						}
					});
				}
				// Returning true consumes every event, so the view's own onTouchEvent does not
				// run.
				return true;
			}
		});
	}

	public void setConfigurationFile(String pConfigurationFile) {
		mConfigurationFile = pConfigurationFile;
	}

	public void setLicenseUrl(String pLicenseUrl) {
		mLicenseUrl = pLicenseUrl;
	}

	public void setSecretCode(long pSecretCode) {
		mSecretCode = pSecretCode;
	}

	/** Loads the configured map; false (with the engine's last error set) when it cannot be used. */
	public boolean setup() {
		// Must run before the modules and layers are used; the result is kept for
		// isVisioMoveValid.
		mValid = mSurfaceView.getApplication().editEngine().editDatabase().loadConfiguration(mConfigurationFile, mSecretCode, mLicenseUrl);
		return mValid;
	}

	public boolean isVisioMoveValid() {
		return mValid;
	}

	public boolean hasMapModule() {
		return libVisioMove.castToIMapModule(mSurfaceView.getApplication().editModuleManager().queryModule("Map")) != null;
	}

	public boolean hasRoutingModule() {
		return routingModule() != null;
	}

	public void setLayerAndCameraHandler(VgMyLayerAndCameraHandler pHandler) {
		mLayerAndCameraHandler = pHandler;
	}

	public void addLayerAndCameraListener(VgMyLayerAndCameraListener pListener) {
		// Adding the same listener again is ignored, so it is not notified twice.
		if (!mListeners.contains(pListener))
			mListeners.add(pListener);
	}

	public void setRouteCreator(VgMyRouteCreator pRouteCreator) {
		mRouteCreator = pRouteCreator;
	}

	public void addRouteDisplay(VgMyRoutingHelper pRouteDisplay) {
		if (!mRouteDisplays.contains(pRouteDisplay))
			mRouteDisplays.add(pRouteDisplay);
	}

	public void setAnchoredDisplay(VgMyBubbleView pDisplay) {
		mAnchoredDisplay = pDisplay;
	}

	@Override
	public void setRoutePoint(RoutePoint pRoutePoint, String pPlaceID) {
		// Without a route creator the call is dropped.
		if (mRouteCreator != null)
			mRouteCreator.setRoutePoint(pRoutePoint, pPlaceID);
	}

	public void setAvoidStairs(boolean pAvoidStairs) {
		VgIRoutingModule lRouting = routingModule();
		if (lRouting != null)
			lRouting.setAvoidStairs(pAvoidStairs);
	}

	/** True while a route is displayed. */
	public boolean isVisible() {
		// True if any display currently shows its route line.
		for (VgMyRoutingHelper lDisplay : mRouteDisplays) {
			if (lDisplay.isVisible())
				return true;
		}
		return false;
	}

	public void clearRouteDisplay() {
		for (VgMyRoutingHelper lDisplay : mRouteDisplays)
			lDisplay.clearRoute();
	}

	@Override
	public void gotoLayer(String pLayerName, boolean pAnimated) {
		if (mLayerAndCameraHandler != null)
			mLayerAndCameraHandler.gotoLayer(pLayerName, pAnimated);
	}

	@Override
	public void gotoLookAtPosition(VgPosition pPosition, String pLayerName, boolean pAnimated) {
		if (mLayerAndCameraHandler != null)
			mLayerAndCameraHandler.gotoLookAtPosition(pPosition, pLayerName, pAnimated);
	}

	@Override
	public void switchToGlobalView(boolean pAnimated) {
		if (mLayerAndCameraHandler != null)
			mLayerAndCameraHandler.switchToGlobalView(pAnimated);
	}

	@Override
	public void switchToDetailedView(boolean pAnimated) {
		if (mLayerAndCameraHandler != null)
			mLayerAndCameraHandler.switchToDetailedView(pAnimated);
	}

	@Override
	public boolean isGlobalView() {
		// False when no handler is set.
		return mLayerAndCameraHandler != null && mLayerAndCameraHandler.isGlobalView();
	}

	@Override
	public void layerWillChangeFrom(VgMyLayerAndCameraHandler pSender, String pLayerFrom, String pLayerTo) {
		// Passes the original sender on, so listeners see the handler and not this controller.
		for (VgMyLayerAndCameraListener lListener : mListeners)
			lListener.layerWillChangeFrom(pSender, pLayerFrom, pLayerTo);
	}

	@Override
	public void layerChangedTo(VgMyLayerAndCameraHandler pSender, String pLayerFrom, String pLayerTo) {
		for (VgMyLayerAndCameraListener lListener : mListeners)
			lListener.layerChangedTo(pSender, pLayerFrom, pLayerTo);
	}

	@Override
	public void viewWillChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed) {
		for (VgMyLayerAndCameraListener lListener : mListeners)
			lListener.viewWillChange(pSender, pDoesChangeFromGlobalToDetailed);
	}

	@Override
	public void viewDidChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed) {
		for (VgMyLayerAndCameraListener lListener : mListeners)
			lListener.viewDidChange(pSender, pDoesChangeFromGlobalToDetailed);
	}

	public void release() {
		// Taps stop first, so no new searches are queued; a search already queued can still run,
		// but finds no bubble and returns.
		mSurfaceView.setOnTouchListener(null);
		mListeners.clear();
		mRouteDisplays.clear();
		mLayerAndCameraHandler = null;
		mRouteCreator = null;
		mAnchoredDisplay = null;
		mValid = false;
	}

	private VgIRoutingModule routingModule() {
		return libVisioMove.castToIRoutingModule(mSurfaceView.getApplication().editModuleManager().queryModule("Routing"));
	}

	private void anchorToPlaceAt(float pX, float pY) {
		VgIMapModule lMap = libVisioMove.castToIMapModule(mSurfaceView.getApplication().editModuleManager().queryModule("Map"));
		VgMyBubbleView lDisplay = mAnchoredDisplay;
		if (lMap == null || lDisplay == null)
			return;
		// The nearest place of a shown layer within 24dp of the tap.
		float lRadius = 24 * mSurfaceView.getResources().getDisplayMetrics().density;
		String lBestID = null;
		VgPosition lBestPosition = null;
		VgStringVector lIDs = new VgStringVector();
		lMap.queryAllPlaceIDs(lIDs);
		for (String lID : lIDs) {
			VgPosition lPosition = lMap.getPlacePosition(lID);
			// Places on hidden layers are skipped, so in detailed view only the focused floor can
			// be tapped.
			if (!isLayerShown(lPosition.getMZOrAltitude()))
				continue;
			float[] lPoint = mSurfaceView.getApplication().editEngine().editCamera()
					.projectToScreen(lPosition, mSurfaceView.getWidth(), mSurfaceView.getHeight());
			float lDistance = (float) Math.hypot(lPoint[0] - pX, lPoint[1] - pY);
			// The radius shrinks to each new best distance, so the nearest place within 24dp wins;
			// at equal distance the later ID replaces the earlier one.
			if (lDistance <= lRadius) {
				lRadius = lDistance;
				lBestID = lID;
				lBestPosition = lPosition;
			}
		}
		// A tap on no place hides the bubble.
		if (lBestID == null) {
			lDisplay.hide();
		} else {
			// The anchor is set before show, so the bubble is filled and placed on its first
			// refresh.
			lDisplay.setAnchorPosition(lBestID, lBestPosition);
			lDisplay.show();
		}
	}

	private boolean isLayerShown(double pAltitude) {
		for (VgILayer lLayer : mSurfaceView.getApplication().editEngine().editLayerManager().editLayers()) {
			// Layers are matched by exact altitude; a place whose altitude equals no layer's
			// counts as hidden.
			if (lLayer.getAltitude() == pAltitude)
				return lLayer.isVisible();
		}
		return false;
	}
}
