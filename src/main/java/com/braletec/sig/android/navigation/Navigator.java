package com.braletec.sig.android.navigation;

import android.content.Intent;

import com.braletec.sig.android.activity.AccountsActivity;
import com.braletec.sig.android.activity.AuthenticatedNavDrawerActivity;

/**
 * Starts an activity from a drawer activity and finishes the current one
 */
public class Navigator {
	
	public static void openAccounts(int which, AuthenticatedNavDrawerActivity activity){
		
		boolean enabled= which != 4;
		
		// Only acts when which is 4
		if (!enabled) {
			Intent i = new Intent(activity, AccountsActivity.class);
			// If the target activity is already in the task, the activities above it are cleared
			// instead of stacking a new copy.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(i);
			// Finishing here removes the drawer activity, so the back button does not return to
			// it.
			activity.finish();
		}
	}
	
	public static void openActivity(int which, AuthenticatedNavDrawerActivity activity, Class activityClass){
		
		boolean enabled= which != 4;
		
		// Only acts when which is 4
		if (!enabled) {
			Intent i = new Intent(activity, activityClass);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(i);
			activity.finish();
		}
	}
}
