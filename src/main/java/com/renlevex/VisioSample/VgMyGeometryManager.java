package com.renlevex.VisioSample;

import com.renlevex.libVisioMove.VgITextureRefPtr;
import com.renlevex.libVisioMove.VgPosition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Geometry drawn over the map, by id: a line through several points, or a marker (one point; the
 * marker texture is taken but not kept). Each change asks the surface for a new frame.
 */
public class VgMyGeometryManager {

	private VgMySurfaceView mSurfaceView;
	private final Map<String, List<VgPosition>> mPoints = new LinkedHashMap<String, List<VgPosition>>();

	public VgMyGeometryManager(VgMySurfaceView pSurfaceView) {
		mSurfaceView = pSurfaceView;
	}

	public synchronized void addGeometry(String pID, List<VgPosition> pPoints, VgITextureRefPtr pTexture) {
		mPoints.put(pID, new ArrayList<VgPosition>(pPoints));
		if (mSurfaceView != null)
			mSurfaceView.requestRender();
	}

	public synchronized boolean removeGeometry(String pID) {
		boolean lRemoved = mPoints.remove(pID) != null;
		if (lRemoved && mSurfaceView != null)
			mSurfaceView.requestRender();
		return lRemoved;
	}

	/** The points of a geometry, or null when there is none with this id. */
	public synchronized List<VgPosition> getGeometry(String pID) {
		return mPoints.get(pID);
	}

	public synchronized void release() {
		mPoints.clear();
		mSurfaceView = null;
	}
}
