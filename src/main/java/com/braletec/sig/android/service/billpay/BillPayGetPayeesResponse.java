/*
 * Holds only the payee list; with no setter, payees stays null unless Gson fills it.
 */
package com.braletec.sig.android.service.billpay;

import com.braletec.sig.android.domain.Payee;
import com.braletec.sig.android.service.JPResponse;

import java.util.ArrayList;

/**
 * Gson-parsed bill pay payee list ("payees").
 */
public class BillPayGetPayeesResponse extends JPResponse {
    private ArrayList<Payee> payees;

    public ArrayList<Payee> getPayees() {
        return payees;
    }
}
