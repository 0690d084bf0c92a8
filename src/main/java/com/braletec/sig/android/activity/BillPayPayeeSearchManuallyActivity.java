/*
 * Collects a payee name, ZIP code and account number in a three-row detail view, and once the
 * validator accepts the rows, opens the search result screen with those values. The selected
 * funding account id and the managing-payee flag from this screen's own intent are passed along
 * with them, and cancel just closes the screen.
 */
package com.braletec.sig.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.R;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.detail.DetailView;
import com.braletec.sig.android.view.detail.DetailViewValidator;

@ConditionalMoveMoneyFlow
public class BillPayPayeeSearchManuallyActivity extends AuthenticatedNavDrawerActivity
{
	/**
	 * Starts empty and is replaced in create by the "selectedAccountId" extra, then forwarded
	 * unchanged to the result screen.
	 */
	private String accountId = "";
	private DetailView detailView;

	@Override
	public final void onAuthenticatedCreate(Bundle savedInstanceState)
	{
		setTitle(R.string.billpay_payee);
		inflateContentWithToolbar(R.layout.bpay_payee_manual_search);

		//getParameters
		accountId = getIntent().getExtras().getString("selectedAccountId");

		//findViews
		this.detailView = (DetailView) findViewById(R.id.detailView);

		// The anonymous click listeners below capture this reference to start and finish the
		// activity.
		final BillPayPayeeSearchManuallyActivity activity = this;
		//initializeDetailView
		BillPayPayeeDetailRowFactory billPayPayeeDetailRowFactory = new BillPayPayeeDetailRowFactory();
		// The search click reads these rows back by the keys PAYEE, ZIP_CODE and ACCOUNT_NUMBER,
		// so those keys must stay in step with what the factory creates.
		detailView.setRows(billPayPayeeDetailRowFactory.createPayeeRow(null).withSeparator(false),
				billPayPayeeDetailRowFactory.createZipRow(null).withSeparator(false),
				billPayPayeeDetailRowFactory.createAccountNumberRow(null).withSeparator(false));

		findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(final View view)
			{
				BehaviorAnalyticsAspect.aspectOf();
				BehaviorAnalyticsAspect.trackViewClick(view);
				activity.finish();
			}
		});
		findViewById(R.id.perform_search).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(final View view)
			{
				BehaviorAnalyticsAspect.aspectOf();
				BehaviorAnalyticsAspect.trackViewClick(view);
				DetailViewValidator detailViewValidator = new DetailViewValidator(detailView);
				// Nothing is launched when validation fails, and the user stays on the form.
				if (detailViewValidator.validateRows())
				{
					Intent intent = new Intent(activity, BillPayPayeeSearchResultActivity.class);
					intent.putExtra("payee_name", detailView.getRowStringValue("PAYEE"));
					String zipCode = detailView.getRowStringValue("ZIP_CODE");
					// Dashes are removed before sending, so an entry like 12345-6789 goes out as
					// 123456789.
					intent.putExtra("zip_code", StringUtil.removeAll(zipCode, "-"));
					intent.putExtra("selectedAccountId", accountId);
					String accountNumber = detailView.getRowStringValue("ACCOUNT_NUMBER");
					intent.putExtra("payee_account_number", accountNumber);
					// Defaults to false when the extra is absent, so the next screens keep the
					// same mode as this one.
					intent.putExtra("is_managing_payee", getIntent().getExtras().getBoolean("is_managing_payee", false));
					activity.startActivity(intent);
				}
			}
		});
	}

}
