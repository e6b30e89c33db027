package com.renlevex.VisioSample;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.renlevex.libVisioMove.VgITextureRefPtr;

import java.util.HashMap;
import java.util.Map;

/**
 * Named images for the engine. An image is registered by resource id and made into a texture of
 * the surface's engine when first asked for.
 */
public class VgMyTextureLoader {

	private Context mContext;
	private VgMySurfaceView mSurfaceView;
	private final Map<String, Integer> mImages = new HashMap<String, Integer>();
	private final Map<String, VgITextureRefPtr> mTextures = new HashMap<String, VgITextureRefPtr>();

	public VgMyTextureLoader(Context pContext, VgMySurfaceView pSurfaceView) {
		mContext = pContext;
		mSurfaceView = pSurfaceView;
	}

	public synchronized void setImage(String pName, int pResourceId) {
		mImages.put(pName, pResourceId);
		mTextures.remove(pName);
	}

	public synchronized boolean isImageSet(String pName) {
		return mImages.containsKey(pName);
	}

	/** The texture of a registered image, or null for a name never set. */
	public synchronized VgITextureRefPtr getTextureBuffer(String pName) {
		if (!mImages.containsKey(pName) || mSurfaceView == null)
			return null;
		VgITextureRefPtr lTexture = mTextures.get(pName);
		if (lTexture == null) {
			lTexture = mSurfaceView.getApplication().editEngine()
					.createTexture(BitmapFactory.decodeResource(mContext.getResources(), mImages.get(pName)));
			mTextures.put(pName, lTexture);
		}
		return lTexture;
	}

	public synchronized void release() {
		mImages.clear();
		mTextures.clear();
		mContext = null;
		mSurfaceView = null;
	}
}
