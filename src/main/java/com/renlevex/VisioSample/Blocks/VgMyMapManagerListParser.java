/*
 * Parses the map list JSON once in the constructor into entries, then hands them out in order
 * through finished() and getNext(). A missing field or malformed text makes the whole list invalid
 * and empty, while an empty "maps" array gives a valid list that is finished at once.
 */
package com.renlevex.VisioSample.Blocks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the map manager's list of maps ({"maps":[{"id","name","version","license_id","secret_code"}]})
 * and hands its entries out one by one.
 */
public class VgMyMapManagerListParser {

	public static class Entry {
		public long mID;
		public String mName;
		public String mVersion;
		public String mLicenseID;
		public long mSecretCode;
	}

	private final List<Entry> mEntries = new ArrayList<Entry>();
	private boolean mValid;
	/**
	 * Cursor into mEntries; it only moves forward.
	 */
	private int mNext;

	public VgMyMapManagerListParser(String pList) {
		try {
			JSONArray lMaps = new JSONObject(pList).getJSONArray("maps");
			for (int i = 0; i < lMaps.length(); i++) {
				JSONObject lMap = lMaps.getJSONObject(i);
				Entry lEntry = new Entry();
				lEntry.mID = lMap.getLong("id");
				lEntry.mName = lMap.getString("name");
				lEntry.mVersion = lMap.getString("version");
				lEntry.mLicenseID = lMap.getString("license_id");
				lEntry.mSecretCode = lMap.getLong("secret_code");
				mEntries.add(lEntry);
			}
			mValid = true;
		} catch (JSONException e) {
			// Entries parsed before the error are dropped, so an invalid list hands out nothing.
			mEntries.clear();
			mValid = false;
		}
	}

	public boolean isValid() {
		return mValid;
	}

	public boolean finished() {
		return mNext >= mEntries.size();
	}

	/**
	 * Callers check finished() first; each call advances the cursor, and there is no rewind.
	 */
	public Entry getNext() {
		return mEntries.get(mNext++);
	}
}
