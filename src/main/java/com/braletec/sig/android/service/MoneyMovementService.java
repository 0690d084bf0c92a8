/*
 * Wraps the account-sweep gateway calls: listing sweep accounts, listing savings accounts for a
 * checking account, updating a sweep and unenrolling one. Each method does the same three steps.
 * It resolves a gateway URL from a path key and builds a Hashtable of request parameters topped up
 * with the default parameters. It then hands them to executeAndParse along with the response class
 * to fill. Exceptions raised inside the try blocks do not reach the caller; instead a generic
 * fatal error is added to the freshly constructed response of the same type, and that response is
 * returned.
 */
package com.braletec.sig.android.service;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.ListSavingAccountsResponse;
import com.braletec.sig.android.domain.AccountSweepResponse;
import com.braletec.sig.android.domain.ListAccountSweepResponse;

import java.util.Hashtable;

public class MoneyMovementService extends JPService {
	public MoneyMovementService(Context context, ChaseApplication app) {
		super(context, app);
	}

    public final ListAccountSweepResponse listAccountSweep() {
        ListAccountSweepResponse response = new ListAccountSweepResponse();
        String gatewayUrl = getGatewayUrl("path_list_account_sweep");
        try {
            // Only the default parameters are sent. getDefaultParams runs inside the try, so a
            // failure there also becomes a fatal error on the response.
            Hashtable<String, String> params = getDefaultParams(applicationInfo);
            response = executeAndParse(applicationInfo, gatewayUrl, params, ListAccountSweepResponse.class);
        } catch (Exception e) {
            response.addGenericFatalError(e, "Failed retrieving accounts for sweep", context, applicationInfo);
        }
        return response;
    }

    public final JPResponse unenrollAccountSweep(String checkingId) {
        String gatewayUrl = getGatewayUrl("path_unenroll_account_sweep");
        JPResponse response = new JPResponse();
        Hashtable<String, String> params = new Hashtable<String, String>();
        // Hashtable rejects null values, and these puts run outside the try, so a null checkingId
        // throws NullPointerException to the caller instead of becoming a response error.
        params.put("checkingAccountId", checkingId);
        Hashtable<String, String> defaultParams = getDefaultParams(applicationInfo);
        // Defaults are merged last, so a default entry sharing a key already set here, such as
        // checkingAccountId, would replace the caller's value.
        params.putAll(defaultParams);

        try {
            response = executeAndParse(applicationInfo, gatewayUrl, params, JPResponse.class);
        }
        catch (Exception e) {
            response.addGenericFatalError(e, "Failed retrieving DepositTransactionDetailsResponse", context, applicationInfo);
        }
        return response;
    }

    public final AccountSweepResponse updateAccountSweep(String checkingId, String savingsId, String numberOfSweeps, String action) {
        String gatewayUrl = getGatewayUrl("path_update_account_sweep");
        AccountSweepResponse response = new AccountSweepResponse();
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("checkingAccountId", checkingId);
        params.put("savingsAccountId", savingsId);
        // The sweep count is sent under the "amount" key.
        params.put("amount", numberOfSweeps);
        params.put("action", action);
        Hashtable<String, String> defaultParams = getDefaultParams(applicationInfo);
        params.putAll(defaultParams);

        try {
            response = executeAndParse(applicationInfo, gatewayUrl, params, AccountSweepResponse.class);
        }
        catch (Exception e) {
            response.addGenericFatalError(e, "Failed retrieving DepositTransactionDetailsResponse", context, applicationInfo);
        }
        return response;
    }

    /**
     * The parsed ListSavingAccountsResponse replaces the empty one only when executeAndParse
     * returns normally; otherwise the empty instance carries the error.
     */
    public final ListSavingAccountsResponse listSavingAccounts(String checkingId) {
        String gatewayUrl = getGatewayUrl("path_list_savings_account");
        ListSavingAccountsResponse response = new ListSavingAccountsResponse();
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("checkingAccountId", checkingId);
        Hashtable<String, String> defaultParams = getDefaultParams(applicationInfo);
        params.putAll(defaultParams);

        try {
            response = executeAndParse(applicationInfo, gatewayUrl, params, ListSavingAccountsResponse.class);
        }
        catch (Exception e) {
            response.addGenericFatalError(e, "Failed retrieving DepositTransactionDetailsResponse", context, applicationInfo);
        }
        return response;
    }
}
