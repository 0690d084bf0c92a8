/*
 * Submits an edited money-movement transaction from a verify screen, then moves on to a result
 * screen. The transaction and its request flags arrive as the intent extras "transaction_object"
 * and "request_flags". SubmitTransactionEditTask reads both in the background, submits them
 * through the subclass's service and refreshes the session profile. When it completes, it either
 * shows errors or starts the activity from getActivityClass, handing it the transaction stamped
 * with the returned payment id. shouldHideFrequency decides whether that next screen hides the
 * frequency.
 */
package com.braletec.sig.android.activity;

import android.content.Intent;

import com.braletec.sig.android.AppFlavor;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.domain.Transaction;
import com.braletec.sig.android.service.ProfileService;
import com.braletec.sig.android.service.movemoney.MoveMoneyService;
import com.braletec.sig.android.service.movemoney.RequestFlags;
import com.braletec.sig.android.service.movemoney.ServiceResponse;
import com.braletec.sig.android.uicore.util.UiHelper;

import java.io.Serializable;

@MoveMoneyFlow
public abstract class AbstractEditVerifyActivity<T extends Transaction> extends AbstractTransactionDisplayActivity<T> {

    /**
     * Subclasses bind this to their own transaction type; the task submits through it.
     */
    protected abstract MoveMoneyService<T> getMoveMoneyService();

    /**
     * Runs against the activity held by PleaseWaitTask, which must be an
     * AbstractEditVerifyActivity, because each step casts it to that type.
     */
    public static class SubmitTransactionEditTask<T extends Transaction> extends PleaseWaitTask {

        /**
         * Submits the edited transaction, then refreshes the profile so later screens see the
         * change. An exception during submit makes this return null; a failed refresh still
         * returns the response.
         */
        private ServiceResponse submitTransaction() {
            ServiceResponse response;
            try {
                T transaction = (T) ((AbstractEditVerifyActivity) activity).getIntent().getExtras().getSerializable("transaction_object");
                response = ((AbstractEditVerifyActivity) activity).getMoveMoneyService().submitTransaction(
                        transaction, (RequestFlags) ((AbstractEditVerifyActivity) activity).getIntent().getSerializableExtra("request_flags"));
            } catch (Exception ex) {
                return null;
            }
            try {
                JPActivity jpActivity = (AbstractEditVerifyActivity) activity;
                JPActivity.markUserActivity();
                ProfileService service = AppFlavor.getProfileService();
                ChaseApplication.getInstance().getApplicationContext();
                ChaseApplication application = (ChaseApplication) jpActivity.getApplication();
                // A missing session is replaced with a new one, so refreshProfile always has a
                // session to update.
                if (application.session == null) {
                    application.session = new Session();
                }
                application.session.refreshProfile(true, service);
            } catch (Exception ex) {
                // The submit already went through; keep its response even if the refresh fails.
            }
            return response;
        }

        @Override
        protected final Object runInBackground(Object... params) {
            // A null result here reaches onTaskComplete, where it means the submit threw.
            return submitTransaction();
        }

        @Override
        protected final void onTaskComplete(Object serviceResponse) {
            ServiceResponse response = (ServiceResponse) serviceResponse;
            // After a failed submit the screen shows the generic technical-difficulties message
            // and does not navigate.
            if (response == null) {
                ((AbstractEditVerifyActivity) activity).showGenericError(R.string.technical_difficulties_generic_message);
                return;
            }
            // Only fatal errors keep the user here. Non-fatal messages still let the flow proceed
            // and travel to the next screen as "queued_errors".
            if (response.hasFatalErrors()) {
                UiHelper.showErrorListDialog((AbstractEditVerifyActivity) activity, response.getErrorMessages());
            } else {
                T transaction = (T) ((AbstractEditVerifyActivity) activity).getIntent().getExtras().getSerializable("transaction_object");
                // The next screen gets the payment id that the service returned for this submit.
                transaction.setTransactionId(response.getPaymentId());
                boolean hideFrequency = ((AbstractEditVerifyActivity) activity).shouldHideFrequency();

                Intent go = new Intent(((AbstractEditVerifyActivity) activity).getBaseContext(), ((AbstractEditVerifyActivity) activity).getActivityClass());
                go.putExtra("transaction_object", transaction);
                go.putExtra("queued_errors", (Serializable) response.getErrorMessages());
                go.putExtra("hideFrequency", hideFrequency);
                ((AbstractEditVerifyActivity) activity).startActivity(go);
            }
        }
    }

    /**
     * The activity that a successful submit opens.
     */
    protected abstract Class<? extends JPActivity> getActivityClass();

    /**
     * Returns true for a one-time transaction, or when the flags do not update the model. For
     * example, a recurring transfer with isUpdateModel false returns true. Both extras must be
     * present, because neither is null-checked.
     */
    public final boolean shouldHideFrequency() {
        Transaction transaction = (Transaction) getIntent().getExtras().getSerializable("transaction_object");
        RequestFlags flags = (RequestFlags) getIntent().getSerializableExtra("request_flags");
        return (transaction.isOneTime() || !flags.isUpdateModel());
    }
}
