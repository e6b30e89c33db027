package com.renlevex.VisioSample.Utils;

import android.app.Activity;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs a map into app storage: the map shipped in assets, or the downloaded file given as
 * "sourcePath". The installed path is stored as "vg_config_xml" in the preference file named by
 * "preferenceID"; the result is RESULT_OK, or RESULT_CANCELED when the copy fails.
 */
public class InstallActivity extends Activity {

	public static final String MAP_FILE = "vg_config.txt";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String lSource = getIntent().getStringExtra("sourcePath");
		String lDestination = getIntent().getStringExtra("destinationPath");
		File lTarget = new File(lDestination != null ? new File(lDestination) : new File(getFilesDir(), "map"), MAP_FILE);
		lTarget.getParentFile().mkdirs();
		try (InputStream lIn = lSource != null ? new FileInputStream(lSource) : getAssets().open(MAP_FILE);
				OutputStream lOut = new FileOutputStream(lTarget)) {
			byte[] lBuffer = new byte[8192];
			for (int n; (n = lIn.read(lBuffer)) > 0; )
				lOut.write(lBuffer, 0, n);
			getSharedPreferences(getIntent().getStringExtra("preferenceID"), MODE_PRIVATE).edit()
					.putString("vg_config_xml", lTarget.getPath()).commit();
			setResult(RESULT_OK);
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
		}
		if (lSource != null)
			new File(lSource).delete();
		finish();
	}
}
