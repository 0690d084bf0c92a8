/*
 * Response carrying a list of ChasePayAgreement items on top of JPResponse; the list is stored as
 * given and stays null until setAgreements is called.
 */
package com.braletec.sig.android.chasepay.service;

import com.braletec.sig.android.domain.ChasePayAgreement;
import com.braletec.sig.android.service.JPResponse;

import java.util.List;

public class ChasePayListWalletProfileAgreementsResponse extends JPResponse {

    private List<ChasePayAgreement> agreements;

    public List<ChasePayAgreement> getAgreements() {
        return agreements;
    }

    public void setAgreements(List<ChasePayAgreement> agreements) {
        this.agreements = agreements;
    }
}
