/*
 * Please-wait task that asks its fragment to show the wait indicator before background work
 * starts.
 */
package com.braletec.sig.android.uicore.fragment;

public abstract class CancelablePleaseWaitFragmentTask<FragmentType extends JPFragment, Params, Progress, Result>
		extends PleaseWaitFragmentTask<FragmentType, Params, Progress, Result> {

	@Override
	protected void onPreExecute() {
		fragment.showPleaseWait();
	}
}
