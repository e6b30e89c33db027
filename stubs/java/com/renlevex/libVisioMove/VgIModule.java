// Stands in for a VisioMove engine module ("Map", "Routing"), found by name in the module manager.
package com.renlevex.libVisioMove;

public class VgIModule {
    private final String mName;

    VgIModule(String pName) {
        mName = pName;
    }

    public String getName() {
        return mName;
    }
}
