/*
 * Builds a plain text list from the deposit response in the intent. The first row is the deposit
 * slip when the response has one, followed by one row per check. A tap maps the row position back
 * to the slip or to a check, then starts a front-image download through
 * AccountActivityActivity.DownloadCheckImageTask, passing twelve values whose positions the image
 * viewer reads back.
 */
package com.braletec.sig.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.DepositTransactionDetailsResponse;
import com.braletec.sig.android.domain.Transactions;
import com.braletec.sig.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a deposit ("deposit_transaction_details", from AccountActivityActivity's
 * DepositDetailTask): the deposit slip when there is one, then one row per deposited check. A row
 * downloads its front image and opens DepositedCheckViewActivity, with the request values in the
 * order DepositDetailTask sends them.
 */
public class DepositedChecksDetailsActivity extends AuthenticatedNavDrawerActivity {
    private DepositTransactionDetailsResponse response;
    private String accountId;

    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        super.onAuthenticatedCreate(savedInstanceState);
        inflateContentWithToolbar(R.layout.deposited_checks_details);
        this.accountId = getIntent().getStringExtra("selectedAccountId");
        this.response = (DepositTransactionDetailsResponse) getIntent().getSerializableExtra("deposit_transaction_details");
        // The title depends on the is_returned_transaction flag, which is treated as false when
        // absent.
        setTitle(getIntent().getBooleanExtra("is_returned_transaction", false) ? R.string.deposited_checks_returned_title : R.string.deposited_checks_title);

        // Final because the click listener uses it to decide whether row 0 is the slip and to
        // offset every other row.
        final boolean hasSlip = this.response.isDepositSlipAvailable();
        // A missing check array becomes an empty one, so the loop and the index lookup still work;
        // the list may then hold only the slip row, or no rows at all.
        final Transactions[] transactions = this.response.getTransactions() != null ? this.response.getTransactions() : new Transactions[0];
        List<String> rows = new ArrayList<String>();
        if (hasSlip) {
            // The slip row shows the label, two spaces, then the deposit's total amount.
            rows.add(getString(R.string.view_deposit_slip) + "  " + StringUtil.toDisplayString(this.response.getTotalAmount()));
        }
        for (Transactions item : transactions) {
            // A check without an amount still gets a row, with an empty amount part.
            rows.add(String.format(getString(R.string.deposited_check_row), StringUtil.toDisplayString(item.getCheckNumber()),
                    item.getAmount() != null ? item.getAmount().formatted() : ""));
        }
        ListView list = (ListView) findViewById(R.id.deposited_checks_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackAdapterItemClick(parent, position);
                // Row 0 is the slip only when the response has one; otherwise row 0 is the first
                // check.
                if (hasSlip && position == 0) {
                    // The twelve values follow the positions the viewer reads back: image type
                    // fourth, side fifth, title seventh and amount eighth. The slip has no check
                    // details, so the last four are null.
                    CheckImageDownloader.startDownload(DepositedChecksDetailsActivity.this, AccountActivityActivity.DownloadCheckImageTask.class,
                            accountId, response.getPostDate(), response.getDepositSeqNum(), response.getImageType(), "FRONT", null,
                            getString(R.string.view_deposit_slip), response.getTotalAmount(), null, null, null, null);
                    return;
                }
                // The slip row shifts the checks down by one: with a slip, position 3 reads
                // transactions[2]; without one, it reads transactions[3].
                Transactions item = transactions[hasSlip ? position - 1 : position];
                // The amount goes as a plain number string, which the viewer parses back into a
                // Dollar. Account number, routing number and check number fill the ninth, tenth
                // and twelfth positions.
                CheckImageDownloader.startDownload(DepositedChecksDetailsActivity.this, AccountActivityActivity.DownloadCheckImageTask.class,
                        accountId, item.getPostDate(), item.getSeqNum(), item.getImageType(), "FRONT", null,
                        getString(R.string.view_image), item.getAmount() != null ? item.getAmount().toPlainString() : null,
                        item.getAccountNumber(), item.getRoutingNumber(), null, item.getCheckNumber());
            }
        });
    }
}
