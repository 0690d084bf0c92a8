/*
 * Keeps one in-memory UserPreference per process in static fields, loaded from and saved to the
 * shared preferences as JSON under the MD5 hex of a username. loadUserPreference must run before
 * saveUserPreference, because only loading sets the storage key. getUserPreference can be called
 * at any time and creates an empty object if none is loaded.
 */
package com.braletec.sig.android.uicore.util.preferences;

import com.braletec.sig.android.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.JsonNull;

import java.io.StringReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Provides access to user-specific (i.e. username) preferences.
 */
@Singleton
public final class UserPreferenceHelper {
    /**
     * Set only by loadUserPreference, so a save writes under the key of the last username loaded.
     */
    private static String preferenceKey;
    private static UserPreference userPreference;

    @Inject
    public UserPreferenceHelper() {
    }

    public static UserPreference getUserPreference() {
        if (userPreference == null) {
            userPreference = new UserPreference();
        }
        return userPreference;
    }

    /**
     * This method loads user preference for the given username.
     * Please use this method with caution and ONLY when it is necessary to load user preference manually.
     */
    public static void loadUserPreference(String username) {
        Gson gson = new Gson();
        // The username is hashed from its bytes in the platform default charset, and a null
        // username throws here.
        preferenceKey = getMd5Hex(username);
        String up = PreferencesHelper.getString(preferenceKey);

        userPreference = new UserPreference();
        try {
            if (StringUtil.isNotBlank(up)) {
                // A parse failure is caught before this assignment completes, so the fresh default
                // object from the line above stays in place.
                userPreference = up == null ? null : gson.fromJson(new StringReader(up), UserPreference.class);
            }
        } catch (Exception e) {
            // no worries.
        }
        // getUserPreference creates a new object if parsing produced null, so loaded is set on a
        // non-null instance.
        getUserPreference().loaded = true;
    }

    private static String getMd5Hex(String s) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(s.getBytes());
            byte[] difest = md5.digest();

            int j = difest.length;
            StringBuilder buf = new StringBuilder(j << 1);
            for (byte aDifest : difest) {
                // Masking before shifting keeps each nibble in 0 to 15 even for negative bytes.
                // Byte 0xF5 (-11) gives 'f' then '5', and the 16 digest bytes become 32
                // characters, matching the j << 1 capacity.
                buf.append(Character.forDigit((aDifest & 0xF0) >> 4, 16));
                buf.append(Character.forDigit(aDifest & 0xF, 16));
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.getMessage();
            // If MD5 is unavailable, the raw username itself becomes the storage key.
            return s;
        }
    }

    public static void saveUserPreference() {
        Gson gson = new Gson();
        // A null preference is saved as the JSON text "null".
        String up = userPreference == null ? gson.toJson(JsonNull.INSTANCE) : gson.toJson(userPreference, userPreference.getClass());
        PreferencesHelper.putString(preferenceKey, up);
    }
}
