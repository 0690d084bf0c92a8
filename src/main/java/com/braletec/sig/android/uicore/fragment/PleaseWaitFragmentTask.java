/*
 * Shows the fragment's wait indicator before background work and hides it on cancellation or
 * completion, before the base class decides whether to deliver the result.
 */
package com.braletec.sig.android.uicore.fragment;

public abstract class PleaseWaitFragmentTask<FragmentType extends JPFragment, Params, Progress, Result> extends
		FragmentTask<FragmentType, Params, Progress, Result> {

	@Override
	protected void onCancelled() {
		super.onCancelled();
		fragment.hidePleaseWait();
	}

	@Override
	public final void onPostExecute(Result result) {
		// Hiding comes first, so the indicator also clears when the base class drops the result
		// because the fragment is not resumed.
		fragment.hidePleaseWait();
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		fragment.showPleaseWait();
	}
}
