// Stands in for the VisioMove 3D engine: holds the loaded map's database, layers and camera; draws nothing.
package com.renlevex.libVisioMove;

import android.graphics.Bitmap;

public class VgIEngine {
    private final VgILayerManager mLayerManager = new VgILayerManager();
    private final VgICamera mCamera = new VgICamera();
    private final VgIDatabase mDatabase;
    private volatile VgErrorCode mLastError = VgErrorCode.eNoError;
    private volatile String mLastErrorDetail;

    VgIEngine(VgIModuleManager pModuleManager) {
        mDatabase = new VgIDatabase(this, pModuleManager);
    }

    public VgIDatabase editDatabase() {
        return mDatabase;
    }

    public VgILayerManager editLayerManager() {
        return mLayerManager;
    }

    public VgICamera editCamera() {
        return mCamera;
    }

    public VgErrorCode getLastError() {
        return mLastError;
    }

    public String getErrorString(VgErrorCode pCode) {
        String lDetail = pCode == mLastError ? mLastErrorDetail : null;
        return lDetail == null ? pCode.mDescription : pCode.mDescription + " (" + lDetail + ")";
    }

    public VgITextureRefPtr createTexture(Bitmap pImage) {
        return new VgITextureRefPtr(pImage);
    }

    void setLastError(VgErrorCode pCode, String pDetail) {
        mLastError = pCode;
        mLastErrorDetail = pDetail;
    }
}
