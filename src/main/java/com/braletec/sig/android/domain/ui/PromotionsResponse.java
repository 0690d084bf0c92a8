/*
 * Holds a promotions reply as a serializable bean that extends the shared generic response type.
 * It carries paperless account details split into personal and business lists, an email string, a
 * flag for the paperless intercept and one offer detail. Each getter returns the stored reference
 * as is, so a caller that changes a returned list changes this object's list.
 */
package com.braletec.sig.android.domain.ui;

import com.braletec.sig.android.domain.AccountPaperlessDetailResponse;
import com.braletec.sig.android.domain.OfferDetail;
import com.braletec.sig.android.service.GenericResponse;

import java.io.Serializable;
import java.util.List;

public class PromotionsResponse extends GenericResponse implements Serializable {
	private List<AccountPaperlessDetailResponse> personalAccounts;
	private List<AccountPaperlessDetailResponse> businessAccounts;
	private String email;
	/**
	 * A primitive, so it reads false until set, while the object fields stay null until their
	 * setters run.
	 */
	private boolean showPaperlessIntercept;
	private OfferDetail offerDetail;

    public OfferDetail getOfferDetail() {
        return offerDetail;
    }

    public void setOfferDetail(OfferDetail offerDetail) {
        this.offerDetail = offerDetail;
    }

	public boolean isShowPaperlessIntercept() {
		return showPaperlessIntercept;
	}

	public void setShowPaperlessIntercept(boolean showPaperlessIntercept) {
		this.showPaperlessIntercept = showPaperlessIntercept;
	}

	public List<AccountPaperlessDetailResponse> getPersonalAccounts() {
		return personalAccounts;
	}

	public void setPersonalAccounts(List<AccountPaperlessDetailResponse> personalAccounts) {
		this.personalAccounts = personalAccounts;
	}

	public List<AccountPaperlessDetailResponse> getBusinessAccounts() {
		return businessAccounts;
	}

	public void setBusinessAccounts(List<AccountPaperlessDetailResponse> businessAccounts) {
		this.businessAccounts = businessAccounts;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
