package com.braletec.sig.android.uicore.task;

/**
 * This is a callback connector for async task
 */

public interface AsyncTaskCallback<Result> {
	/**
	 * Called with the task's result; Result is whatever type the task produces.
	 */
	void handleResult(Result result);
}
