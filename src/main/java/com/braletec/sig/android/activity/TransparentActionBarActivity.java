package com.braletec.sig.android.activity;

/**
 * Marker interface for activities that use a transparent ActionBar.
 */
public interface TransparentActionBarActivity {

}
