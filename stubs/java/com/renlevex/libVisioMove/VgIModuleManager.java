// Stands in for the VisioMove engine's module manager: the modules of the loaded map.
package com.renlevex.libVisioMove;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VgIModuleManager {
    private final Map<String, VgIModule> mModules = new ConcurrentHashMap<String, VgIModule>();

    public VgIModule queryModule(String pName) {
        return mModules.get(pName);
    }

    void setModules(VgIModule... pModules) {
        mModules.clear();
        for (VgIModule lModule : pModules) {
            mModules.put(lModule.getName(), lModule);
        }
    }
}
