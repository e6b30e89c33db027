// Stands in for the VisioMove engine's texture handle: an image the engine draws icons with.
package com.renlevex.libVisioMove;

import android.graphics.Bitmap;

public class VgITextureRefPtr {
    private final Bitmap mImage;

    VgITextureRefPtr(Bitmap pImage) {
        mImage = pImage;
    }

    public boolean isValid() {
        return mImage != null && !mImage.isRecycled();
    }
}
