/*
 * Keeps the start and end positions of a route, resolves place IDs to positions through the Map
 * module, and asks the Routing module to compute a route once both ends are set. The computed
 * route reaches displayRoute through the callback given at construction. displayRoute adds three
 * geometries, the line and two textured markers, and moves the camera to the start on its layer.
 * clearRoute removes those geometries and forgets both ends, and isVisible tests for the line.
 * setRoutePoint, displayRoute and clearRoute are synchronized on the helper.
 */
package com.renlevex.VisioSample.Blocks;

import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraHandler;
import com.renlevex.VisioSample.Interfaces.VgMyRouteCreator;
import com.renlevex.VisioSample.R;
import com.renlevex.VisioSample.VgMyGeometryManager;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.VisioSample.VgMyTextureLoader;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgIRoute;
import com.renlevex.libVisioMove.VgIRouteCallbackRefPtr;
import com.renlevex.libVisioMove.VgIRoutingModule;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.libVisioMove;

import java.util.Collections;
import java.util.List;

/**
 * Builds a route between two places once both are set, and displays the routes the routing module
 * reports: the line with start and end markers, the camera on the start.
 */
public class VgMyRoutingHelper implements VgMyRouteCreator {

	/**
	 * Keys that name the geometries and the marker textures; a marker's texture and its geometry
	 * share one key.
	 */
	private static final String ROUTE = "route", ROUTE_START = "route_start", ROUTE_END = "route_end";

	private final VgMySurfaceView mSurfaceView;
	private final VgMyTextureLoader mTextureLoader;
	private final VgMyGeometryManager mGeometryManager;
	private final VgIRouteCallbackRefPtr mRouteCallback;
	private final VgMyLayerAndCameraHandler mLayerAndCameraHandler;
	private VgPosition mStart;
	private VgPosition mEnd;

	public VgMyRoutingHelper(VgMySurfaceView pSurfaceView, VgMyTextureLoader pTextureLoader, VgMyGeometryManager pGeometryManager,
			VgIRouteCallbackRefPtr pRouteCallback, VgMyLayerAndCameraHandler pLayerAndCameraHandler) {
		mSurfaceView = pSurfaceView;
		mTextureLoader = pTextureLoader;
		mGeometryManager = pGeometryManager;
		mRouteCallback = pRouteCallback;
		mLayerAndCameraHandler = pLayerAndCameraHandler;
		// The marker images are registered once here, under the keys displayRoute later uses to
		// read their textures.
		mTextureLoader.setImage(ROUTE_START, R.drawable.vg_route_start);
		mTextureLoader.setImage(ROUTE_END, R.drawable.vg_route_end);
	}

	@Override
	public synchronized void setRoutePoint(RoutePoint pRoutePoint, String pPlaceID) {
		VgPosition lPosition = getPositionOfPlace(pPlaceID);
		// An unknown place leaves both ends unchanged.
		if (lPosition == null)
			return;
		if (pRoutePoint == RoutePoint.eStart)
			mStart = lPosition;
		else
			mEnd = lPosition;
		VgIRoutingModule lRouting = libVisioMove.castToIRoutingModule(
				mSurfaceView.getApplication().editModuleManager().queryModule("Routing"));
		// Setting a new start after a route keeps the old end, so a new route is computed at once;
		// only clearRoute resets both ends.
		if (mStart != null && mEnd != null && lRouting != null)
			lRouting.computeRoute(mStart, mEnd, mRouteCallback);
	}

	/** The position of a place of the map, or null for an unknown place. */
	public VgPosition getPositionOfPlace(String pPlaceId) {
		VgIMapModule lMap = libVisioMove.castToIMapModule(mSurfaceView.getApplication().editModuleManager().queryModule("Map"));
		// Null when the Map module is missing or no ID is given; otherwise the module's answer.
		return lMap == null || pPlaceId == null ? null : lMap.getPlacePosition(pPlaceId);
	}

	/** The name of the layer at the position's altitude. */
	public String getLayerNameForPosition(VgPosition pPosition) {
		return pPosition == null ? null
				: mSurfaceView.getApplication().editEngine().editLayerManager().getLayerNameAtAltitude(pPosition.getMZOrAltitude());
	}

	public synchronized void displayRoute(VgIRoute pRoute) {
		List<VgPosition> lPoints = pRoute.getPoints();
		// The route must have at least one point: the first is the start marker and camera target,
		// and the last is the end marker.
		VgPosition lStart = lPoints.get(0);
		mGeometryManager.addGeometry(ROUTE, lPoints, null);
		mGeometryManager.addGeometry(ROUTE_START, Collections.singletonList(lStart), mTextureLoader.getTextureBuffer(ROUTE_START));
		mGeometryManager.addGeometry(ROUTE_END, Collections.singletonList(lPoints.get(lPoints.size() - 1)),
				mTextureLoader.getTextureBuffer(ROUTE_END));
		// Animated move to the start; the handler also switches to the start's layer.
		mLayerAndCameraHandler.gotoLookAtPosition(lStart, getLayerNameForPosition(lStart), true);
	}

	public synchronized void clearRoute() {
		mGeometryManager.removeGeometry(ROUTE);
		mGeometryManager.removeGeometry(ROUTE_START);
		mGeometryManager.removeGeometry(ROUTE_END);
		mStart = null;
		mEnd = null;
	}

	public boolean isVisible() {
		// Only the line geometry is checked, since all three geometries are added and removed
		// together.
		return mGeometryManager.getGeometry(ROUTE) != null;
	}
}
