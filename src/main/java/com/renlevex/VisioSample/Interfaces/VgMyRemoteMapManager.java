package com.renlevex.VisioSample.Interfaces;

import com.renlevex.VisioSample.Blocks.VgMyMapManagerListParser;

/**
 * Client of the map manager server: lists the maps of the account and downloads one.
 */
public interface VgMyRemoteMapManager {

	class VgMyRemoteMapManagerConfig {
		public String mUsername;
		public String mPassword;
		public String mServerURL;
		public VgMyRemoteMapManagerCallback mCallback;
	}

	/** Called on the UI thread when a request has finished. */
	interface VgMyRemoteMapManagerCallback {
		enum ErrorCode {
			eSuccess, eFailure
		}

		void listFinished(VgMyRemoteMapManager pRemoteMapManager, ErrorCode pErrorCode, VgMyMapManagerListParser pListParser);

		void mapDownloadFinished(VgMyRemoteMapManager pRemoteMapManager, ErrorCode pErrorCode, long pMapID);
	}

	void list();

	void downloadMap(long pMapID);

	String getLocalConfigPathForMap(long pMapID);
}
