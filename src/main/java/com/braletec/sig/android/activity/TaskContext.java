package com.braletec.sig.android.activity;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Holds at most one task per class and keeps each stored task's activity reference current.
 */
public class TaskContext {
	/**
	 * The tasks in this context, keyed by their class
	 */
	public Hashtable<Class<?>, ActivityTask> tasks;
	
	/**
	 * The activity
	 */
	private JPActivity mActivity = null;

	/**
	 * The constructor
	 */
	public TaskContext() {
		this.tasks = new Hashtable<Class<?>, ActivityTask>();
	}
	
	/**
	 * Repoints every stored task at the new activity. Tasks created later get it in getTask.
	 */
	public final void setActivity(JPActivity newActivity) {
		this.mActivity = newActivity;
		for (ActivityTask t : this.tasks.values()) {
			t.activity = this.mActivity;
		}
	}

	/** 
	 * Marks every task so that its result is ignored.
	 */
	public final void cancelAll() {
		for (ActivityTask t : this.tasks.values()) {
			t.ignoreResult = true;
		}
	}
	
	/**
	 * Get a running task instance. Instantiate one if one not running
	 * @param taskClass The class of the Task to instantiate
	 * @return The running instance of the task.
	 */
	public final <T extends ActivityTask> T getTask(Class<T> taskClass) {
		// A stored task is reused while it is neither finished nor cancelled. Otherwise a new
		// instance replaces it under the same class key, since an AsyncTask can only execute once.
		if(!((tasks.get(taskClass) != null) && (tasks.get(taskClass).getStatus() != AsyncTask.Status.FINISHED && !tasks.get(taskClass).isCancelled()))){
			try {
				final T newInstance = taskClass.newInstance();
				newInstance.activity = this.mActivity;
				newInstance.taskContext = this;
				this.tasks.put(newInstance.getClass(), newInstance);
			} catch(Exception e) {
			}
		}
		
		// If instantiation threw, this returns whatever was stored before, which may be null or a
		// finished task.
		return (T) tasks.get(taskClass);
	}
	
	/**
	 * Returns any tasks that are running
	 * @return ArrayList of the running tasks
	 */
	public final ArrayList<ActivityTask> getRunningTasks() {
		ArrayList<ActivityTask> runningTasks = new ArrayList<ActivityTask>();
		
		for (ActivityTask t : this.tasks.values()) {
			if (t.getStatus() == AsyncTask.Status.RUNNING) {
				runningTasks.add(t);
			}
		}
		
		return runningTasks;
	}
}
