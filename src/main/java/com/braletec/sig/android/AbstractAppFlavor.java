/*
 * Hands out app-wide services and activity classes. Each service getter creates its service on the
 * first request and stores it in the application's shared registry, so later calls get the same
 * object.
 */
package com.braletec.sig.android;

import android.content.Context;

import com.braletec.sig.android.activity.AccountsActivity;
import com.braletec.sig.android.activity.ContactUsActivity;
import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.LoginService;
import com.braletec.sig.android.service.ProfileService;
import com.braletec.sig.android.service.SplashService;
import com.braletec.sig.android.util.ChaseRatingPromptUtil;
import com.braletec.sig.android.view.HomeActivityLinksSetup;

public abstract class AbstractAppFlavor {

	/**
	 * Creates LoginService only when the registry has none, first creating the registry's
	 * ProfileService if it is absent so both share one profile instance. On a fresh registry the
	 * first call makes both, and a later getProfileService returns that same profile.
	 */
	public static LoginService getLoginService() {
		ChaseApplication chaseApplication = ChaseApplication.getInstance();
		Context context = chaseApplication.getApplicationContext();
		JPServiceRegistry serviceRegistry = ChaseApplication.getServiceRegistry();
		if(serviceRegistry.loginService==null){
			if(serviceRegistry.profileService==null){
				serviceRegistry.profileService = new ProfileService(context, chaseApplication);
			}
			serviceRegistry.loginService = new LoginService(context, chaseApplication, serviceRegistry.profileService);
		}
		return  serviceRegistry.loginService;
	}

	/**
	 * Returns SplashService from application
	 */
	public static SplashService getSplashService(){
		ChaseApplication chaseApplication = ChaseApplication.getInstance();
		Context context = chaseApplication.getApplicationContext();
		JPServiceRegistry serviceRegistry = ChaseApplication.getServiceRegistry();

		if(serviceRegistry.splashService==null){
			serviceRegistry.splashService = new SplashService(context, chaseApplication);
		}

		return serviceRegistry.splashService;
	}

	/**
	 * Unlike the services, this returns a new object on every call.
	 */
	public static HomeActivityLinksSetup getHomeActivityLinksSetup() {
		return new HomeActivityLinksSetup();
	}

	public static Class<? extends JPActivity> getAccountsActivityClass() {
		return AccountsActivity.class;
	}

	public static ProfileService getProfileService() {
		ChaseApplication chaseApplication = ChaseApplication.getInstance();
		JPServiceRegistry serviceRegistry = ChaseApplication.getServiceRegistry();
		Context context = chaseApplication.getApplicationContext();
		// This uses the same lazy creation as getLoginService, so whichever getter runs first
		// makes the profile service that the other reuses.
		if(serviceRegistry.profileService == null){
			serviceRegistry.profileService = new ProfileService(context, chaseApplication);
		}
		return serviceRegistry.profileService;
	}

	/**
	 * Returns a raw Class, unlike the bounded type returned by getAccountsActivityClass.
	 */
	public static Class getContactUsActivityClass() {
		return ContactUsActivity.class;
	}

	public static boolean shouldShowRatingPrompt() {
		return ChaseRatingPromptUtil.shouldShowRatingPrompt();
	}

}
