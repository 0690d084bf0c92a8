/*
 * Serializable settings for a simple dialog: id, title, message, optional phone, and flags for
 * finishing on dismiss, cancelling and calling. Every constructor except the title, message and
 * flag one chains into the four-argument constructor. cancellable starts true and callable starts
 * false, whichever constructor is used.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;

public class SimpleDialogInfo implements Serializable {
    private static final long serialVersionUID = 1L;

	public static final int NO_ID = -9999;

	/**
	 * Stays -1 only through the title, message and finishOnDismiss constructor; the other
	 * constructors that take no id set it to NO_ID.
	 */
	private int id = -1;
    private String message;
    private String title;
	private String phone;
    private boolean finishOnDismiss;
    private boolean cancellable = true;
    private boolean callable = false;

    public SimpleDialogInfo(final String title, final String message, final boolean finishOnDismiss) {
        this.title = title;
        this.message = message;
        this.finishOnDismiss = finishOnDismiss;
    }
    
    public SimpleDialogInfo(final int id, final String title, final String message, final boolean finishOnDismiss) {
    	this.id = id;
        this.title = title;
        this.message = message;
        this.finishOnDismiss = finishOnDismiss;
    }
    
    /**
     * Ends with a null title and message, NO_ID, and no finish on dismiss.
     */
    public SimpleDialogInfo() {
    	this(null, false);
    }

    public SimpleDialogInfo(final int id) {
        this(id, null, null, false);
    }
    
    public SimpleDialogInfo(final String message) {
    	this(message, false);
    }

    //This will set the title to null
    public SimpleDialogInfo(final int id, final String message) {
    	this(id, null, message, false);
    }

    public SimpleDialogInfo(final String message, final boolean finishOnDismiss) {
        this(NO_ID, null, message, finishOnDismiss);
    }
    
    /**
     * Two strings are read as title then message, whereas the (String, boolean) form takes only a
     * message, so ("x", "y") sets the title to x.
     */
    public SimpleDialogInfo(final String title, final String message) {
    	this(NO_ID, title, message, false);
    }
    
    public SimpleDialogInfo(final int id, final String title, final String message) {
    	this(id, title, message, false);
    }

    public int getId() {
        return id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public void setShouldFinishOnDismiss(final boolean finishOnDismiss) {
        this.finishOnDismiss = finishOnDismiss;
    }


	public boolean shouldFinishOnDismiss() {
		return finishOnDismiss;
	}

	public void setTitle(final String title) {
		this.title = title;
	}
		
	public String getTitle() {
		return title;
	}

	public boolean isCancellable() {
		return cancellable;
	}

	public void setCancellable(boolean cancellable) {
		this.cancellable = cancellable;
	}

	public boolean isCallable() {
		return callable;
	}

	public void setCallable(boolean callable) {
		this.callable = callable;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public String getPhone() {
		return this.phone;
	}
}
