/*
 * Keeps one UserPreference per user in memory and persists it as Gson JSON in the default
 * preferences, under the hex MD5 of the user id. load sets the storage key and the current
 * instance, and save writes that instance back under the same key, so load must run before save.
 * getPreference lazily supplies an empty object when nothing has been loaded.
 */
package com.braletec.sig.android.util.preferences;

import com.braletec.sig.android.util.StringUtil;
import com.google.gson.Gson;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.inject.Singleton;

@Singleton
public final class UserPreferenceHelper {
	private static UserPreference instance;
	private static String storageKey;

	public static UserPreference getPreference() {

		if (instance == null)
			instance = new UserPreference();
		return instance;
	}

	public static void load(String jpid) {
		final Gson gson = new Gson();
		storageKey = hashKey(jpid);
		String data = PreferencesHelper.getString(storageKey, null);
		Object[] ar = { jpid, data };
		// Starts from an empty preference, so blank or unparsable JSON leaves the defaults; the
		// object is still marked as loaded at the end.
		instance = new UserPreference();
		if (StringUtil.isNotBlank(data)) {
			try {
				instance = gson.fromJson(data, UserPreference.class);
			} catch (Exception e) {
				Object[] arg = { data };
			}
		}
		getPreference().loadedFromStorage = true;
	}

	private static String hashKey(String key) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(key.getBytes());

			byte[] raw = digest.digest();
			final int N = raw.length;
			final StringBuilder hex = new StringBuilder(2 * N);
			for (int i = 0; i < N; i++) {
				final int v = raw[i];
				// v is a sign-extended byte, but the masks keep four bits each: byte 0xAB gives
				// the hex digits a and b.
				final int msb = (v & 0xF0) >> 4;
				final int lsb = v & 0x0F;
				hex.append(Character.forDigit(msb, 16));
				hex.append(Character.forDigit(lsb, 16));
			}
			return hex.toString();

		} catch (NoSuchAlgorithmException e) {
			e.getMessage();
		}

		// Reached only if MD5 is unavailable, in which case the raw id is used as the key.
		return key;
	}

	public static void save() {
		Gson gson = new Gson();
		String json = gson.toJson(instance);
		PreferencesHelper.putString2(storageKey, json);
	}

}
