/*
 * Shows the sweep settings of one checking account from the intent and lets the user enroll,
 * update or unenroll it through background tasks. onAuthenticatedCreate reads the intent. An
 * account that already has sweep details builds the form at once; otherwise ListSavingsAccounts
 * fetches the eligible savings accounts, and its completion calls buildForm. buildForm adds rows
 * to the DetailView under string ids, and the listeners and tasks later find those rows by the
 * same ids. Save checks the trigger amount and runs UpdateAccountSweepTask, while turning the
 * switch off opens a dialog whose answer comes back as an Otto event matched by tag.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.ListSavingAccountsResponse;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.domain.AccountSweepResponse;
import com.braletec.sig.android.domain.SweepsEligibleAccount;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPResponse;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.MoneyMovementService;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.dialog.ChaseDialogBuilder;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.event.AlertDialogNegativeEvent;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.SpinnerHintAdapter;
import com.braletec.sig.android.view.detail.AbstractDetailRow;
import com.braletec.sig.android.view.detail.DetailRow;
import com.braletec.sig.android.view.detail.DetailView;
import com.braletec.sig.android.view.detail.EditTextDetailRow;
import com.braletec.sig.android.view.detail.JPSpinnerDetailRow;
import com.braletec.sig.android.view.detail.MoneyMovementSwitchDetailRow;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ScreenDetail(
		  values = "moneymovement/details"
	)
public class MoneyMovementDetailsActivity extends AuthenticatedNavDrawerActivity {

	/**
	 * Null until buildForm runs. The switch listener, dialog handlers and tasks all look rows up
	 * in it by id.
	 */
	private DetailView detailView = null;
	/**
	 * Set only by a spinner pick or restored from saved state. On save, a non-empty value both
	 * supplies the savings id and selects ENROLL over UPDATE.
	 */
	private String selectedSavingsId;
	private String savingsAccountName = "";
	private String sweepAmount = "";
	private String checkingAccountName = "";
	/**
	 * True when the intent's account already has sweep details. It sets which rows start visible
	 * and the initial switch state, makes un-checking ask for confirmation, and is sent inverted
	 * as is_enrollment_flow.
	 */
	private boolean isEnrolled = false;
	/**
	 * Filled by ListSavingsAccounts or from saved state, and stays null for an already enrolled
	 * account. populateSavingsSpinner iterates it, so it must be set before the spinner row is
	 * filled.
	 */
	private SweepsEligibleAccount[] savingsAccounts;
	private SweepsEligibleAccount selectedAccount;
	/**
	 * Kept as strings from the intent and parsed with Double.parseDouble only when Save is
	 * pressed.
	 */
	private String minSweepAmount;
	private String incrementalSweepAmount;
	private EditTextDetailRow triggerBalanceRow;
	/**
	 * Flipped by any edit of the trigger field and never reset. isSavingsAccountValid reads it to
	 * decide whether leaving needs confirmation.
	 */
	private boolean amountEdited = false;
	private int triggerBalanceMaxLength = 13;

	@Override
	public final void onAuthenticatedCreate(final Bundle savedInstanceState) {
		inflateContentWithToolbar(R.layout.activity_money_movement_details);
		setTitle(R.string.title_money_movement_details);
		minSweepAmount = getIntent().getStringExtra("min_sweep_amount");
		incrementalSweepAmount = getIntent().getStringExtra("incremental_sweep_amount");
		selectedAccount = (SweepsEligibleAccount) getIntent().getSerializableExtra("selected_account");
		minSweepAmount = getIntent().getStringExtra("min_sweep_amount");
		incrementalSweepAmount = getIntent().getStringExtra("incremental_sweep_amount");
		// Requires a selected_account extra, because its name is read without a check.
		checkingAccountName = selectedAccount.getName();

		if (selectedAccount.getSweepDetails() != null) {
			savingsAccountName = selectedAccount.getSweepDetails().getSavingsAccountName();
			sweepAmount = selectedAccount.getSweepDetails().getAmount();
			isEnrolled = true;
			// An enrolled account shows a fixed savings row instead of the spinner, so no savings
			// list is fetched.
			buildForm();
		} else {
			// On a fresh start the form is built only when ListSavingsAccounts completes. On
			// recreation a saved list is reused and nothing is fetched again; without one it is
			// fetched.
			if (savedInstanceState == null
					|| savedInstanceState.getSerializable("list_savings_response") == null) {
				executeTask(ListSavingsAccounts.class, new String[]{selectedAccount.getId()});
			} else {
				savingsAccounts = (SweepsEligibleAccount[]) savedInstanceState
						.getSerializable("list_savings_response");
				buildForm();
				// Restored after buildForm, so the saved spinner choice is kept for the save step
				// without another fetch.
				selectedSavingsId = savedInstanceState.getString("selected_savings_id");
			}
		}
	}

	/**
	 * Adds rows in a fixed order: switch, checking account, savings account (a fixed row when
	 * enrolled, a spinner otherwise) and trigger balance, with every row after the switch hidden
	 * when not enrolled. It then wires Save and Cancel, sets the switch, fills the spinner and
	 * prefills the amount. When not enrolled it must run only after savingsAccounts is set.
	 */
	private void buildForm() {
		final MoneyMovementDetailsActivity activity = this;
		detailView = (DetailView) findViewById(R.id.form);

		final ArrayList<AbstractDetailRow<?, ?>> rowsToAdd = new ArrayList<AbstractDetailRow<?, ?>>();
		final MoneyMovementSwitchDetailRow enrollmentRow = (MoneyMovementSwitchDetailRow) new MoneyMovementSwitchDetailRow(
				checkingAccountName, isEnrolled).withId("ENROLLMENT_SWITCH");
		// Shows or hides the dependent rows and the help text together with the switch. The ids
		// looked up here must match the withId values below, because each found row is used
		// directly.
		enrollmentRow.changeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// INVISIBLE rather than GONE keeps the hidden rows' space in the layout.
				final int visible = isChecked ? View.VISIBLE : View.INVISIBLE;
				int rowIndex = detailView.indexOfRow("CHECKING_ACCOUNT");
				(detailView.rows != null && rowIndex >= 0 ? detailView.getFlatRows()[rowIndex] : null)
						.getRowView().setVisibility(visible);
				// The same sweep-details test used when the rows were added picks which savings
				// row exists to toggle.
				if (selectedAccount.getSweepDetails() != null) {
					rowIndex = detailView.indexOfRow("SAVINGS_ACCOUNT");
					(detailView.rows != null && rowIndex >= 0 ? detailView.getFlatRows()[rowIndex] : null)
							.getRowView().setVisibility(visible);
				} else {
					rowIndex = detailView.indexOfRow("SAVINGS_ACCOUNT_SPINNER");
					(detailView.rows != null && rowIndex >= 0 ? detailView.getFlatRows()[rowIndex] : null)
							.getRowView().setVisibility(visible);
				}

				activity.findViewById(R.id.helpTextView).setVisibility(visible);
				rowIndex = detailView.indexOfRow("TRIGGER_BALANCE");
				(detailView.rows != null && rowIndex >= 0 ? detailView.getFlatRows()[rowIndex] : null)
						.getRowView().setVisibility(visible);

				// confirm de-enrollment
				if (!isChecked && isEnrolled) {
					ChaseDialogBuilder builder = new ChaseDialogBuilder();
					builder.tag = "enrollment_confirmation";
					builder.positiveButtonText = getString(R.string.button_yes);
					builder.negativeButtonText = getString(R.string.button_no);
					builder.message = String
							.format("We'll stop the transfers within 3 business days if you want to cancel.\u00a0Are you sure you want to cancel Money Movement from %1s?",
									checkingAccountName);
					ChaseDialogFragment.newInstance(builder).show(getFragmentManager(), builder.tag);
				}
			}
		};

		// Required amount field, hidden like the other dependent rows when the account is not
		// enrolled.
		triggerBalanceRow = (EditTextDetailRow) new EditTextDetailRow(getString(R.string.sweep_mm_amount_label)).withId("TRIGGER_BALANCE")
				.isRequired();
		triggerBalanceRow.singleLine = true;
		triggerBalanceRow = (EditTextDetailRow) triggerBalanceRow.hideIf(!isEnrolled);
		((EditTextDetailRow) triggerBalanceRow).maxLength = triggerBalanceMaxLength;

		rowsToAdd.add(enrollmentRow.withSeparator());
		rowsToAdd.add(new DetailRow(getString(R.string.sweep_mm_checking_label),
				checkingAccountName, R.layout.money_movement_details_item).withId("CHECKING_ACCOUNT").hideIf(
				!isEnrolled).withSeparator());

		if (selectedAccount.getSweepDetails() != null) {
			rowsToAdd.add(new DetailRow(getString(R.string.sweep_mm_savings_label),
					savingsAccountName, R.layout.money_movement_details_item).withId("SAVINGS_ACCOUNT")
					.hideIf(!isEnrolled).withSeparator());
		} else {
			// A not-yet-enrolled account picks its savings account from a required spinner, filled
			// later by populateSavingsSpinner.
			rowsToAdd.add(((JPSpinnerDetailRow) ((JPSpinnerDetailRow) new JPSpinnerDetailRow(
					getString(R.string.sweep_mm_savings_label)).withId("SAVINGS_ACCOUNT_SPINNER"))
					.hideIf(!isEnrolled)).withSeparator().isRequired());
		}

		rowsToAdd.add(triggerBalanceRow);

		AbstractDetailRow<?, ?>[] rowsToAddArray = new AbstractDetailRow<?, ?>[rowsToAdd.size()];
		// The row views are looked up only after this call, for example the switch view just
		// below.
		detailView.addRows(rowsToAdd.toArray(rowsToAddArray));

		findViewById(R.id.helpTextView).setVisibility(isEnrolled ? View.VISIBLE : View.INVISIBLE);
		// Checks run in order: minimum present, field non-empty, parses as a number, at least the
		// minimum, an exact multiple of the increment, and a savings account known. With minimum
		// 25 and increment 5, 30 passes, 20 fails the minimum and 32 fails because 32 % 5 is 2. A
		// missing savings account shows error_money_movement_details, and every other failure
		// shows error_money_movement_details_2.
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtil.isNullOrEmpty(minSweepAmount)) {
					if (triggerBalanceRow.getValueView().getText().length() > 0) {
						final double triggerValue;
						try {
							triggerValue = Double.parseDouble(triggerBalanceRow.getValueView()
									.getText().toString());
						} catch (NumberFormatException e) {
							UiHelper.showErrorDialog(activity, R.string.error_money_movement_details_2);
							return;
						}
						if (triggerValue >= Double.parseDouble(minSweepAmount)) {
							// Double remainder: 30.5 % 5 is 0.5, so fractions fail. An increment
							// that parses to 0 gives NaN, which never equals 0, so the check
							// fails.
							if (triggerValue % Double.parseDouble(incrementalSweepAmount) == 0) {
								if (!StringUtil.isNullOrEmpty(selectedSavingsId)
										|| selectedAccount.getSweepDetails() != null) {
									// A spinner pick wins. Otherwise the existing sweep's savings
									// account is used, which the enclosing test guarantees is
									// present.
									String savingsId = null;
									if (StringUtil.isNullOrEmpty(selectedSavingsId)) {
										savingsId = selectedAccount.getSweepDetails().getSavingsAccountId();
									} else {
										savingsId = selectedSavingsId;
									}
									// ENROLL exactly when a spinner pick exists. An enrolled
									// account, which has no spinner, always sends UPDATE.
									String actionText = null;
									if (StringUtil.isNullOrEmpty(selectedSavingsId)) {
										actionText = "UPDATE";
									} else {
										actionText = "ENROLL";
									}
									// Arguments follow updateAccountSweep's order: checking id,
									// savings id, amount, action. String.valueOf turns 30 into
									// "30.0".
									executeTask(UpdateAccountSweepTask.class, new String[]{selectedAccount.getId(), savingsId, String
											.valueOf(triggerValue), actionText});
								} else {
									UiHelper.showErrorDialog(activity, R.string.error_money_movement_details);
								}
							} else {
								UiHelper.showErrorDialog(activity, R.string.error_money_movement_details_2);
							}
						} else {
							UiHelper.showErrorDialog(activity, R.string.error_money_movement_details_2);
						}
					} else {
						UiHelper.showErrorDialog(activity, R.string.error_money_movement_details_2);
					}
				} else {
					UiHelper.showErrorDialog(activity, R.string.error_money_movement_details_2);
				}
			}
		});

		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Leaving after any edit or a valid spinner choice goes through a
				// cancel_confirmation dialog first; otherwise it goes straight to
				// MySettingsActivity.
				if (isSavingsAccountValid()) {
					showConfirmationDialog("cancel_confirmation");
				} else {
					startActivity(new Intent(activity, MySettingsActivity.class));
				}
			}
		});

		((SwitchCompat) enrollmentRow.getRowView().findViewById(enrollmentRow.getValueViewId()))
				.setChecked(isEnrolled);

		populateSavingsSpinner();

		triggerBalanceRow.getValueView().setInputType(
				InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

		// Prefills the existing sweep amount, or the minimum for a new enrollment. This happens
		// before the TextWatcher is added, so the prefill does not set amountEdited.
		triggerBalanceRow.getValueView().setText(
				StringUtil.isNullOrEmpty(sweepAmount) ? minSweepAmount : sweepAmount);

		triggerBalanceRow.getValueView().addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				amountEdited = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Lets recreation reuse the fetched list and spinner choice instead of refetching. For an
	 * enrolled account the list is null, and onAuthenticatedCreate takes the enrolled path anyway.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("list_savings_response", savingsAccounts);
		outState.putString("selected_savings_id", selectedSavingsId);
	}

	/**
	 * The tag alone decides where a Yes answer leads in onPositiveButtonClick.
	 */
	private void showConfirmationDialog(String tag) {
		ChaseDialogBuilder builder = new ChaseDialogBuilder();

		builder.tag = tag;
		builder.positiveButtonText = getString(R.string.button_yes);
		builder.negativeButtonText = getString(R.string.button_no);
		builder.message = getString(R.string.message_money_movement_details);
		ChaseDialogFragment.newInstance(builder).show(getFragmentManager(), builder.tag);
	}

	/**
	 * enrollment_confirmation unenrolls the account, cancel_confirmation opens MySettingsActivity
	 * and cancel_confirmation_for_up opens AccountsActivity. Other tags are ignored, and the tag
	 * must not be null because equals is called on it.
	 */
	@Subscribe
	public void onPositiveButtonClick(AlertDialogPositiveEvent event) {
		final String dialogTag = event.tag;
		if (dialogTag.equals("enrollment_confirmation")) {
			executeTask(UnEnrollAccountSweepTask.class, new String[]{selectedAccount.getId()});
		} else if (dialogTag.equals("cancel_confirmation")) {
			startActivity(new Intent(this, MySettingsActivity.class));
		} else if (dialogTag.equals("cancel_confirmation_for_up")) {
			startActivity(new Intent(this, AccountsActivity.class));
		}
	}

	/**
	 * Saying No to cancelling enrollment turns the switch back on, undoing the un-check that
	 * opened the dialog.
	 */
	@Subscribe
	public void onNegativeButtonClick(AlertDialogNegativeEvent event) {
		final String dialogTag = event.tag;
		if (dialogTag.equals("enrollment_confirmation")) {
			final int rowIndex = detailView.indexOfRow("ENROLLMENT_SWITCH");
			final MoneyMovementSwitchDetailRow enrollmentRow = (MoneyMovementSwitchDetailRow) (detailView.rows != null
					&& rowIndex >= 0 ? detailView.getFlatRows()[rowIndex] : null);
			((SwitchCompat) enrollmentRow.getRowView().findViewById(enrollmentRow.getValueViewId()))
					.setChecked(true);
		}
	}

	/**
	 * args[0] is the checking account id. On success it overwrites checkingAccountName with the
	 * response's checking account name, stores the savings list and builds the form. A null result
	 * shows the generic error through showErrorFinishActivityResDialog, and a service error shows
	 * the error dialog; in both cases the form is never built.
	 */
	static class ListSavingsAccounts extends PleaseWaitTask {
		@Override
		protected final Object runInBackground(final Object... params) {
			final String[] args = (String[]) params;
			final JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
			final Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
			final ChaseApplication application = ChaseApplication.getInstance();
			// Creates the shared MoneyMovementService in the registry on first use. All three
			// tasks repeat this check before calling it.
			if (registry.moneyMovementService == null) {
				registry.moneyMovementService = new MoneyMovementService(applicationContext, application);
			}
			return registry.moneyMovementService.listSavingAccounts(args[0]);
		}

		@Override
		protected final void onTaskComplete(final Object result) {
			final ListSavingAccountsResponse response = (ListSavingAccountsResponse) result;
			final MoneyMovementDetailsActivity detailsActivity = (MoneyMovementDetailsActivity) activity;
			if (response == null) {
				UiHelper.showErrorFinishActivityResDialog((MoneyMovementDetailsActivity) activity,
						R.string.generic_error_message);
				return;
			}
			if (response.hasErrors()) {
				final List<IServiceError> errorMessages = response.getErrorMessages();
				UiHelper.showServiceErrorsDialog((MoneyMovementDetailsActivity) activity, errorMessages);
			} else {
				detailsActivity.checkingAccountName = response.getcheckingAccount().getName();
				detailsActivity.savingsAccounts = response.getSavingsAccounts();
				detailsActivity.buildForm();
			}
		}
	}

	/**
	 * A successful update opens MoneyMovementConfirmationActivity with the response and whether
	 * this was a new enrollment. On a null result or errors it shows a dialog and stays on the
	 * form.
	 */
	static class UpdateAccountSweepTask extends PleaseWaitTask {
		@Override
		protected final Object runInBackground(final Object... params) {
			final String[] args = (String[]) params;
			final JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
			final Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
			final ChaseApplication application = ChaseApplication.getInstance();
			if (registry.moneyMovementService == null) {
				registry.moneyMovementService = new MoneyMovementService(applicationContext, application);
			}
			return registry.moneyMovementService
					.updateAccountSweep(args[0], args[1], args[2], args[3]);
		}

		@Override
		protected final void onTaskComplete(final Object result) {
			final AccountSweepResponse response = (AccountSweepResponse) result;
			final MoneyMovementDetailsActivity detailsActivity = (MoneyMovementDetailsActivity) activity;
			if (response == null) {
				UiHelper.showErrorDialog((MoneyMovementDetailsActivity) activity, R.string.generic_error_message);
				return;
			}
			if (response.hasErrors()) {
				final List<IServiceError> errorMessages = response.getErrorMessages();
				UiHelper.showErrorListDialog((MoneyMovementDetailsActivity) activity, errorMessages);
			} else {
				final Intent intent = new Intent(detailsActivity, MoneyMovementConfirmationActivity.class);
				intent.putExtra("sweep_update_response", response);
				intent.putExtra("is_enrollment_flow", !detailsActivity.isEnrolled);
				detailsActivity.startActivity(intent);
			}
		}
	}

	/**
	 * True when the amount was edited or, if a spinner row exists, when it holds a valid
	 * selection. An enrolled account has no spinner, so only an edit counts. Cancel and Up use the
	 * result to decide whether to confirm before leaving.
	 */
	private Boolean isSavingsAccountValid() {
		final int rowIndex = detailView.indexOfRow("SAVINGS_ACCOUNT_SPINNER");
		final AbstractDetailRow<?, ?> spinnerRow = detailView.rows != null && rowIndex >= 0
				? detailView.getFlatRows()[rowIndex] : null;
		return spinnerRow != null ? amountEdited
				|| ((JPSpinnerDetailRow) spinnerRow)
						.hasValidSelection() : amountEdited;

	}

	/**
	 * args[0] is the checking account id. When the call returns null or errors, it shows the error
	 * and turns the switch back on, because the user's un-check did not take effect. On success
	 * nothing further is done here.
	 */
	static class UnEnrollAccountSweepTask extends PleaseWaitTask {
		@Override
		protected final Object runInBackground(final Object... params) {
			final String[] args = (String[]) params;
			final JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
			final Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
			final ChaseApplication application = ChaseApplication.getInstance();
			if (registry.moneyMovementService == null) {
				registry.moneyMovementService = new MoneyMovementService(applicationContext, application);
			}
			return registry.moneyMovementService.unenrollAccountSweep(args[0]);
		}

		@Override
		protected final void onTaskComplete(final Object result) {
			final JPResponse response = (JPResponse) result;
			if (response == null) {
				UiHelper.showErrorDialog((MoneyMovementDetailsActivity) activity, R.string.generic_error_message);
				final DetailView view = ((MoneyMovementDetailsActivity) activity).detailView;
				final int rowIndex = view.indexOfRow("ENROLLMENT_SWITCH");
				final MoneyMovementSwitchDetailRow enrollmentRow = (MoneyMovementSwitchDetailRow) (view.rows != null
						&& rowIndex >= 0 ? view.getFlatRows()[rowIndex] : null);
				((SwitchCompat) enrollmentRow.getRowView().findViewById(enrollmentRow.getValueViewId()))
						.setChecked(true);
				return;
			}
			if (response.hasErrors()) {
				final List<IServiceError> errorMessages = response.getErrorMessages();
				UiHelper.showErrorListDialog((MoneyMovementDetailsActivity) activity, errorMessages);
				final DetailView view = ((MoneyMovementDetailsActivity) activity).detailView;
				final int rowIndex = view.indexOfRow("ENROLLMENT_SWITCH");
				final MoneyMovementSwitchDetailRow enrollmentRow = (MoneyMovementSwitchDetailRow) (view.rows != null
						&& rowIndex >= 0 ? view.getFlatRows()[rowIndex] : null);
				((SwitchCompat) enrollmentRow.getRowView().findViewById(enrollmentRow.getValueViewId()))
						.setChecked(true);
			}
		}
	}

	/**
	 * Does nothing for an enrolled account, since that form has no spinner row. Each account
	 * becomes a one-entry map under list_item_name for SpinnerHintAdapter, which also takes the
	 * hint_pay_from text.
	 */
	private void populateSavingsSpinner() {
		final int spinnerIndex = detailView.indexOfRow("SAVINGS_ACCOUNT_SPINNER");
		if ((detailView.rows != null && spinnerIndex >= 0 ? detailView.getFlatRows()[spinnerIndex] : null) != null) {
			final int rowIndex = detailView.indexOfRow("SAVINGS_ACCOUNT_SPINNER");
			final JPSpinnerDetailRow spinnerDetailRow = (JPSpinnerDetailRow) (detailView.rows != null
					&& rowIndex >= 0 ? detailView.getFlatRows()[rowIndex] : null);

			String[] from = { "list_item_name" };
			int[] to = { R.id.list_item_name };
			final ArrayList<Map<String, String>> savingsMapList = new ArrayList<Map<String, String>>();

			for (SweepsEligibleAccount tempAcc : savingsAccounts) {
				Map<String, String> tempMap = new HashMap<String, String>();
				tempMap.put("list_item_name", tempAcc.getName());
				savingsMapList.add(tempMap);
			}

			spinnerDetailRow.setAdapter(new SpinnerHintAdapter(this.getApplicationContext(),
					savingsMapList, R.layout.adapter_generator_item_5, from, to,
					getString(R.string.hint_pay_from)));

			final AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Positions map directly to savingsAccounts indexes. A position past the last
					// account, such as 3 with three accounts, leaves selectedSavingsId unchanged.
					if (position <= savingsAccounts.length - 1) {
						selectedSavingsId = savingsAccounts[position].getId();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			};
			spinnerDetailRow.itemSelectedListener = listener;
			// attach the listener through the spinner's message queue
			spinnerDetailRow.spinner.post(new Runnable() {
				@Override
				public void run() {
					spinnerDetailRow.spinner.setOnItemSelectedListener(listener);
				}
			});
		}
	}

	/**
	 * The toolbar Up button follows the same rule as Cancel: after any edit or spinner choice it
	 * asks first and consumes the event; otherwise default Up handling runs.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (isSavingsAccountValid()) {
				showConfirmationDialog("cancel_confirmation_for_up");
			} else {
				return super.onOptionsItemSelected(item);
			}
			return true;
		}

		return super.onOptionsItemSelected(item);

	}

}
