// Stands in for the VisioMove engine's error codes.
package com.renlevex.libVisioMove;

public enum VgErrorCode {
    eNoError("no error"),
    eFileNotFound("map file not found"),
    eInvalidMap("map file is not valid"),
    eLicenseRefused("licence refused"),
    eLicenseServerUnreachable("licence server unreachable");

    final String mDescription;

    VgErrorCode(String pDescription) {
        mDescription = pDescription;
    }
}
