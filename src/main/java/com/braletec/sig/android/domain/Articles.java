/*
 * Serializable wrapper around one list of Article objects, exposed through getEom and setEom.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;
import java.util.List;

public class Articles implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private List<Article> eom;

	public List<Article> getEom() {
		return eom;
	}

	public void setEom(List<Article> eom) {
		this.eom = eom;
	}

}
