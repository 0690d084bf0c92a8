package com.braletec.sig.android;

import com.braletec.sig.android.activity.AccountsActivity;
import com.braletec.sig.android.activity.AtmMobileAuthActivity;

@SuppressWarnings("unused")
public class AppFlavor extends AbstractAppFlavor {

	/**
	 * AccountsActivity is the default landing screen.
	 */
	public static Class getLandingActivityClass() {
		ChaseApplication.getInstance();
		// The ATM mobile auth flow flag switches the landing activity to the ATM mobile auth screen.
		if(ChaseApplication.isAtmMobileAuthFlow()){
            return AtmMobileAuthActivity.class;
		}
	           
        return AccountsActivity.class;
	}
	
}
