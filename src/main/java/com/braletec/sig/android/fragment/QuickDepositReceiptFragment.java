/*
 * Shows a receipt for a deposit passed as the "quick_deposit" argument: the amount, the masked
 * target account, an optional location, the current date and, when known, the account balances.
 * Each line is added as a separated row of a DetailView. When the argument is missing or the
 * deposit has no target account, only the empty root view is returned.
 */
package com.braletec.sig.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.IAccount;
import com.braletec.sig.android.domain.QuickDeposit;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.uicore.fragment.JPFragment;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.detail.AbstractDetailRow;
import com.braletec.sig.android.view.detail.DetailRow;
import com.braletec.sig.android.view.detail.DetailView;

public class QuickDepositReceiptFragment extends JPFragment {

	private QuickDeposit deposit;
    private View rootView;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.quick_deposit_receipt_root_view, container, false);

        // The argument is read on each view creation, so the receipt always reflects the current
        // arguments.
        if(getArguments() != null && getArguments().getSerializable("quick_deposit") != null) {
            this.deposit = (QuickDeposit) getArguments().getSerializable("quick_deposit");
        }
        if(deposit != null) {
			// All receipt content depends on the target account, and the amount is shown only with
			// it.
			if(deposit.getDepositToAccount() != null) {
				((TextView)rootView.findViewById(R.id.qdamount)).setText(deposit.getAmount().formatted());

                DetailView detailView = (DetailView) rootView.findViewById(R.id.deposit_details_list);
                detailView.addRows(new AbstractDetailRow[]{new DetailRow(getString(R.string.label_mask_2), deposit.getDepositToAccount().getMask(), R.layout.quick_deposit_receipt_item).withSeparator()});

                // The row is gated on a non-blank location id but shows the location name.
                if (StringUtil.isNotBlank(deposit.getLocationId())) {
                    detailView.addRows(new AbstractDetailRow[]{new DetailRow(getString(R.string.label_location_name), deposit.getLocationName(), R.layout.quick_deposit_receipt_item).withSeparator()});
                }

                // The date is the device's current date when the view is built, not a value stored
                // on the deposit.
                detailView.addRows(new AbstractDetailRow[]{new DetailRow(getString(R.string.label_current_date), StringUtil.formatDate(StringUtil.getCurrentDate()), R.layout.quick_deposit_receipt_item).withSeparator()});

                String accountId = deposit.getDepositToAccount().getId();
                ChaseApplication application = ChaseApplication.getInstance();
                // Creates an empty Session on the application singleton when none exists, so the
                // profile lookup below has a session to read.
                if (application.session == null) {
                    application.session = new Session();
                }
                IAccount account = application.session.profile.getAccountById(accountId);
                // Both balances must be present, so either both rows appear or neither does.
                if (account != null && account.getOutstandingBalance() != null && account.getAvailableBalance() != null) {
                    detailView.addRows(new AbstractDetailRow[]{new DetailRow(getString(R.string.available_balance), account.getAvailableBalance().formatted(), R.layout.quick_deposit_receipt_item).withSeparator()});
                    detailView.addRows(new AbstractDetailRow[]{new DetailRow(getString(R.string.label_outstanding_balance), account.getOutstandingBalance().formatted(), R.layout.quick_deposit_receipt_item).withSeparator()});
                }
			}
		}

        BehaviorAnalyticsAspect.getInstance().trackViewTree(rootView);
		return rootView;
	}
}
