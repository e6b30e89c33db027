/*
 * Runs each request on a new thread and fetches through get(), which sends HTTP Basic credentials
 * from the config and reads the whole body into memory. list() turns the body into a
 * VgMyMapManagerListParser. downloadMap() writes the body to a temp file and then, on the main
 * looper, starts InstallActivity to copy it under the storage path. The owning screen must forward
 * onActivityResult, which reports the end of the download through the callback. After release()
 * results still pending are dropped, and requests still running fail in get().
 */
package com.renlevex.VisioSample.Blocks;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Base64;

import com.renlevex.VisioSample.Interfaces.VgMyRemoteMapManager;
import com.renlevex.VisioSample.Utils.InstallActivity;
import com.renlevex.libVisioMove.VgIApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the map manager over HTTP(S) with the account's credentials, on a background thread: the
 * list of maps, and a map download that InstallActivity then installs under the storage path.
 * Results reach the callback on the UI thread.
 */
public class VgMyRemoteMapManagerImpl implements VgMyRemoteMapManager {

	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int INSTALL_DOWNLOADED_MAP_REQUEST = 206;

	private Fragment mFragment;
	private VgMyRemoteMapManagerConfig mConfig;
	private final String mStoragePath;
	private final String mTempPath;
	/**
	 * Handler on the main looper, so callbacks and the activity start run on the UI thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Map ID of the install in progress, reported by onActivityResult; only one install at a time
	 * is tracked.
	 */
	private long mInstallingMapID;

	public VgMyRemoteMapManagerImpl(Fragment pFragment, VgIApplication pApplication, VgMyRemoteMapManagerConfig pConfig,
			String pStoragePath, String pTempPath) {
		mFragment = pFragment;
		mConfig = pConfig;
		mStoragePath = pStoragePath;
		mTempPath = pTempPath;
	}

	@Override
	public void list() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String lList = null;
				try {
					lList = new String(get("list"), "UTF-8");
				} catch (IOException e) {
					lList = null;
				}
				// A failed fetch gives the parser an empty string, which is not valid JSON, so the
				// callback gets an invalid, empty parser along with eFailure.
				final VgMyMapManagerListParser lParser = new VgMyMapManagerListParser(lList == null ? "" : lList);
				final boolean lSuccess = lList != null;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mConfig != null)
							mConfig.mCallback.listFinished(VgMyRemoteMapManagerImpl.this,
									lSuccess ? VgMyRemoteMapManagerCallback.ErrorCode.eSuccess : VgMyRemoteMapManagerCallback.ErrorCode.eFailure, lParser);
					}
				});
			}
		}).start();
	}

	@Override
	public void downloadMap(final long pMapID) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Example: map 42 downloads to <temp>/map_42.download, and InstallActivity deletes
				// that file after copying it.
				final File lDownload = new File(mTempPath, "map_" + pMapID + ".download");
				boolean lSuccess;
				try (OutputStream lOut = new FileOutputStream(lDownload)) {
					lOut.write(get("download?id=" + pMapID));
					lSuccess = true;
				} catch (IOException e) {
					lSuccess = false;
				}
				final boolean lDownloaded = lSuccess;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Looked up on the UI thread, since the fragment may have lost its
						// activity during the download; without an activity the download is
						// reported as failed.
						Activity lActivity = mFragment == null ? null : mFragment.getActivity();
						if (mConfig == null)
							return;
						if (!lDownloaded || lActivity == null) {
							mConfig.mCallback.mapDownloadFinished(VgMyRemoteMapManagerImpl.this,
									VgMyRemoteMapManagerCallback.ErrorCode.eFailure, pMapID);
							return;
						}
						// Recorded before the activity starts, because the result intent does not
						// carry the ID back.
						mInstallingMapID = pMapID;
						Intent lIntent = new Intent(lActivity, InstallActivity.class);
						lIntent.putExtra("preferenceID", "VgMyRemoteMapManager");
						lIntent.putExtra("sourcePath", lDownload.getPath());
						// The destination is the directory of the map's config path, for example
						// <storage>/maps/42, where InstallActivity writes its map file.
						lIntent.putExtra("destinationPath", new File(getLocalConfigPathForMap(pMapID)).getParent());
						lActivity.startActivityForResult(lIntent, INSTALL_DOWNLOADED_MAP_REQUEST);
					}
				});
			}
		}).start();
	}

	@Override
	public String getLocalConfigPathForMap(long pMapID) {
		// Example: map 42 under storage path <storage> gives <storage>/maps/42/vg_config.txt.
		return new File(new File(mStoragePath, "maps/" + pMapID), InstallActivity.MAP_FILE).getPath();
	}

	/** Ends a download once InstallActivity has installed the map. */
	public void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
		// Other request codes are ignored, so the host can forward all of its results here.
		if (pRequestCode == INSTALL_DOWNLOADED_MAP_REQUEST && mConfig != null) {
			mConfig.mCallback.mapDownloadFinished(this, pResultCode == Activity.RESULT_OK
					? VgMyRemoteMapManagerCallback.ErrorCode.eSuccess : VgMyRemoteMapManagerCallback.ErrorCode.eFailure, mInstallingMapID);
		}
	}

	public void release() {
		mFragment = null;
		mConfig = null;
	}

	private byte[] get(String pPath) throws IOException {
		// Read once, so a concurrent release() cannot null the config while the request is being
		// built.
		VgMyRemoteMapManagerConfig lConfig = mConfig;
		if (lConfig == null)
			throw new IOException("released");
		// The path is appended as is, so mServerURL must end with a separator.
		HttpURLConnection lConnection = (HttpURLConnection) new URL(lConfig.mServerURL + pPath).openConnection();
		// Credentials are username:password in UTF-8, Base64-encoded without line breaks.
		lConnection.setRequestProperty("Authorization", "Basic "
				+ Base64.encodeToString((lConfig.mUsername + ":" + lConfig.mPassword).getBytes("UTF-8"), Base64.NO_WRAP));
		// Any status other than 200 counts as a failure.
		if (lConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
			throw new IOException("HTTP " + lConnection.getResponseCode());
		ByteArrayOutputStream lBody = new ByteArrayOutputStream();
		try (InputStream lIn = lConnection.getInputStream()) {
			byte[] lBuffer = new byte[8192];
			for (int n; (n = lIn.read(lBuffer)) > 0; )
				lBody.write(lBuffer, 0, n);
		}
		return lBody.toByteArray();
	}
}
