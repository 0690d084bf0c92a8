/*
 * Runs one background thread that checks every 5 seconds how long it has been since the last
 * resetTimer call and drives the attached activity's session callbacks. attach stores the activity
 * and starts the thread on the first call, and detach clears the activity. Once more than 340
 * seconds have passed, the activity gets onKeepAlive if it reports recent activity and
 * onSessionWarning otherwise. Past 400 seconds it gets onSessionExpired. If no activity is
 * attached once the 340-second mark is passed, the thread terminates and clears the singleton, so
 * the next getInstance builds a new thread.
 */
package com.braletec.sig.android.activity.task;

import android.os.Process;
import android.os.SystemClock;

import com.braletec.sig.android.activity.JPActivity;

public class SessionTimerTask extends Thread {
    /**
     * Cleared by terminate, after which getInstance creates a fresh instance whose thread can be
     * started again.
     */
    static private SessionTimerTask instance = null;
    private boolean                 started  = false;
    private JPActivity              activity = null;

    /**
     * Static, so it outlives a terminated instance; 0 means never set, and run then treats the
     * first check as the reset moment.
     */
    private static long lastResetTime; // in milliseconds

    private SessionTimerTask() {
        attached = false;
    }

    private boolean attached;

    public static SessionTimerTask getInstance() {
        if (instance == null) {
            synchronized (SessionTimerTask.class) {
                if (instance == null) {
                    instance = new SessionTimerTask();
                }
            }
        }

        return instance;
    }

    /**
     * Set attach to an activity
     *
     * @param activity JPActivity
     */
    public final synchronized void attach(JPActivity activity) {
        this.activity = activity;
        this.attached = true;

        // A Thread may be started only once, so this flag keeps repeated attach calls from calling
        // start again.
        if (!started) {
            started = true;
            start();
        }
    }

    public final synchronized void detach() {
        this.activity = null;
        this.attached = false;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        try {
            while (true) {
                synchronized (this) {
                    if (lastResetTime == 0) {
                        lastResetTime = SystemClock.elapsedRealtime();
                    }
                    long ellapsedTime = SystemClock.elapsedRealtime() - lastResetTime;

                    // Example: reset at 0 s; at 345 s elapsed is 345000, so each 5-second poll
                    // sends keep-alive or warning; at 405 s every poll sends onSessionExpired
                    // until resetTimer is called.
                    if (ellapsedTime > 400000) {
                        if (activity != null) {
                            // No reset for more than 400 seconds - session has expired
                            this.activity.onSessionExpired();
                        } else {
                            // terminate interrupts this same thread, so the isInterrupted check
                            // below breaks the loop before the next sleep.
                            terminate();
                        }
                    } else if (ellapsedTime > 340000) {
                        if (activity != null) {
                            // Warn idle
                            if (this.isRecentlyActive()) {
                                activity.onKeepAlive();
                            } else {
                                activity.onSessionWarning();
                            }
                        } else {
                            terminate();
                        }
                    }
                }

                // Check for interruption.
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }

                // An interrupt during this sleep throws InterruptedException, which the catch
                // absorbs, ending run.
                sleep(5000);
            }
        } catch (InterruptedException e) {

        }
    }

    /**
     * Reset the timer
     */
    public final synchronized void resetTimer() {
        SystemClock.elapsedRealtime();
        // Restarting the window moves every threshold; for example, a reset at 300 s delays the
        // first warning until after 640 s.
        SessionTimerTask.lastResetTime = SystemClock.elapsedRealtime();
    }

    /**
     * Terminate the timer
     */
    private void terminate() {
        // Takes the instance lock, then the class lock, the same order getInstance never inverts,
        // so clearing the singleton cannot deadlock with it.
        synchronized (this) {
            attached = false;
            synchronized (SessionTimerTask.class) {
                instance = null;
                this.interrupt();
            }
        }
    }

    /**
     * True only for a positive activity timestamp less than 340 seconds old. For example, last
     * activity at 100 s checked at 430 s gives 330000 ms, so the answer is keep-alive; a timestamp
     * of 0 always counts as inactive.
     */
    private synchronized boolean isRecentlyActive() {
        long lastActivity = 0;
        if (this.activity != null) {
            lastActivity = this.activity.getLastActivityTime();
        }
        long ellapsedTime = SystemClock.elapsedRealtime() - lastActivity;
        return (lastActivity > 0 && ellapsedTime < 340000);
    }

    /**
     * Callbacks the timer loop invokes; onSessionWarning and onKeepAlive repeat on every poll
     * between 340 and 400 seconds, and onSessionExpired repeats after that.
     */
    public static interface ISessionTimer {
        // Elapsed-realtime timestamp of the last user activity, or 0 if none
        public long getLastActivityTime();

        // Client sees no activity - session has expired
        public void onSessionExpired();

        /**
         * Called when more than 340 seconds have passed since the last reset and isRecentlyActive
         * is false.
         */
        public void onSessionWarning();

        public void onKeepAlive();
    }
}
