// Stand-in for Play services' CameraUpdate: a camera move (the stand-in map does not render, so it keeps nothing).
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
