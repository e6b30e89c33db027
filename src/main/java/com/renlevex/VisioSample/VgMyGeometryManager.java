package com.renlevex.VisioSample;

import com.renlevex.libVisioMove.VgITextureRefPtr;
import com.renlevex.libVisioMove.VgPosition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Geometry drawn over the map, by id: a line through several points, or a marker (one point with a
 * texture). Each change asks the surface for a new frame.
 */
public class VgMyGeometryManager {

	private VgMySurfaceView mSurfaceView;
	private final Map<String, List<VgPosition>> mPoints = new LinkedHashMap<String, List<VgPosition>>();
	private final Map<String, VgITextureRefPtr> mTextures = new LinkedHashMap<String, VgITextureRefPtr>();

	public VgMyGeometryManager(VgMySurfaceView pSurfaceView) {
		mSurfaceView = pSurfaceView;
	}

	public synchronized void addGeometry(String pID, List<VgPosition> pPoints, VgITextureRefPtr pTexture) {
		mPoints.put(pID, new ArrayList<VgPosition>(pPoints));
		mTextures.put(pID, pTexture);
		if (mSurfaceView != null)
			mSurfaceView.requestRender();
	}

	public synchronized boolean removeGeometry(String pID) {
		mTextures.remove(pID);
		boolean lRemoved = mPoints.remove(pID) != null;
		if (lRemoved && mSurfaceView != null)
			mSurfaceView.requestRender();
		return lRemoved;
	}

	/** The points of a geometry, or null when there is none with this id. */
	public synchronized List<VgPosition> getGeometry(String pID) {
		return mPoints.get(pID);
	}

	/** The marker texture of a geometry, or null for a line. */
	public synchronized VgITextureRefPtr getTexture(String pID) {
		return mTextures.get(pID);
	}

	public synchronized void release() {
		mPoints.clear();
		mTextures.clear();
		mSurfaceView = null;
	}
}
