package com.braletec.sig.android.service.safetynet;

import android.os.Process;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.ServiceRegistryBuilder;

/**
 * Single-use background thread that sends one message to RegisterAppService. The static instance
 * is cleared after the run, so the next getInstance() call builds a new thread.
 */
public class RegisterAppTask extends Thread {
	private static RegisterAppTask instance = null;
	private boolean started = false;
	private String message = null;
	private boolean released = false;

	/** Private constructor to prevent instantiation */
	private RegisterAppTask() {
	}

	/**
	 * Return an instance of RegisterAppTask.
	 *
	 * @return RegisterAppTask - The instance of RegisterAppTask.
	 */
	public static RegisterAppTask getInstance() {
		// Simple lazy initializer with synchronization and double checking
		if (instance == null) {
			synchronized (RegisterAppTask.class) {
				if (instance == null) {
					instance = new RegisterAppTask();
				}
			}
		}
		return instance;
	}

	@Override
	public void run() {
		// The message is taken under the same lock that submit() holds; a later one waits for the
		// next task.
		String pending;
		synchronized (this) {
			pending = message;
			message = null;
		}
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		if (pending != null) {
			JPServiceRegistry registry = ServiceRegistryBuilder.getRegistry();
			BaseApplication appInfo = BaseApplication.getInstance();
			BaseApplication applicationInfo = BaseApplication.getInstance();
			if (registry.registerAppService == null) {
				registry.registerAppService = new RegisterAppService(appInfo,applicationInfo);
			}
			registry.registerAppService.registerApp(pending).hasErrors();
		}

		release();
	}

	/**
	 * Submits the attestation message for registration on a background thread.
	 *
	 * @param message -- The attestation message to register.
	 */
	public final synchronized void submit(String message) {
		// Only the first submit starts the thread; a later submit overwrites a message not yet
		// read, or is passed on to a new task once this one has finished.
		if (released) {
			getInstance().submit(message);
			return;
		}
		this.message = message;
		if (!started) {
			started = true;
			start();
		}
	}

	/** Releases this task's instance to be garbage collected. */
	private void release() {
		// The singleton is cleared under the class lock that getInstance uses, so the next caller
		// gets a fresh thread rather than this finished one.
		synchronized (this) {
			synchronized (RegisterAppTask.class) {
				instance = null;
				released = true;
				this.interrupt();
			}
			if (message != null) {
				getInstance().submit(message);
			}
		}
	}
}
