package com.braletec.sig.android.uicore.fragment;

import com.braletec.sig.android.uicore.task.AsyncTaskCallback;

/**
 * Please-wait task whose subclasses hand their response to the callback the fragment passed to
 * executeTask.
 */
public abstract class PleaseWaitCallbackFragmentTask<FragmentType extends JPFragment, Params, Progress, Result> extends
		PleaseWaitFragmentTask<FragmentType, Params, Progress, Result> {

	protected AsyncTaskCallback callback;
}
