/*
 * Keeps a popup view over a place of the 3D map and decides on each change whether it appears. The
 * controller calls setAnchorPosition and then show or hide. The layer and camera listener
 * callbacks record the target layer and the view before a change and call refresh after it.
 * refresh runs on the UI thread and reads the volatile state set from other threads. It then
 * projects the anchor through the engine camera and places mBubbleView with its bottom centre on
 * that point, or sets the view to GONE.
 */
package com.renlevex.VisioSample.Blocks;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraHandler;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener;
import com.renlevex.VisioSample.Interfaces.VgMyRouteCreator;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.libVisioMove.VgPosition;

/**
 * A popup anchored to a place of the map. Subclasses fill mBubbleView for the anchored place; it is
 * shown above the place while the place's layer is shown in the detailed view.
 */
public abstract class VgMyBubbleView implements VgMyLayerAndCameraListener {

	protected FragmentActivity mActivity;
	protected VgMyRouteCreator mRouteCreator;
	protected VgMySurfaceView mSurfaceView;
	protected ViewGroup mSurfaceViewGroup;
	protected LinearLayout mBubbleView;
	/**
	 * A new VgPosition built from the caller's position; it is null while not anchored, which
	 * keeps the bubble hidden.
	 */
	private VgPosition mAnchorPosition;
	/**
	 * Layer the handler is moving to, set in layerWillChangeFrom on the caller's thread and read
	 * in the UI-thread runnable; while it is null the bubble is not limited to any layer.
	 */
	private volatile String mCurrentLayer;
	private volatile boolean mShown;
	/**
	 * True when the view is, or is about to become, global; the bubble is hidden in global view.
	 */
	private volatile boolean mGlobalView;

	public VgMyBubbleView(FragmentActivity pActivity, VgMyRouteCreator pRouteCreator, VgMySurfaceView pSurfaceView, ViewGroup pSurfaceViewGroup) {
		mActivity = pActivity;
		mRouteCreator = pRouteCreator;
		mSurfaceView = pSurfaceView;
		mSurfaceViewGroup = pSurfaceViewGroup;
	}

	/** Fills mBubbleView for the place; called when the bubble is anchored to it. */
	protected abstract void updateBubbleView(String placeId);

	public void setAnchorPosition(String pPlaceId, VgPosition pPosition) {
		// A null position is allowed and clears the anchor; updateBubbleView still runs, and
		// nothing changes on screen until show, hide or a later change calls refresh.
		mAnchorPosition = pPosition == null ? null : new VgPosition(pPosition);
		updateBubbleView(pPlaceId);
	}

	public void show() {
		mShown = true;
		refresh();
	}

	public void hide() {
		mShown = false;
		refresh();
	}

	@Override
	public void layerWillChangeFrom(VgMyLayerAndCameraHandler pSender, String pLayerFrom, String pLayerTo) {
		// Only records the target layer; the bubble is refreshed later, in layerChangedTo.
		mCurrentLayer = pLayerTo;
	}

	@Override
	public void layerChangedTo(VgMyLayerAndCameraHandler pSender, String pLayerFrom, String pLayerTo) {
		refresh();
	}

	@Override
	public void viewWillChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed) {
		// A false argument means the switch goes to global view.
		mGlobalView = !pDoesChangeFromGlobalToDetailed;
	}

	@Override
	public void viewDidChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed) {
		refresh();
	}

	private void refresh() {
		// Posted to the UI thread because callers include the surface's queued tap search, and
		// views may only be touched on the UI thread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mBubbleView == null || mSurfaceView == null)
					return;
				VgPosition lAnchor = mAnchorPosition;
				String lAnchorLayer = lAnchor == null ? null : mSurfaceView.getApplication().editEngine().editLayerManager()
						.getLayerNameAtAltitude(lAnchor.getMZOrAltitude());
				// Example: the bubble is shown and anchored on a place whose altitude maps to
				// layer "1", the view is detailed and the current layer is "1", so it is visible;
				// after a change to layer "2" it goes GONE while still marked shown.
				boolean lVisible = mShown && lAnchor != null && !mGlobalView
						&& (mCurrentLayer == null || mCurrentLayer.equals(lAnchorLayer));
				if (lVisible) {
					// The bubble's bottom centre sits on the place. It is measured here, since a bubble
					// that was GONE has not been laid out yet.
					float[] lPoint = mSurfaceView.getApplication().editEngine().editCamera()
							.projectToScreen(lAnchor, mSurfaceView.getWidth(), mSurfaceView.getHeight());
					ViewGroup.LayoutParams lParams = mBubbleView.getLayoutParams();
					// Each spec allows at most the parent group's size and follows the bubble's
					// own layout params, so a WRAP_CONTENT bubble gets its content size.
					mBubbleView.measure(
							ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(mSurfaceViewGroup.getWidth(), View.MeasureSpec.AT_MOST), 0, lParams.width),
							ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(mSurfaceViewGroup.getHeight(), View.MeasureSpec.AT_MOST), 0, lParams.height));
					// Example: a projected point of (300, 500) and a measured size of 200×80 give
					// x = 200 and y = 420.
					mBubbleView.setX(lPoint[0] - mBubbleView.getMeasuredWidth() / 2f);
					mBubbleView.setY(lPoint[1] - mBubbleView.getMeasuredHeight());
				}
				// Applied after positioning, so a bubble that becomes visible is already at its
				// new place.
				mBubbleView.setVisibility(lVisible ? View.VISIBLE : View.GONE);
			}
		});
	}
}
