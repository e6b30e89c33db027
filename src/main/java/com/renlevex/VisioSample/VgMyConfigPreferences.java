package com.renlevex.VisioSample;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The map in use: configuration file, licence URL, secret code and version, kept in the app's
 * preferences.
 */
public class VgMyConfigPreferences {

	private static final String PREFERENCES = "VgMyConfigPreferences";

	public String mConfigurationFile = "";
	public String mLicenseURL = "";
	public long mSecret;
	public String mVersion = "";

	/** The saved preferences, or null when none were saved. */
	public static VgMyConfigPreferences getFromPreferences(Context pContext) {
		SharedPreferences lPrefs = pContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		if (!lPrefs.contains("configurationFile"))
			return null;
		VgMyConfigPreferences lConfig = new VgMyConfigPreferences();
		lConfig.mConfigurationFile = lPrefs.getString("configurationFile", "");
		lConfig.mLicenseURL = lPrefs.getString("licenseURL", "");
		lConfig.mSecret = lPrefs.getLong("secret", 0L);
		lConfig.mVersion = lPrefs.getString("version", "");
		return lConfig;
	}

	public void save(Context pContext) {
		pContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString("configurationFile", mConfigurationFile)
				.putString("licenseURL", mLicenseURL)
				.putLong("secret", mSecret)
				.putString("version", mVersion)
				.commit();
	}
}
