/*
 * Gathers crash-report helpers on an enum singleton: a SHA-256 hex fingerprint of a stack trace,
 * hex encoding, rounding, date formatting, a network-state permission check and cached app version
 * details. getInstance attaches the logger that version lookup writes to on failure; the
 * permission check and the version lookup take their Context from the application
 * DmfCrashAnalytics holds.
 */
package com.braletec.mob.dmf.cax.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.Base64;

import com.braletec.mob.dmf.cax.handle.DmfCrashAnalytics;
import com.google.common.base.Throwables;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public enum GenDmfUtilHelper implements GenConst {

	INSTANCE;

	/**
	 * Built on the first findAppVersionInfo call and then shared by every caller of the singleton.
	 */
	private AppVersionInfo appVersionInfo;
	private CaxLogger logger;
		
	public final static GenDmfUtilHelper getInstance() {
		final GenDmfUtilHelper me = GenDmfUtilHelper.INSTANCE;
		me.logger = CaxLogger.getInstance();
		return me;
	}



	
	/**
	 * Hashes the trace text, message and causes included, in the platform default charset with
	 * SHA-256, and hex-encodes the 32-byte digest into 64 lowercase characters.
	 */
	public final String buildStackTraceErrorHash(Throwable e) throws NoSuchAlgorithmException {
		
	   final String stackTrace =	printStackTrace(e);
	   final byte[] hash = MessageDigest.getInstance(ShaAlgorithmType.SHA256.type()).digest(stackTrace.getBytes());
	   return encodeTraceFingerPrint(StackTraceFingerPrintEncodingType.BASE16_HEX.code(), hash) ;
	}
	
	

	public final String printStackTrace(Throwable e) {
		
		return Throwables.getStackTraceAsString(e);
	}
	
	
	/**
	 * The BASE16_HEX code selects hex; any other code goes to Base64.encodeToString as its flags.
	 */
	private String encodeTraceFingerPrint(int fmt, byte[] data) {
		
	
		String encoded;
		if (fmt == StackTraceFingerPrintEncodingType.BASE16_HEX.code()) {
			
			encoded = encodeHex(data);
			
		} else {

			encoded = Base64.encodeToString(data, fmt);
		}
		return encoded;
	}

	


	/**
	 * Rounds half up on the exact binary value: (1.25, 1) gives 1.3, but (2.675, 2) gives 2.67, as
	 * 2.675 is stored slightly below.
	 */
	public final double truncateDouble(double value, int scale) {
		BigDecimal bd = new BigDecimal(value);
		bd = bd.setScale(scale, BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}


	
public final String encodeHex(byte[] data){

    final char[] DIGITS  = "0123456789abcdef".toCharArray();
	
    char[] out = new char[data.length << 1];
    
    for (int i = 0, j = 0; i < data.length; i++) {
    	
    	// A byte 0xAB is -85 here; 0xF0 & val is 0xA0, shifted to 10, 'a', and 0x0F & val is 11,
    	// 'b', giving "ab".
    	int val = data[i];
    	
      out[j++] = DIGITS[(0xF0 & val) >>> 4];
      out[j++] = DIGITS[0x0F & val];
    }

    return new String(out);
  }

	


  /**
   * Format a Date to this pattern "yyyy-MM-dd'T'HH:mm:ssZZZZZ" Example
   * 2014-12-13T22:20:14-04:00
   */
  public final String formatDate(Date date) {

	  final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";
	  
    // A new formatter on each call, since SimpleDateFormat is not thread safe.
    final SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
    return sdf.format(date);
  }

	
  public final boolean hasNetworkStateAccessPermission() {
		return ContextCompat.checkSelfPermission(findContext(),
				android.Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED;
	}
  
  public final AppVersionInfo findAppVersionInfo() {
		// A failed lookup still caches its defaults, so later calls do not retry.
		appVersionInfo = appVersionInfo == null ? buildAppVersionInfo() : appVersionInfo;
		return appVersionInfo;
	}




  private final AppVersionInfo buildAppVersionInfo() {
	  
	  // Values not reached before an exception keep these defaults; the exception is logged, not
	  // rethrown.
	  double       versionNumber    =0;
	  String       versionCodeStr = NA;
		String       appPackageName   =NA;
		String       releaseVersion = NA;
		ApplicationInfo applicationInfo  = null;
		
		ConfigurationInfo[]      configurationInfo = null;
		
		try{
			
			final Context context = findContext();
			final String packageName = context.getPackageName();
			final PackageManager packageManager = context.getPackageManager();
			final PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			
			versionCodeStr = 	""+packageInfo.versionCode; 
			appPackageName = packageInfo.packageName;
			releaseVersion = packageInfo.versionName;
			applicationInfo  = packageInfo.applicationInfo;
			configurationInfo = packageInfo.configPreferences;
			// A versionName that is not a plain number, such as "1.2.3", throws here and only
			// versionNumber keeps its default.
			versionNumber = Double.parseDouble(packageInfo.versionName);
	
		}catch(Exception ex){
			
			logger.e(ex);
			
		}
	  
		return new AppVersionInfo(versionNumber
				, versionCodeStr
				, appPackageName
				, "Android"
				, releaseVersion
				, applicationInfo
				, configurationInfo);
		
		
	}
	
	
  private Context findContext(){
	  return DmfCrashAnalytics.getInstance().getApplication();
		
  }
}
