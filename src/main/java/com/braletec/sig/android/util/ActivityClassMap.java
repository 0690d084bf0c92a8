package com.braletec.sig.android.util;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.uicore.ScreenDetail;

import java.util.Arrays;
import java.util.HashMap;

public class ActivityClassMap {

	/**
	 * Built once, when the class first loads. The application instance must exist by then.
	 */
	private static HashMap screensByName = buildScreenMap();

	// Map the screen names of all annotated activities in the manifest to their classes.
	private static HashMap buildScreenMap() {
    	HashMap result = new HashMap();
        PackageManager pm = ChaseApplication.getInstance().getPackageManager();
        try
        {
        	PackageInfo pi = pm.getPackageInfo(ChaseApplication.getInstance().getPackageName(), PackageManager.GET_ACTIVITIES);
			for (ActivityInfo info : pi.activities)
			{
				try
				{
					Class clazz = Class.forName(info.name);
					// Only a class's own names: a subclass inheriting them (the managed content screens) would take its parent's place.
					ScreenDetail annotation = (ScreenDetail) clazz.getDeclaredAnnotation(ScreenDetail.class);
					
					if (annotation != null && annotation.values().length > 0) {
						// The key is Arrays.toString of all values, e.g. values A and B give "[A,
						// B]". Callers of getActivityClass must pass that form.
						result.put(Arrays.toString(annotation.values()), clazz);
					}
				}
				 catch (ClassNotFoundException e) {
					 // Activities whose class cannot be loaded are left out of the map.
					 e.getMessage();
				}
			}
        }
        catch (PackageManager.NameNotFoundException e)
		{
        	e.getMessage();
		}
		return result;
    }
	
	public static Class<? extends JPActivity> getActivityClass(String screenName) {
		// Returns null for a name with no mapped activity.
		return (Class<? extends JPActivity>) screensByName.get(screenName);
	}
}
