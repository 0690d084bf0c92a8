/*
 * Holds one disclosure as an id, a title and its text, each a string set and returned unchanged;
 * serialVersionUID fixes the id that Java checks when a serialized copy is read back.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;

public class Disclosure implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String disclosureId;
    private String disclosureText;
    private String disclosureTitle;

    public String getDisclosureId() {
        return disclosureId;
    }

    public void setDisclosureId(String disclosureId) {
        this.disclosureId = disclosureId;
    }

    public String getDisclosureText() {
        return disclosureText;
    }

    public void setDisclosureText(String disclosureText) {
        this.disclosureText = disclosureText;
    }

    public String getDisclosureTitle() {
        return disclosureTitle;
    }

    public void setDisclosureTitle(String disclosureTitle) {
        this.disclosureTitle = disclosureTitle;
    }
}
