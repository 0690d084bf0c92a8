package com.braletec.sig.android.uicore.fragment;

/**
 * Task that lets its subclass show a spinner of its own in place of the please-wait overlay:
 * onTaskStarted runs before the work, onTaskFinished after it or on cancel.
 */
public abstract class WaitSpinnerFragmentTask<FragmentType extends JPFragment, Params, Progress, Result> extends
		FragmentTask<FragmentType, Params, Progress, Result> {

	public abstract void onTaskStarted();

	public abstract void onTaskFinished();

	@Override
	protected void onPreExecute() {
		onTaskStarted();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		onTaskFinished();
	}

	@Override
	public final void onPostExecute(Result result) {
		onTaskFinished();
		super.onPostExecute(result);
	}
}
