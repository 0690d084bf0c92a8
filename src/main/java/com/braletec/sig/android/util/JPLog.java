/*
 * Writes a message to the error log in slices of at most 4000 characters so that long text is not
 * cut off.
 */
package com.braletec.sig.android.util;

import android.util.Log;

public class JPLog {
	public static void logChunked(String msg) {
		int length = msg.length();
		// This is a ceiling division: 9001 characters give 3 slices, [0,4000), [4000,8000) and
		// [8000,9001), while an empty message logs nothing.
		int numChunks = length/4000;
		if (length % 4000 > 0) {
			numChunks++;
		}
		
		//split messages that are longer than the log entry limit (4000)
		for (int i = 0; i < numChunks; i++) {
			int start = i*4000;
			int end = (i+1)*4000;
			if (end > length) {
				end = length;
			}
			
			Log.e("Chase", String.format("Unknown logging level specified for log message: %s", msg.substring(start, end)), null);
		}
	}
}
