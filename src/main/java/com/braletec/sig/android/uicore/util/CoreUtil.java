package com.braletec.sig.android.uicore.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.Display;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.domain.IProfile;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.ServiceRegistryBuilder;
import com.braletec.sig.android.uicore.R;

import java.util.Locale;

/**
 * Utility methods for device, screen and profile conditions.
 */
public class CoreUtil
{
	/**
	 * Returns the three-letter ISO 639-2 code of the default locale, e.g. "eng" for English.
	 */
	public static String getDeviceLanguage()
	{
		Locale systemUserLocale = Locale.getDefault();
		return systemUserLocale.getISO3Language();
	}

	public static JPServiceRegistry getServiceRegistry()
	{
		return ServiceRegistryBuilder.getRegistry();
	}

	public static void clearCookies(JPActivity activity)
	{
		// Creates the sync manager before CookieManager is used; the returned instance is not used
		// further.
		CookieSyncManager.createInstance(activity);
		CookieManager.getInstance().removeAllCookie();
	}

	public static int dpToPx(Activity activity, float dp)
	{
		Resources resources = activity.getResources();
		// Adding 0.5 before truncating rounds to nearest; example: 3 dp at density 1.5 is 4.5,
		// plus 0.5 gives 5 px.
		return (int)(0.5F + dp * resources.getDisplayMetrics().density);
	}

	/**
	 * Get the orientation of the device.
	 */
	public static int getScreenOrientation(Activity activity)
	{
		int orientation;
		// Find the dimensions of the current usable Display.
		Display display = activity.getWindowManager().getDefaultDisplay();
		// Equal width and height counts as square; otherwise the shorter side decides between
		// portrait and landscape.
		if (display.getWidth() == display.getHeight())
		{
			orientation = Configuration.ORIENTATION_SQUARE;
		}
		else
		{
			if (display.getWidth() < display.getHeight())
			{
				orientation = Configuration.ORIENTATION_PORTRAIT;
			}
			else
			{
				orientation = Configuration.ORIENTATION_LANDSCAPE;
			}
		}

		return orientation;
	}

	/***
	 * Determine if the app is running on a phone or a tablet.
	 * @return true if the app is running on a phone. False if the app is running on a tablet.
	 */
	public static boolean isPhoneScreen()
	{
		final Context context = BaseApplication.getInstance();

		// Any screen_type value other than "phone", in any case, counts as a tablet.
		return context.getString(R.string.screen_type).equalsIgnoreCase("phone");
	}

	/***
	 * True on a screen of the large size class that is still narrower than 600dp, such as a 7" tablet.
	 */
	public static boolean isSmallLargeScreen()
	{
		final Configuration config = BaseApplication.getInstance().getResources().getConfiguration();
		return (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE
				&& config.smallestScreenWidthDp < 600;
	}
	
	
	/***
	 * Determine if the user is logged in with limited access.
	 */
	public static boolean isLimitedProfile()
	{
		final IProfile profile = BaseApplication.getInstance().getSession().profile;
		
		// Limited means not accessible and either dirty or needing MFA; an accessible profile is
		// never limited.
		return !profile.isAccessible() && (profile.isDirty() || profile.isMfaRequired());
	}

	/***
	 * Determine if the profile is enabled and the device runs Android 4.4+.
	 */
	public static boolean isProfileEnabled()
	{
		final IProfile profile = BaseApplication.getInstance().getSession().profile;

		// The SDK check comes first, so hasHybridMyProfile() is not called below KitKat.
		return isSdkAtLeastKitKat() && profile.hasHybridMyProfile();
	}
	
	/**
	 * Determine if the sdk version on the Device is Android Kitkat or above.
	 */
	public static boolean isSdkAtLeastKitKat(){
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
	}
}
