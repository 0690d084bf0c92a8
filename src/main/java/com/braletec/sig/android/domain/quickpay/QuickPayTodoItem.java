/*
 * Holds one to-do entry: a header, an amount, labels and ids, with the action and decline labels
 * held as small nested objects that pair a label with a permission flag. Gson maps the JSON keys
 * "actionLabel", "sublabel" and "declineLabel" onto these fields. String overloads of the label
 * setters do nothing, so only the object forms store a value.
 */
package com.braletec.sig.android.domain.quickpay;

import com.braletec.sig.android.util.Dollar;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QuickPayTodoItem implements Serializable {

	private static final long serialVersionUID = 6227004858873241687L;
	private String header;
    @SerializedName("actionLabel")
    private TodoItemActionLabel todoItemActionLabel;
    private Dollar amount;
    @SerializedName("sublabel")
    private String subLabel;
    /**
     * The key "declineLabel" maps into a nested object.
     */
    @SerializedName("declineLabel")
    private TodoItemDeclineLabel todoItemDeclineLabel;    
    private String id;
    private String typeString;
    /**
     * The invoice flag is kept as text, not as a boolean.
     */
    private String isInvoiceRequest;
    private String typeLabel;
        
    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    // plain string labels are ignored
    public void setActionLabel(String actionLabel) {}
    /**
     * This writes the same field as setTodoItemActionLabel.
     */
    public void setActionLabel(TodoItemActionLabel actionLabel) {
    	this.todoItemActionLabel = actionLabel;
    }
	public String getActionLabel() {
		// The action label object must be set first, or this call throws NullPointerException.
		return todoItemActionLabel.getLabel();
	}

	public Dollar getAmount() {
        return amount;
    }

    public void setAmount(Dollar amount) {
        this.amount = amount;
    }

    public String getSubLabel() {
        return subLabel;
    }

    public void setSubLabel(String subLabel) {
        this.subLabel = subLabel;
    }

    /**
     * Plain string decline labels are ignored, like plain string action labels.
     */
    public void setDeclineLabel(String declineLabel) {}
    public void setDeclineLabel(TodoItemDeclineLabel declineLabel) {
    	todoItemDeclineLabel = declineLabel;
    }
    public String getDeclineLabel() {
        // The decline label object must be set first, or this call throws NullPointerException.
        return todoItemDeclineLabel.getLabel();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
    
    public String getTypeString() {
        return typeString;
    }

    public void setTypeString(String typeString) {
        this.typeString = typeString;
    }

    public String getTypeLabel() {
		return typeLabel;
	}

	public void setTypeLabel(String typeLabel) {
		this.typeLabel = typeLabel;
	}

	public void setIsInvoiceRequest(String isInvoiceRequest) {
        this.isInvoiceRequest = isInvoiceRequest;
    }

    public String getIsInvoiceRequest() {
        return isInvoiceRequest;
    }

    public TodoItemActionLabel getTodoItemActionLabel() {
		return todoItemActionLabel;
	}

	public void setTodoItemActionLabel(TodoItemActionLabel todoItemActionLabel) {
		this.todoItemActionLabel = todoItemActionLabel;
	}

	public TodoItemDeclineLabel getTodoItemDeclineLabel() {
		return todoItemDeclineLabel;
	}

	public void setTodoItemDeclineLabel(TodoItemDeclineLabel todoItemDeclineLabel) {
		this.todoItemDeclineLabel = todoItemDeclineLabel;
	}

	/**
	 * Pairs a label with a flag that tells whether the action is allowed.
	 */
	public static class TodoItemActionLabel implements Serializable {
		private String label;
		private boolean isAllowed;
		
		public String getLabel() {
			return label;
		}
		public void setLabel(String label) {
			this.label = label;
		}
		public boolean isAllowed() {
			return isAllowed;
		}
		public void setAllowed(boolean isAllowed) {
			this.isAllowed = isAllowed;
		}    	
    }

	/**
	 * Has the same shape as the action label, holding the decline text and its permission flag.
	 */
	public static class TodoItemDeclineLabel implements Serializable {
		private String label;
		private boolean isAllowed;
		
		public String getLabel() {
			return label;
		}
		public void setLabel(String label) {
			this.label = label;
		}
		public boolean isAllowed() {
			return isAllowed;
		}
		public void setAllowed(boolean isAllowed) {
			this.isAllowed = isAllowed;
		}    	
    }

}
