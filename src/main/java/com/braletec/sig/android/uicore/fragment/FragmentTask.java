/*
 * AsyncTask base bound to a JPFragment. Subclasses do their work in runInBackground, and the
 * result reaches deliverResult on the UI thread only while the fragment is still resumed.
 */
package com.braletec.sig.android.uicore.fragment;

import android.os.AsyncTask;

import com.braletec.sig.android.service.JPService;
import com.braletec.sig.android.util.ChaseException;

public abstract class FragmentTask<FragmentType extends JPFragment, Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

	/**
	 * JPFragment.executeTask sets this right after creating the task, before execute, and both
	 * background and post-execute steps dereference it.
	 */
	protected FragmentType fragment;

	private boolean stopRequested;

	@Override
	protected Result doInBackground(Params... params) {
		try {
			return runInBackground(params);
		} catch (JPService.CrossSiteRequestForgeryTokenFailureException e) {
			fragment.handleCsrfFailure();
		} catch (ChaseException e) {
			// Return null value.
		}
		return null;
	}

	protected void deliverResult(Result result) {
	}

	@Override
	public void onPostExecute(Result result) {
		super.onPostExecute(result);
		if (stopRequested) {
			new StringBuilder("Application has told %s to stop.").append(stopRequested);
			(new Object[1])[0] = getClass().getName();
		} else if (!fragment.resumed) {
			(new Object[1])[0] = getClass().getName();
		} else {
			deliverResult(result);
		}
	}

	protected abstract Result runInBackground(Params... params) throws ChaseException;
}
