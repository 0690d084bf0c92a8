/*
 * Gson-mapped pair of actions, where the JSON keys cancel and advance fill the cancel and continue
 * actions, each holding a URL and a label. Action is a non-static inner class, so code outside
 * Gson must create one through an enclosing instance, as in responseActions.new Action().
 */
package com.braletec.sig.android.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResponseActions implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName(value = "cancel")
    private Action cancelAction;

    /**
     * The JSON key is advance, while the accessors use the word continue.
     */
    @SerializedName(value = "advance")
    private Action continueAction;

    public Action getCancelAction() {
        return cancelAction;
    }

    public void setCancelAction(Action cancelAction) {
        this.cancelAction = cancelAction;
    }

    public Action getContinueAction() {
        return continueAction;
    }

    public void setContinueAction(Action continueAction) {
        this.continueAction = continueAction;
    }

    /**
     * As an inner Serializable class, each Action carries a reference to its enclosing
     * ResponseActions, and Java serialization of an Action includes any enclosing object it refers
     * to.
     */
    public class Action implements Serializable {
        private static final long serialVersionUID = 1L;
        private String url;
        private String label;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

    }
}
