// Stands in for the VisioMove application object a surface view owns: its engine and modules.
package com.renlevex.libVisioMove;

public class VgIApplication {
    private final VgIModuleManager mModuleManager = new VgIModuleManager();
    private final VgIEngine mEngine = new VgIEngine(mModuleManager);

    public VgIEngine editEngine() {
        return mEngine;
    }

    public VgIModuleManager editModuleManager() {
        return mModuleManager;
    }
}
