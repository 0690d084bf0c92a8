/*
 * Base for move-money screens that show one transaction. loadDetails either restores the
 * transaction from saved state or takes the one in the launching intent and starts a
 * RetrieveDetailsTask with its id. That task fetches the payment in the background, refreshes the
 * session profile when the response is clean, and on completion passes the first list item to
 * showTransaction. showTransaction keeps the shared frequencyList in step and calls the subclass's
 * displayTransaction. onSaveInstanceState writes the transaction, frequency list and alert type,
 * so a recreated activity can skip the network call.
 */
package com.braletec.sig.android.activity;

import android.os.Bundle;

import com.braletec.sig.android.AppFlavor;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.LabeledValue;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.domain.Transaction;
import com.braletec.sig.android.domain.TransferTransaction;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPService;
import com.braletec.sig.android.service.ProfileService;
import com.braletec.sig.android.service.movemoney.ListServiceResponse;
import com.braletec.sig.android.service.movemoney.MoveMoneyService;
import com.braletec.sig.android.service.wire.WireService;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.BundleUtil;

import java.util.ArrayList;
import java.util.Hashtable;

@MoveMoneyFlow
public abstract class AbstractTransactionDisplayActivity<T extends Transaction> extends AuthenticatedNavDrawerActivity
{
    /**
     * Retrieves the details of a transaction by its payment id and shows them in the activity.
     */
    public static abstract class RetrieveDetailsTask<T extends Transaction, S extends AbstractTransactionDisplayActivity>
            extends PleaseWaitTask
    {
        /**
         * Subclasses choose the service; the returned WireService is then used through its
         * MoveMoneyService type for the request generator, list request and list URL.
         */
        protected abstract WireService getService();

        @Override
        protected final Object runInBackground(final Object... params)
        {
            MoveMoneyService service = getService();
            // params must be a String[] whose first element is the payment id, as loadDetails
            // passes it; any other array type fails this cast.
            String transactionId = ((String[]) params)[0];

            // Starts from the default parameters for the service's application, adds paymentId,
            // and posts them to the service's list URL.
            Hashtable<String, String> requestParams = JPService.getDefaultParams(service.requestGenerator.application);
            requestParams.put("paymentId", transactionId);
            ListServiceResponse response = service.executeListRequest(requestParams, service.serviceUrl.listUrl);

            // The profile is refreshed only when the response has no errors and no 10085 error. A
            // response that carries 10085 skips the refresh but is still returned to
            // onTaskComplete.
            if (!response.hasErrors() && (response.getErrorWithCode("10085") == null))
            {
                // Refresh the session profile
                JPActivity activity = (AbstractTransactionDisplayActivity) this.activity;
                JPActivity.markUserActivity();
                final ProfileService profileService = AppFlavor.getProfileService();
                ChaseApplication.getInstance().getApplicationContext();
                ChaseApplication application = (ChaseApplication) activity.getApplication();
                // Creates an empty Session when none exists, so refreshProfile has an object to
                // act on.
                if (application.session == null) application.session = new Session();
                application.session.refreshProfile(true, profileService);
            }

            return response;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected final void onTaskComplete(final Object result)
        {
            ListServiceResponse response = (ListServiceResponse) result;

            // With errors, a 10085 error is shown as a note and the first listed transaction is
            // still displayed, but onDetailsLoaded is not called. Any other error shows the
            // service error dialog and leaves the screen unchanged. With no errors, the first item
            // is shown as submitted and onDetailsLoaded follows.
            if (response.hasErrors())
            {
                IServiceError error = response.getErrorWithCode("10085");

                if (error != null)
                {
                    ((S) activity).showDetailAlert("Note", error.getMessage());
                    ((S) activity).showTransaction((T) response.getList().get(0), true);
                    return;
                }
                else
                {
                    UiHelper.showServiceErrorsDialog(((S) activity), response.getErrorMessages());
                    return;
                }
            }

            ((S) activity).showTransaction((T) response.getList().get(0), true);
            ((S) activity).onDetailsLoaded();
        }

    }

    /**
     * Set from saved state or from the intent's alert_type extra (0 when absent), and written back
     * in onSaveInstanceState.
     */
    protected int alertType;
    public T transaction;
    /**
     * Frequency choices kept across loads; once set, this list is pushed into each new transaction
     * instead of being replaced by that transaction's own list.
     */
    protected ArrayList<LabeledValue> frequencyList;

    public void showTransaction(T transaction, boolean submitted)
    {
        this.transaction = transaction;
        // A list already held, for example from the intent or saved state, overrides the new
        // transaction's list so labels stay consistent; otherwise the transaction's list is
        // adopted.
        if (frequencyList != null)
        {
            this.transaction.setGwoFrequency(frequencyList);
        }
        else
        {
            frequencyList = this.transaction.getGwoFrequency();
        }
        // submitted is true after a fetch and false when the transaction is restored from saved
        // state.
        displayTransaction(submitted);
    }



    protected abstract void displayTransaction(boolean isSubmitted);

    public final void setAlertType(int alertType)
    {
        this.alertType = alertType;
    }

    /**
     * Called once the transaction details are available. Subclasses may override this to perform additional
     * operations after details are loaded.
     */
    protected void onDetailsLoaded() {}


    /**
     * Checks for an existing transaction in the supplied savedInstanceState Bundle. If one is not supplied, executes an
     * asynchronous task to retrieve additional details.
     *
     * @param savedInstanceState a Bundle potentially hold a serialized Transaction metadata.
     * @param taskClass         the task to use to retrieve details about the transaction.
     */
    public final void loadDetails(final Bundle savedInstanceState,
            final Class<? extends RetrieveDetailsTask<T, ?>> taskClass)
    {
        // Saved state takes priority over the intent, so a recreated activity keeps the alert type
        // it last saved.
        if (BundleUtil.hasKey(savedInstanceState, "alert_type"))
        {
            alertType = savedInstanceState.getInt("alert_type");
        }
        else
        {
            alertType = getIntent().getIntExtra("alert_type", 0);
        }

        //Check for serialized transaction object in the activity state before executing an async task to retrieve the
        // details.
        if (BundleUtil.hasKey(savedInstanceState, "transaction_object"))
        {
            // Restore path with no network call. showTransaction runs before frequency_list is
            // read from the bundle, so the bundle value then replaces whatever showTransaction
            // adopted. onDetailsLoaded is called directly because no task runs.
            this.showTransaction(restoreTransaction(savedInstanceState), false);
            frequencyList = BundleUtil.getValueOrDefault(savedInstanceState, "frequency_list", null);
            onDetailsLoaded();
        }
        else
        {
            // Fresh start: the intent must carry transaction_object, since its id drives the
            // fetch. The frequency list comes from the intent's frequency_list extra or, when that
            // is absent, from this transaction.
            transaction = (T) getIntent().getExtras().getSerializable("transaction_object");
            frequencyList = BundleUtil.getValueOrDefault(getIntent().getExtras(), "frequency_list", null) !=
                    null ? BundleUtil.getValueOrDefault(getIntent().getExtras(), "frequency_list", null) :
                    transaction.getGwoFrequency();
            // The fetched transaction later replaces this provisional one through onTaskComplete
            // and showTransaction.
            executeTask(taskClass, new String[]{transaction.getTransactionId()});
        }
    }

    /**
     * Reads the transaction saved in the given state bundle.
     */
    protected T restoreTransaction(Bundle savedInstanceState)
    {
        return (T) savedInstanceState.getSerializable("transaction_object");
    }

    @Override
    protected void onSaveInstanceState(final Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        // A null transaction leaves transaction_object out of the bundle, so loadDetails takes the
        // intent path and fetches again.
        if (transaction != null)
        {
            savedInstanceState.putSerializable("transaction_object", transaction);
        }
        savedInstanceState.putSerializable("payment", null);
        savedInstanceState.putSerializable("frequency_list", frequencyList);

        savedInstanceState.putInt("alert_type", alertType);
    }

    /**
     * Returns the frequency label of the transaction.
     * A recurring TransferTransaction uses its own frequency label. Other recurring transactions look up the label in
     * the frequency list using the frequency id. In all other cases the one-time label is returned.
     *
     * @param frequency payment frequency
     * @return frequencyLabel
     */
    public final String getFrequencyLabel(final String frequency)
    {
        String frequencyLabel;
        T transaction = this.transaction;
        if (transaction instanceof TransferTransaction)
        {
            if (transaction.isOneTime())
            {
                frequencyLabel = getString(R.string.frequency_label);
            }
            else
            {
                frequencyLabel = ((TransferTransaction) transaction).getFrequencyLabel();
            }
        }
        else if (transaction.isOneTime() || frequencyList == null)
        {
            frequencyLabel = getString(R.string.frequency_label);
        }
        else
        {
            frequencyLabel = getString(R.string.frequency_label);
            // frequency is matched case-insensitively against each entry's value, and the first
            // match wins. For example, "monthly" matches an entry valued "MONTHLY" and returns
            // that entry's label; with no match, the one-time label stays.
            for (final LabeledValue value : frequencyList)
            {
                if (frequency.equalsIgnoreCase(value.getValue()))
                {
                    frequencyLabel = value.getLabel();
                    break;
                }
            }

        }

        return frequencyLabel;
    }

    public final void setDrawerKey(final String key)
    {
        // On phone screens the drawer key is left as it was.
        if (!CoreUtil.isPhoneScreen())
        {
            drawerKey = key;
        }
    }

    protected final String getNavChildKey(boolean isParent)
    {
        // Phones get no navigation child key.
        if (CoreUtil.isPhoneScreen())
        {
            return null;
        }

        // drawerKey must be non-null here. bill_pay and transfers have their own keys, and any
        // other value falls through to the wires keys. isParent picks the list screen key over the
        // bracketed list of child screen paths.
        if (drawerKey.equalsIgnoreCase("bill_pay"))
        {
            return isParent ? "[billpay/payment/activity]" : "[billpay/payee/add/list, billpay/payment/edit/list]";
        }
        if (drawerKey.equalsIgnoreCase("transfers"))
        {
            return isParent ? "[transfer/list]" : "[transfer/payment/add/enter]";
        }
        return isParent ? "[wires/list]" : "[wires/payment/add/enter]";
    }
}
