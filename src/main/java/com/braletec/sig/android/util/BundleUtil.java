package com.braletec.sig.android.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.braletec.sig.android.domain.Disclosure;

import java.io.Serializable;

/**
 * Reads treat a null bundle or a missing key as absent instead of failing.
 */
@SuppressWarnings("unchecked")
public class BundleUtil {
    /*

    These methods help us handle extra values being passed to activities.
    An intent can optionally contain a bundle of extra values, so values
    may have to be read from either one.
    
     */
	/**
	 * Returns a value from the bundle after checking for its existence
	 * @param bundle bundle of values
	 * @param key key/ID of value in bundle
	 * @param <T> type of value to return
	 * @return value associated with the key in the bundle if it exists, null otherwise 
	 */
    public static <T> T getValue(Bundle bundle, String key){
        if (bundle != null && bundle.containsKey(key)){
            // The cast is unchecked. A wrong type fails with ClassCastException where the caller
            // assigns the result, not here.
            return (T)bundle.get(key);
        } else {
            return null;
        }
    }

    /**
     * A key present with a null value returns null. The default is used only when the key is
     * absent.
     */
    public static <T> T getValueOrDefault(Bundle bundle, String key, T eDefault){
        if (bundle != null && bundle.containsKey(key)){
            return (T)bundle.get(key);
        } else {
            return eDefault;
        }
    }
    public static boolean getBoolean(Bundle bundle, String key){
        if (bundle != null && bundle.containsKey(key)){
        	return bundle.getBoolean(key, false);
        } else {
            return false;
        }    	
    }

    public static boolean hasKey(Bundle bundle, String key) {
    	return bundle != null && bundle.containsKey(key);
    }

    /**
     * The saved state when there is one, otherwise the extras of the activity's intent (null when
     * it carries none).
     */
    public static Bundle getBundle(Activity activity, Bundle savedInstanceState) {
        return savedInstanceState != null ? savedInstanceState : activity.getIntent().getExtras();
    }

    public static <T extends Serializable> T getSerializableByClass(Bundle bundle, Class<T> clazz){
        if (bundle == null){
            return null;
        } else {
        	// The key is the class's canonical name, matching putSerializable. A value stored
        	// under a subclass's name is not found.
        	return (T)bundle.getSerializable(clazz.getCanonicalName());
        }        
    }

    public static void putSerializable(Bundle bundle, Serializable value){
        // Null values are skipped. The bundle itself must be non-null.
        if (value != null){
            bundle.putSerializable(value.getClass().getCanonicalName(), value);
        }        
    }
    
    public static void putDisclosure(Intent intent, Disclosure disclosure){
        // Stored under the runtime class's canonical name, so readers must look it up by that
        // class.
        intent.putExtra(disclosure.getClass().getCanonicalName(), disclosure);
    }

    /**
     * Returns a serializable from either the bundle or the intent, and null if it does not exist.
     */
    public static <T> T getSerializableFromExtras(Bundle extras, Intent intent, String name) {
        // The bundle wins whenever it has the key, even with a null value. Otherwise the intent is
        // read, and it must be non-null.
        if (hasKey(extras, name)){
            return (T)extras.getSerializable(name);            
        } else {
            return (T)intent.getSerializableExtra(name);
        }
    }
    
}
