package com.braletec.sig.android.quickpay;

/**
 * View models of the quick pay screens.
 */
public class Model {

	/**
	 * One label/value row of the send or request verification dialog.
	 */
	public static class QPVerificationDetail {
		public String label;
		public String value;
	}
}
