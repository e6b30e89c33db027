// Stands in for the VisioMove map database: loads a map file (text format, see assets/vg_config.txt) after the licence server agrees.
package com.renlevex.libVisioMove;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VgIDatabase {
    private static volatile boolean sLicenceGrantedForTests;

    private final VgIEngine mEngine;
    private final VgIModuleManager mModuleManager;
    private volatile String mConfigurationFile;

    VgIDatabase(VgIEngine pEngine, VgIModuleManager pModuleManager) {
        mEngine = pEngine;
        mModuleManager = pModuleManager;
    }

    /** Test-only switch standing in for a granted licence: loadConfiguration then skips the licence server. No app code sets it. */
    public static void setLicenceGrantedForTests(boolean pGranted) {
        sLicenceGrantedForTests = pGranted;
    }

    public synchronized boolean loadConfiguration(String pFile, long pSecret, String pLicenceURL) {
        unloadConfiguration();
        String lMapName = null;
        VgPosition lCamera = new VgPosition();
        List<VgILayer> lLayers = new ArrayList<VgILayer>();
        VgIMapModule lMap = new VgIMapModule();
        VgIRoutingModule lRouting = new VgIRoutingModule();
        List<String[]> lPlaces = new ArrayList<String[]>();
        try (BufferedReader lReader = new BufferedReader(new InputStreamReader(new FileInputStream(pFile), "UTF-8"))) {
            String lLine;
            while ((lLine = lReader.readLine()) != null) {
                String lTrimmed = lLine.trim();
                String[] lWords = lTrimmed.split("\\s+", lTrimmed.startsWith("place") ? 6 : 8);
                switch (lWords[0]) {
                    case "map":
                        lMapName = lWords[1];
                        break;
                    case "camera":
                        lCamera = new VgPosition(Double.parseDouble(lWords[1]), Double.parseDouble(lWords[2]), Double.parseDouble(lWords[3]));
                        break;
                    case "layer":
                        lLayers.add(new VgILayer(lWords[1], Double.parseDouble(lWords[2])));
                        break;
                    case "lift":
                    case "stairs":
                        lRouting.addConnector(lWords[0].equals("lift"), Double.parseDouble(lWords[1]), Double.parseDouble(lWords[2]));
                        break;
                    case "place":
                        lPlaces.add(new String[] { lWords[1], lWords[2], lWords[3], lWords[4], lWords.length > 5 ? lWords[5] : "" });
                        break;
                    case "row":
                        for (int i = 0; i < Integer.parseInt(lWords[3]); i++) {
                            lPlaces.add(new String[] { lWords[1] + (i + 1), lWords[2],
                                String.valueOf(Double.parseDouble(lWords[4]) + i * Double.parseDouble(lWords[6])),
                                String.valueOf(Double.parseDouble(lWords[5]) + i * Double.parseDouble(lWords[7])), "" });
                        }
                        break;
                    default:
                        if (lWords[0].length() > 0 && !lWords[0].startsWith("#")) {
                            throw new IllegalArgumentException("unknown line: " + lLine);
                        }
                }
            }
            for (String[] lPlace : lPlaces) {
                lMap.addPlace(lPlace[0], lPlace[4], new VgPosition(Double.parseDouble(lPlace[2]), Double.parseDouble(lPlace[3]), altitudeOf(lLayers, lPlace[1])));
            }
            if (lMapName == null || lLayers.isEmpty()) {
                throw new IllegalArgumentException("no map name or no layers");
            }
        } catch (IOException e) {
            mEngine.setLastError(VgErrorCode.eFileNotFound, pFile);
            return false;
        } catch (RuntimeException e) {
            mEngine.setLastError(VgErrorCode.eInvalidMap, e.getMessage());
            return false;
        }
        if (!sLicenceGrantedForTests && !checkLicence(pLicenceURL, pSecret, lMapName)) {
            return false;
        }
        Collections.sort(lLayers, new Comparator<VgILayer>() {
            @Override
            public int compare(VgILayer pA, VgILayer pB) {
                return Double.compare(pA.getAltitude(), pB.getAltitude());
            }
        });
        mEngine.editLayerManager().editLayers().addAll(lLayers);
        mEngine.editCamera().setPosition(lCamera);
        mModuleManager.setModules(lMap, lRouting);
        mConfigurationFile = pFile;
        mEngine.setLastError(VgErrorCode.eNoError, null);
        return true;
    }

    public synchronized void unloadConfiguration() {
        mEngine.editLayerManager().editLayers().clear();
        mModuleManager.setModules();
        mConfigurationFile = null;
    }

    /** The file of the loaded map, or null when none is loaded. */
    public String getConfigurationFile() {
        return mConfigurationFile;
    }

    private static double altitudeOf(List<VgILayer> pLayers, String pName) {
        for (VgILayer lLayer : pLayers) {
            if (lLayer.getName().equals(pName)) {
                return lLayer.getAltitude();
            }
        }
        throw new IllegalArgumentException("unknown layer " + pName);
    }

    private boolean checkLicence(String pLicenceURL, long pSecret, String pMapName) {
        try {
            HttpURLConnection lConnection = (HttpURLConnection) new URL(pLicenceURL).openConnection();
            lConnection.setDoOutput(true);
            lConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream lOut = lConnection.getOutputStream()) {
                lOut.write(("secret=" + pSecret + "&map=" + URLEncoder.encode(pMapName, "UTF-8")).getBytes("UTF-8"));
            }
            int lCode = lConnection.getResponseCode();
            InputStream lIn = lCode < 400 ? lConnection.getInputStream() : lConnection.getErrorStream();
            ByteArrayOutputStream lBody = new ByteArrayOutputStream();
            if (lIn != null) {
                byte[] lBuffer = new byte[1024];
                for (int n; (n = lIn.read(lBuffer)) > 0; ) {
                    lBody.write(lBuffer, 0, n);
                }
                lIn.close();
            }
            if (lCode == HttpURLConnection.HTTP_OK) {
                return true;
            }
            mEngine.setLastError(VgErrorCode.eLicenseRefused, lCode + " " + lBody.toString("UTF-8").trim());
        } catch (IOException e) {
            mEngine.setLastError(VgErrorCode.eLicenseServerUnreachable, String.valueOf(e.getMessage()));
        }
        return false;
    }
}
