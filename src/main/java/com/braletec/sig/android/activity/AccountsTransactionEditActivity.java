/*
 * Reads the transaction and account from the intent and shows the category as plain text next to
 * an editable notes field. Save runs UpdateTransactionTask with four strings in a fixed order. The
 * task creates the transaction service in the shared registry if it is missing, sends the update,
 * and on the UI thread either shows the service errors or closes the screen.
 */
package com.braletec.sig.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.AccountTransactions;
import com.braletec.sig.android.domain.IAccount;
import com.braletec.sig.android.service.AccountTransactionService;
import com.braletec.sig.android.service.JPResponse;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.util.StringUtil;

/**
 * Edits the notes of a transaction ("transaction_detail" of "selected_account", from
 * AccountTransactionDetailsActivity). Save sends the notes with the transaction's expense category
 * (AccountTransactionService.updateTransactionDetails) and closes the screen once the bank took
 * them.
 */
public class AccountsTransactionEditActivity extends AuthenticatedNavDrawerActivity {
    /**
     * Both extras must be present: the transaction is read without a null check while the screen
     * is built, and the account is read on save.
     */
    private AccountTransactions transaction;
    private IAccount account;
    private EditText memoField;

    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        super.onAuthenticatedCreate(savedInstanceState);
        inflateContentWithToolbar(R.layout.accounts_transaction_edit);
        setTitle(R.string.editTxnDetailsHeader);
        this.transaction = (AccountTransactions) getIntent().getSerializableExtra("transaction_detail");
        this.account = (IAccount) getIntent().getSerializableExtra("selected_account");
        ((TextView) findViewById(R.id.transaction_edit_category)).setText(this.transaction.getExpenseCategory() != null
                ? this.transaction.getExpenseCategory().getDesc() : "");
        this.memoField = (EditText) findViewById(R.id.transaction_edit_memo);
        // Filled only on a fresh start; after recreation, the EditText restores the text the user
        // had typed, so it is not overwritten with the stored memo.
        if (savedInstanceState == null) {
            this.memoField.setText(StringUtil.toDisplayString(this.transaction.getMemo()));
        }
        findViewById(R.id.transaction_edit_save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackViewClick(v);
                // The category is not edited here but is sent back unchanged with the notes; with
                // no category, the id is null before it goes through toDisplayString.
                String categoryId = transaction.getExpenseCategory() != null ? transaction.getExpenseCategory().getId() : null;
                // The positions matter: runInBackground reads them as values[0] to values[3],
                // which are account id, transaction id, category id and notes.
                executeTask(UpdateTransactionTask.class, new String[]{account.getId(), transaction.getTranId(),
                        StringUtil.toDisplayString(categoryId), memoField.getText().toString()});
            }
        });
    }

    /** Sends account id, transaction id, category id and notes, in that order. */
    public static class UpdateTransactionTask extends PleaseWaitTask {
        @Override
        protected final Object runInBackground(Object... args) {
            // The whole args array is cast to String[], so the task must be started with the
            // four-string array that the save button builds.
            String[] values = (String[]) args;
            JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
            // The service is created once and kept in the shared registry, so later tasks reuse
            // the same instance.
            if (registry.accountTransactionService == null) {
                registry.accountTransactionService = new AccountTransactionService(ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance());
            }
            return registry.accountTransactionService.updateTransactionDetails(values[0], values[1], values[2], values[3]);
        }

        @Override
        protected final void onTaskComplete(Object result) {
            // runInBackground returns the service's response, so this cast matches what the
            // background step produced.
            JPResponse response = (JPResponse) result;
            // On errors the screen stays open with the typed notes, so the user can try again; on
            // success, finish returns to the previous screen.
            if (response.hasErrors()) {
                activity.showServiceErrors(response.getErrorMessages());
            } else {
                activity.finish();
            }
        }
    }
}
