/*
 * Shows one investment transaction from the launching intent as labelled rows in a DetailView,
 * with one layout for trades and a shorter one for other transactions. onAuthenticatedCreate reads
 * the account id, transaction and account nickname mask from the intent extras. It then turns
 * missing dates into empty strings, picks colors for the amount and cost by their sign, and fills
 * the rows. Both layouts have a check-image row, hidden when the transaction has no image type.
 * Clicking it passes the transaction's identifiers to CheckImageDownloader with
 * DownloadCheckImageTask, which opens DepositedCheckViewActivity once the image metadata arrives.
 * The footer is set up last.
 */
package com.braletec.sig.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.listeners.StartActivityListener;
import com.braletec.sig.android.domain.InvestmentTransaction;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.detail.DetailRow;
import com.braletec.sig.android.view.detail.DetailView;
import com.braletec.sig.android.view.detail.IconWithSingleValueDetailRow;

import java.io.Serializable;

public class InvestmentTransactionsDetailActivity extends AuthenticatedNavDrawerActivity {

	/**
	 * Kept as a field because the check-image click handlers read it later, when a download
	 * starts, not during setup.
	 */
	private String accountId;
	/**
	 * Read by the click handlers after onAuthenticatedCreate returns, so it must stay set for as
	 * long as the screen is shown.
	 */
	private InvestmentTransaction transaction;

	/**
	 * Sets up the transaction detail screen.
	 *
	 * @param savedInstanceState Any saved state from previous runs of the activity.
	 */
	@Override
	public final void onAuthenticatedCreate(final Bundle savedInstanceState) {
		setTitle(R.string.investments_view_details);
		inflateContentWithToolbar(R.layout.view_investment_transactions_detail_layout);

		// getExtras() is dereferenced directly, so the activity must be started with extras. The
		// same bundle must also carry transaction_object and account_nickname_mask, which are read
		// below.
		accountId = getIntent().getExtras().getString("selectedAccountId");

		// Both colors start as the positive-balance color. The amount color changes only for a
		// negative or positive amount, and the price color only for a trade with a negative cost.
		int amountColor = R.color.PositiveBalance;
		int priceColor = R.color.PositiveBalance;

		transaction = (InvestmentTransaction) getIntent().getExtras().get("transaction_object");
		// The trade date is null-checked, while the settle and activity dates go through isEmpty.
		// In each case a missing date becomes an empty string instead of being passed to
		// formatDate.
		String tradeDate = transaction.getTradeDate() == null ? "" : StringUtil.formatDate(transaction.getTradeDate());
		String settleDate = StringUtil.isEmpty(transaction.getSettleDate()) ? "" : StringUtil.formatDate(transaction.getSettleDate());
		String activityDate = StringUtil.isEmpty(transaction.getDate()) ? "" : StringUtil.formatDate(transaction.getDate());

		// An amount that reports neither negative nor positive keeps the default color. Negative
		// gets BalanceOwed and positive gets DecoratedColor.
		if (transaction.getAmount().isNegative()) {
			amountColor = R.color.BalanceOwed;
		} else if (transaction.getAmount().isPositive()) {
			amountColor = R.color.DecoratedColor;
		}

		// Only trades recolor the cost, which matches the layouts: the cost row appears only in
		// the trade layout.
		if (transaction.isTrade() && transaction.getCost().isNegative()) {
			priceColor = R.color.BalanceOwed;
		}

		DetailView detailView = (DetailView) findViewById(R.id.transaction_details_view);
		TextView accountMask = (TextView) findViewById(R.id.acct_mask);
		// The mask is read as a CharSequence straight from the extras and handed to setText
		// unchanged.
		CharSequence nickNameMask = (CharSequence) getIntent().getExtras().get("account_nickname_mask");
		accountMask.setText(nickNameMask);

		if (transaction.isTrade()) {// for Trade View
			// The symbol row gets the CUSIP label when shouldShowCpcLogo() is true or the
			// transaction is not marked as a symbol, and the plain symbol label otherwise.
			String symbolTranslation = getString(shouldShowCpcLogo() || !transaction.isSymbol() ? R.string.cusip_symbol : R.string.investments_symbol);
			// Trade rows, in order: the settlement-date label with tradeDate, the deposit-date
			// label with settleDate, symbol, type, check image, multi-line description, price,
			// quantity, amount, and cost. Only the last row has no separator. Money rows append a
			// currency code after a space; for example, a price formatted as 12.50 with currency
			// USD shows "12.50 USD". Quantity uses "#,##0.00", so 1234.5 shows as "1,234.50".
			detailView.setRows(new DetailRow(getString(R.string.settlement_date),
					StringUtil.toDisplayString((Serializable) tradeDate)).withSeparator(true),
														 new DetailRow(getString(R.string.deposit_date),
																		StringUtil.toDisplayString((Serializable) settleDate)).withSeparator(true),
														 new DetailRow(symbolTranslation, StringUtil
					.toDisplayString((Serializable) transaction.getSymbol())).withSeparator(true),
														 new DetailRow(getString(R.string.clearingFirmTransactionType),
														 StringUtil.toDisplayString((Serializable) transaction.getType())).withSeparator(true),
														 new IconWithSingleValueDetailRow(getString(R.string.check_image_subtitle)) //check image detail row
															 .withSeparator(true)
															 .setOnClickListener(new View.OnClickListener() {
																 @Override
																 public void onClick(View v) {
																	 // Records the click for analytics before the
																	 // download starts.
																	 BehaviorAnalyticsAspect.aspectOf();
																	 BehaviorAnalyticsAspect.trackViewClick(v);
																	 // Requests the FRONT image of the check, keyed by
																	 // account id, transaction date, sequence number,
																	 // image type, amount text and udk.
																	 // DownloadCheckImageTask handles the loaded result.
																	 CheckImageDownloader.startDownload(
																			 InvestmentTransactionsDetailActivity.this, DownloadCheckImageTask.class, accountId,
																			 transaction.getDate(), transaction.getSeqNum(), transaction.getImageType(),
																			 "FRONT", null, getString(R.string.transaction_check_image_filename),
																			 transaction.getAmount().toString(), null, null, transaction.getUdk(), null);
																 }
															 })
															 .hideIf(StringUtil.isEmpty(transaction.getImageType())),
														 new DetailRow(getString(R.string.transaction_detail_subtitle),
														 StringUtil.toDisplayString((Serializable) transaction.getDescription())).withSeparator(
					true).allowMultiLineText(true),
														 new DetailRow(getString(R.string.investments_cost), StringUtil.toDisplayString(
							(Serializable) new StringBuilder(String.valueOf(transaction.getPrice().formattedWithoutCurrencySymbol().toString())).append(" ").append(
									transaction.getAmountCurrency()).toString())).withSeparator(true),
														 new DetailRow(getString(R.string.investments_quantity), StringUtil.formatNumber(
							Double.valueOf(transaction.getQuantity()), "#,##0.00")).withSeparator(true),
														 new DetailRow(getString(R.string.transaction_amount),
							new StringBuilder(String.valueOf(StringUtil.toDisplayString((Serializable) transaction.getAmount().
									formattedWithoutCurrencySymbol().toString()))).append(" ").append(transaction.
									getAmountCurrency()).toString()).setColor(amountColor).withSeparator(true),
														 new DetailRow(getString(R.string.transaction_trade_cost_amount), StringUtil
							.toDisplayString((Serializable) new StringBuilder(String.valueOf(transaction.getCost().formattedWithoutCurrencySymbol().
									toString()))
							.append(" ").append(transaction.getCostCurrency()).toString())).setColor(priceColor));

		} else {// for NonTrade View
			// The non-trade layout drops the settlement and deposit dates, symbol, price and cost.
			// It shows the activity date, type, check image, description, quantity and amount, and
			// the amount row is last with no separator.
			detailView.setRows(new DetailRow(getString(R.string.date),
					StringUtil.toDisplayString((Serializable) activityDate)).withSeparator(true),
														 new DetailRow(getString(R.string.clearingFirmTransactionType),
														 StringUtil.toDisplayString((Serializable) transaction.getType())).withSeparator(true),
														 new IconWithSingleValueDetailRow(getString(R.string.check_image_subtitle)) //check image detail row
															 .withSeparator(true)
															 .setOnClickListener(new View.OnClickListener() {
																 @Override
																 public void onClick(View v) {
																	 BehaviorAnalyticsAspect.aspectOf();
																	 BehaviorAnalyticsAspect.trackViewClick(v);
																	 // Same request as the trade layout's handler. The
																	 // two handlers are separate copies, so any change
																	 // must be made in both.
																	 CheckImageDownloader.startDownload(
																			 InvestmentTransactionsDetailActivity.this, DownloadCheckImageTask.class, accountId,
																			 transaction.getDate(), transaction.getSeqNum(), transaction.getImageType(),
																			 "FRONT", null, getString(R.string.transaction_check_image_filename),
																			 transaction.getAmount().toString(), null, null, transaction.getUdk(), null);
																 }
															 })
															 .hideIf(StringUtil.isEmpty(transaction.getImageType())),
														 new DetailRow(getString(R.string.transaction_detail_subtitle),
														 StringUtil.toDisplayString((Serializable) transaction.getDescription())).withSeparator(
					true).allowMultiLineText(true),
														 new DetailRow(getString(R.string.investments_quantity), StringUtil.formatNumber(
							Double.valueOf(transaction.getQuantity()), "#,##0.00")).withSeparator(true),
														 new DetailRow(getString(R.string.transaction_amount),
							new StringBuilder(String.valueOf(StringUtil.toDisplayString((Serializable) transaction.getAmount().
									formattedWithoutCurrencySymbol().toString()))).append(" ").append(transaction.
									getAmountCurrency()).toString()).setColor(amountColor));

		}

		ChaseApplication.getInstance();
		if ("MOD".equals("PBD")) {
			ViewGroup wrapper = (ViewGroup) findViewById(R.id.footer_wrapper);
			Button pbdButton = (Button) wrapper.findViewById(R.id.action_button);
			String pbdButtonTitle = (String) pbdButton.getText();
			StartActivityListener listener = new StartActivityListener(this, PrivateBankingDisclosuresActivity.class);
			listener.extras.putString("title", pbdButtonTitle);
			pbdButton.setOnClickListener(listener);
		} else {
			// Sets the investment footer to GONE, so it takes no space, and fills hyperlink_footer
			// with the linked footer instead.
			findViewById(R.id.investment_details_footer).setVisibility(View.GONE);
			addHyperLinkedFooter((LinearLayout) findViewById(R.id.hyperlink_footer));
		}
	}

	/**
	 * Opens the check image viewer once the image has been downloaded.
	 */
	static class DownloadCheckImageTask extends CheckImageDownloader.DownloadImageTask {

		/**
		 * activity comes from DownloadImageTask. The metadata is passed under image_meta_data for
		 * DepositedCheckViewActivity to read.
		 */
		@Override
		protected final void onImageLoaded(final CheckImageDownloader.CheckImageMetaData imageMetaData) {
			Intent serviceIntent = new Intent(activity, DepositedCheckViewActivity.class);
			serviceIntent.putExtra("image_meta_data", imageMetaData);
			activity.startActivity(serviceIntent);
		}
	}
}
