package com.renlevex.VisioSample;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.renlevex.libVisioMove.VgIApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

/**
 * Surface of the map engine. Queued events run in order on the view's render thread, each followed
 * by a frame unless rendering is paused. The engine draws nothing, so no GL context is made.
 */
public class VgMySurfaceView extends GLSurfaceView {

	public interface VgMySurfaceViewListener {
		void onSurfaceChanged(GL10 gl, int pWidth, int pHeight);

		void onSurfaceDestroyed();
	}

	private final VgIApplication mApplication = new VgIApplication();
	private final List<VgMySurfaceViewListener> mListeners = new CopyOnWriteArrayList<VgMySurfaceViewListener>();
	private final ThreadPoolExecutor mRenderThread = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());
	private volatile boolean mRenderingPaused;
	private volatile boolean mPaused;

	public VgMySurfaceView(Context pContext) {
		super(pContext);
		mRenderThread.allowCoreThreadTimeOut(true);
	}

	public VgMySurfaceView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		mRenderThread.allowCoreThreadTimeOut(true);
	}

	public VgIApplication getApplication() {
		return mApplication;
	}

	public void addSurfaceViewListener(VgMySurfaceViewListener pListener) {
		if (!mListeners.contains(pListener))
			mListeners.add(pListener);
	}

	public void pauseRendering() {
		mRenderingPaused = true;
	}

	public void resumeRendering() {
		mRenderingPaused = false;
		requestRender();
	}

	@Override
	public void queueEvent(final Runnable pEvent) {
		mRenderThread.execute(new Runnable() {
			@Override
			public void run() {
				pEvent.run();
				renderFrame();
			}
		});
	}

	@Override
	public void requestRender() {
		mRenderThread.execute(new Runnable() {
			@Override
			public void run() {
				renderFrame();
			}
		});
	}

	@Override
	public void onPause() {
		mPaused = true;
	}

	@Override
	public void onResume() {
		mPaused = false;
		requestRender();
	}

	@Override
	public void surfaceCreated(SurfaceHolder pHolder) {
		requestRender();
	}

	@Override
	public void surfaceChanged(SurfaceHolder pHolder, int pFormat, final int pWidth, final int pHeight) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				for (VgMySurfaceViewListener lListener : mListeners)
					lListener.onSurfaceChanged(null, pWidth, pHeight);
			}
		});
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder pHolder) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				for (VgMySurfaceViewListener lListener : mListeners)
					lListener.onSurfaceDestroyed();
			}
		});
	}

	@Override
	public void surfaceRedrawNeededAsync(SurfaceHolder pHolder, Runnable pFinishDrawing) {
		queueEvent(pFinishDrawing);
	}

	private void renderFrame() {
		// A frame moves the camera along a pending animated move.
		if (!mRenderingPaused && !mPaused)
			mApplication.editEngine().editCamera().animate();
	}
}
