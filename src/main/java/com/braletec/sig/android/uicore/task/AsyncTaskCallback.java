package com.braletec.sig.android.uicore.task;

import com.braletec.sig.android.service.JPResponse;

/**
 * This is a callback connector for async task
 */

public interface AsyncTaskCallback<Result extends JPResponse> {
	/**
	 * Called with the task's result; Result is whatever type the task produces.
	 */
	void handleResult(Result result);
}
