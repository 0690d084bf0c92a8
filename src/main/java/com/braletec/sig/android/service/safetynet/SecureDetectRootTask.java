package com.braletec.sig.android.service.safetynet;

import android.os.Process;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.safetynet.SafetyNet;


/**
 *
 * This class is the task run to trigger SecureDetectRoot on a background thread
 * Thread safety
 * The task instance is released after execution, and all accesses to instance are synced
 */
public class SecureDetectRootTask extends Thread {
	/**
	 * Single-use, like RegisterAppTask: the instance is cleared once the attestation finishes or
	 * there is no nonce.
	 */
	private static SecureDetectRootTask instance = null;
	private boolean started = false;
	private String nonce = null;
	private boolean released = false;

	private SecureDetectRootTask() {
	}

	/**
	 * Return an instance of SecureDetectRootTask.
	 *
	 * @return SecureDetectRootTask - The instance of SecureDetectRootTask.
	 */
	public static SecureDetectRootTask getInstance() {
		// Simple lazy initializer with synchronization and double checking
		if (instance == null) {
			synchronized (SecureDetectRootTask.class) {
				if (instance == null) {
					instance = new SecureDetectRootTask();
				}
			}
		}
		return instance;
	}

	@Override
	public void run() {
		String pending;
		synchronized (this) {
			pending = this.nonce;
			this.nonce = null;
		}
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		// With no nonce the task releases itself at once. Otherwise it is released only from the
		// attestation callback, so the instance lives until the callback runs.
		if (pending != null) {
			SecureDetectRoot secureDetectRootProvider = new SecureDetectRoot();
			BaseApplication baseApp = BaseApplication.getInstance();
			String nonSampleNonce = pending;
			SecureDetectRootTask ref = this;

			SecureDetectRoot.AttestationCallback attestationCallback = new SecureDetectRoot.AttestationCallback() {
				@Override
				public final void onAttestationComplete(String jws, boolean error) {
					// Only a result without error is forwarded for registration. The task is
					// released either way.
					if (!error) {
						RegisterAppTask.getInstance().submit(jws);
					}
					ref.release();
				}
			};
			secureDetectRootProvider.nonce = nonSampleNonce;
			secureDetectRootProvider.callback = attestationCallback;
			// The provider is both the connection listener and the failure listener, so every
			// connection outcome ends in its callback.
			GoogleApiClient.Builder builder = new GoogleApiClient.Builder(baseApp, secureDetectRootProvider, secureDetectRootProvider);
			builder.addApi(SafetyNet.API);
			secureDetectRootProvider.apiClient = builder.build();
			secureDetectRootProvider.apiClient.connect();
		} else {
			this.release();
		}
	}

	/**
	 * Call and parse the SecureDetectRoot Request
	 * The AttestationCallback releases this task once the attestation completes
	 *
	 * @param nonce -- The nonce sent with the attestation request
	 */
	public final synchronized void submit(String nonce) {
		// Only the first submit starts the thread; a later one overwrites a nonce not yet read, or
		// is passed on to a new task once this one has finished.
		if (released) {
			getInstance().submit(nonce);
			return;
		}
		this.nonce = nonce;
		if (!started) {
			this.started = true;
			this.start();
		}
	}

	/** Releases this task's instance to be garbage collected. */
	private void release() {
		synchronized (this) {
			synchronized (SecureDetectRootTask.class) {
				instance = null;
				released = true;
				this.interrupt();
			}
			if (nonce != null) {
				getInstance().submit(nonce);
			}
		}
	}
}
