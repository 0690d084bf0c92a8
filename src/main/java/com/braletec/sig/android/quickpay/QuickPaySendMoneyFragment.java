/*
 * Drives the quick pay send-money screen. It binds loaded reference details (funding accounts,
 * earliest due date, payee) into the view, lets the user choose a funding account and a send date,
 * and builds a money-sent transaction from the current view state. onCreateView either binds
 * reference details that are already present or starts loading them, and bindReferenceDetails then
 * sets the date label and fills the account spinner. Event-bus handlers respond to opening the
 * calendar, picking a date, the schedule toggle and confirming the verification dialog.
 * AvailableDatesTask fetches the dates a recurring payment may start on and keeps the next button
 * disabled while it runs.
 */
package com.braletec.sig.android.quickpay;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.sig.android.domain.Account;
import com.braletec.sig.android.domain.Recurrence;
import com.braletec.sig.android.domain.quickpay.QuickPayActivityType;
import com.braletec.sig.android.domain.quickpay.QuickPayPayee;
import com.braletec.sig.android.domain.quickpay.QuickPayRecipient;
import com.braletec.sig.android.domain.quickpay.QuickPayTransaction;
import com.braletec.sig.android.service.AvailableDatesResponse;
import com.braletec.sig.android.service.AvailableDatesService;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.dialog.CalendarDialogBuilder;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.event.CalendarEvent;
import com.braletec.sig.android.uicore.event.CalendarSelectEvent;
import com.braletec.sig.android.uicore.event.ToggleCheckedChangeEvent;
import com.braletec.sig.android.uicore.fragment.WaitSpinnerFragmentTask;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.JPDateUtils;
import com.braletec.sig.android.util.StringUtil;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ScreenDetail(values = "quickpay/sendmoney")
public class QuickPaySendMoneyFragment extends QuickPaySendRequestBaseFragment {
	private View contentView;
	private SimpleAdapter accountAdapter;
	/**
	 * Holds one map per funding account, in the same order as
	 * referenceResponse.getFundingAccounts(), because buildTransaction reads the account list at
	 * the spinner's position.
	 */
	private final ArrayList accountItems = new ArrayList();

	@Override
	public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setTitle(R.string.quick_pay_send_money);

		contentView = super.onCreateView(layoutInflater, container, savedInstanceState);
		// When reference details are already present, bind them directly and take the response's
		// earliest due date only if no date has been chosen yet. Otherwise a load is started,
		// unless hasLoadError is set.
		if (referenceResponse != null) {
			bindReferenceDetails();
			if (earliestDueDate == null) {
				earliestDueDate = referenceResponse.getEarliestDueDate();
			}
			ensureAvailableDates();
		} else if (!hasLoadError) {
			loadReferenceDetails(buildReferenceRequest());
		}

		return contentView;
	}

	@Override
	public final void bindReferenceDetails() {
		super.bindReferenceDetails();

		TextView dueDateLabel = (TextView) contentView.findViewById(R.id.due_date_label);

		Calendar today = Calendar.getInstance();

		// Editing a whole series, rather than a single payment, hides the date picker.
		if (!editOnePayment && isEditing) {
			RelativeLayout layout = (RelativeLayout) contentView.findViewById(R.id.calendar_layout);
			layout.setVisibility(View.GONE);
		}

		// Editing one payment starts from that payment's current send-on date instead of the
		// response's earliest due date.
		if (editOnePayment) {
			earliestDueDate = getSendOnDateText();
		}

		if (!fixedSendDate) {
			// A blank date, or one that falls on today, shows the "send today" text. Any other
			// date shows the send-on text followed by the formatted date.
			if (StringUtil.isBlank(earliestDueDate) || (StringUtil.isNotBlank(earliestDueDate) && JPDateUtils.isSameDayAsDate(StringUtil.parseDate(earliestDueDate), today))) {
				dueDateLabel.setText(getString(R.string.qp_send_today));
			} else {
				dueDateLabel.setText(getString(R.string.send_on) + " " + StringUtil.formatDateString(earliestDueDate));
			}
		}

		populateAccountSpinner(getActivity());
	}

	private void populateAccountSpinner(Activity activity) {
		accountItems.clear();

		String[] keys = { "name", "detail" };
		int[] textViewIds = { R.id.list_item_name, R.id.list_item_detail };

		for (Account fundingAccount : referenceResponse.getFundingAccounts()) {
			Map map = new HashMap();

			// For example, name "Checking" and mask "1234" give "Checking (1234)".
			String name = fundingAccount.getName() + " (" + fundingAccount.getMask() + ")";
			String balanceString = "";
			// A balance is formatted through Dollar. An internal account with no balance shows the
			// not-applicable text. An external account with no balance keeps the empty string.
			if (fundingAccount.getBalance() != null) {
				balanceString = new Dollar(fundingAccount.getBalance().getValue()).formatted();
			} else if (!fundingAccount.isExternal()) {
				// External accounts without a balance show nothing
				balanceString = getString(R.string.not_applicable);
			}

			map.put("name", name);
			map.put("detail", balanceString);
			// Keep the account id with the item so the selected account can be identified.
			map.put("id", fundingAccount.getId());
			accountItems.add(map);
		}

		// Only "name" and "detail" are mapped to the row's two text views. "id" stays in the map
		// without being displayed.
		accountAdapter = new SimpleAdapter(activity, accountItems, R.layout.qp_spinner_detail, keys, textViewIds);

		View view = contentView.findViewById(R.id.account_selector);
		final Spinner spinner = (Spinner) view;
		spinner.setAdapter(accountAdapter);

		// Set the spinner's account to the default one.
		if (!referenceResponse.getFundingAccounts().isEmpty()) {
			// findAccountIndex returns 0 when the default id is not found, so the first account is
			// selected in that case.
			spinner.setSelection(findAccountIndex(Long.valueOf(referenceResponse.getDefaultFundingAccountId()), referenceResponse.getFundingAccounts()));
		}

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (view != null) {
					if (!referenceResponse.getFundingAccounts().isEmpty()) {
						// Builds the accessibility description from the change-account text, the
						// selected row's name and balance, and the dropdown suffix.
						view.setContentDescription(getResources().getString(R.string.qp_change_account)
								+ (String) ((Map) accountItems.get(position)).get("name") + (String) ((Map) accountItems.get(position)).get("detail")
								+ getResources().getString(R.string.qp_activity_dropdown_cd));
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	/**
	 * Scans the list linearly and compares each account id, parsed as a long, with accountId. It
	 * returns the first matching index, or 0 when nothing matches or the list is empty. An id that
	 * is not numeric makes Long.parseLong throw NumberFormatException.
	 */
	private static int findAccountIndex(Long accountId, List<Account> fundingAccounts) {
		for (int i = 0; i < fundingAccounts.size(); i++) {
			if (accountId.longValue() == Long.parseLong(fundingAccounts.get(i).getId())) {
				return i;
			}
		}
		return 0;
	}

	@Override
	protected final QuickPayTransaction buildTransaction() {
		QuickPayTransaction transaction = super.buildTransaction();

		transaction.setRequest(false);
		transaction.setType(QuickPayActivityType.MoneySent.name());

		Account account = null;
		Spinner spinner = (Spinner) contentView.findViewById(R.id.account_selector);
		int position = spinner.getSelectedItemPosition();
		// When nothing is selected, the spinner reports -1. The account then stays null and no
		// account id or name is set on the transaction.
		if (position >= 0) {
			account = (Account) referenceResponse.getFundingAccounts().get(position);
		}

		if (account != null) {
			transaction.setAccountId(account.getId());
			transaction.setAccountName(account.getNicknameOrNameMask());
		}

		// Reads the flag again from the activity intent on every build, defaulting to false, and
		// overwrites the field.
		isEditing = getActivity().getIntent().getBooleanExtra("is_editing", false);
		transaction.setIsEditing(isEditing);

		// A recurring payment takes its date from the recurring group. A one-off payment uses
		// earliestDueDate, which onDateSelect and the schedule toggle keep up to date.
		if (recurringDetailGroup != null && recurringDetailGroup.isRecurring()) {
			transaction.setSendOnDate(StringUtil.toDate(recurringDetailGroup.getDate()));
		} else {
			String date = earliestDueDate;
			transaction.setSendOnDate(StringUtil.parseDate(date));
		}
		QuickPayPayee payee = referenceResponse.getQuickPayPayee();
		if (payee != null) {
			// An edit passes the payee's recipient through unchanged. A new send adds the typed
			// nickname and universalPayeeId, and turns blank values into null.
			if (isEditing) {
				transaction.setRecipient(payee.convertToQuickPayRecipient());
			} else {
				QuickPayRecipient recipient = payee.convertToQuickPayRecipient();
				if (recipient != null) {
					EditText nicknameEditText = (EditText) contentView.findViewById(R.id.nickname);
					String nickname = "";
					if (nicknameEditText != null) {
						nickname = nicknameEditText.getText().toString();
					}

					recipient.setNickname(StringUtil.isBlank(nickname) ? null : nickname);
					recipient.setUniversalPayeeId(StringUtil.isBlank(universalPayeeId) ? null : universalPayeeId);

					transaction.setRecipient(recipient);
				}
			}
		}

		// When editing and the transaction has no id yet, the reference response's id identifies
		// the transaction being changed.
		if (StringUtil.isBlank(transaction.getTransactionId()) && isEditing) {
			transaction.setTransactionId(referenceResponse.getId());
		}

		if (isEditing && referenceResponse.getRecurrence() != null) {
			transaction.setRepeatingToken(referenceResponse.getRecurrence().getToken());
		}

		return transaction;
	}

	@Override
	public final boolean validateInput() {
		return super.validateInput();
	}

	@Subscribe
	public void onPositiveButtonClick(AlertDialogPositiveEvent event) {
		// Only the dialog tagged "QuickPayVerificationDialog" submits, and it sends the
		// transaction field held by the base fragment.
		if (event.tag.contentEquals("QuickPayVerificationDialog")) {
			executeTask(QuickPaySendRequestBaseFragment.SubmitQuickPaySendTransactionConfirmTask.class, new QuickPayTransaction[]{transaction});
		}
	}

	@Subscribe
	public void onDateSelect(CalendarSelectEvent event) {
		Date selectedDate = event.date;
		// A one-off date updates the label and earliestDueDate, which buildTransaction uses. A
		// recurring date goes to selectedDate and to the recurring group, and buildTransaction
		// reads it from the group.
		if (!recurringDetailGroup.isRecurring()) {
			TextView dueDateLabel = (TextView) contentView.findViewById(R.id.due_date_label);

			Calendar today = Calendar.getInstance();

			if (JPDateUtils.isSameDayAsDate(selectedDate, today)) {
				dueDateLabel.setText(getString(R.string.qp_send_today));
			} else {
				dueDateLabel.setText(String.format("%s %s", getString(R.string.send_on), StringUtil.formatDate(selectedDate)));
			}

			earliestDueDate = StringUtil.toDateString(selectedDate);
		} else {
			this.selectedDate = StringUtil.toDateString(selectedDate);
			recurringDetailGroup.setDate(StringUtil.toDateString(selectedDate));
		}
	}

	@Override
	protected final boolean isRequestMode() {
		return false;
	}

	@Override
	public final void retrieveAvailableDates() {
		// Passes the recurring group's current recurrence to AvailableDatesTask, which reads only
		// the first array element.
		executeTask(AvailableDatesTask.class, new Recurrence[]{recurringDetailGroup.getRecurrence()});
	}

	@Subscribe
	public void onSwitchDetailRowCheckedChangeEvent(ToggleCheckedChangeEvent switchCheckedEventHandler) {
		if ("EditTransactionScheduleSwichDetailRow".contentEquals(switchCheckedEventHandler.tag)) {

			RelativeLayout layout = (RelativeLayout) contentView.findViewById(R.id.calendar_layout);

			// Checked fixes the send date, hides the picker and clears earliestDueDate. Unchecked
			// shows the picker and resets both the one-off date and the recurring date to today.
			// It also clears selectedDate, so the next recurring calendar opens on the first
			// available date.
			if (switchCheckedEventHandler.checked) {
				fixedSendDate = true;
				recurringDetailGroup.calendarEnabled = true;
				layout.setVisibility(View.GONE);
				earliestDueDate = null;
			} else {
				fixedSendDate = false;
				layout.setVisibility(View.VISIBLE);

				TextView dueDateLabel = (TextView) contentView.findViewById(R.id.due_date_label);
				dueDateLabel.setText(getString(R.string.qp_send_today));

				selectedDate = null;
				earliestDueDate = StringUtil.formatCalendar(Calendar.getInstance());
				recurringDetailGroup.setDate(StringUtil.formatCalendar(Calendar.getInstance()));
				recurringDetailGroup.calendarEnabled = false;
			}
		}
	}

	@Subscribe
	public void onCalendarClick(CalendarEvent event) {
		if ("calendarDialog".contentEquals(event.tag)) {
			Calendar startDate = Calendar.getInstance();
			Calendar endDate = Calendar.getInstance();

			// Both bounds start at the reference's earliest due date. A one-off payment may then
			// pick any day up to 365 days later.
			startDate.setTime(StringUtil.parseDate(referenceResponse.getEarliestDueDate()));
			endDate.setTime(StringUtil.parseDate(referenceResponse.getEarliestDueDate()));

			if (recurringDetailGroup.isRecurring()) {
				String[] dates = availableDates.toArray(new String[availableDates.size()]);
				// A recurring payment is limited to the range from the first available date to the
				// day after the last one. The first opening with no selection also preselects the
				// first available date.
				startDate.setTime(StringUtil.parseDate(dates[0]));
				if (selectedDate == null) {
					recurringDetailGroup.setDate(dates[0]);
					selectedDate = dates[0];
				}
				endDate.setTime(StringUtil.parseDate(dates[dates.length - 1]));
				endDate.add(Calendar.DAY_OF_MONTH, 1);
			} else {
				endDate.add(Calendar.DAY_OF_MONTH, 365);
			}
			CalendarDialogBuilder builder = new CalendarDialogBuilder();
			builder.minDate = startDate;
			builder.maxDate = endDate;
			builder.limitToAvailableDates = true;
			builder.options = availableDates;
			// The picker opens on the recurring group's date when that date parses, and otherwise
			// on the dialog's default.
			Date startOn = StringUtil.parseDate(recurringDetailGroup.getDate());
			if (startOn != null) {
				builder.selectedDate = new GregorianCalendar();
				builder.selectedDate.setTime(startOn);
			}

			((IQuickPaySendTransactionContractor) getActivity()).showCalendarDialog(builder);
		}
	}

	/**
	 * Fetches the start dates allowed for a recurrence in the background. On success it stores
	 * them on the fragment and sets the recurring group's date to the first of them.
	 */
	public static class AvailableDatesTask extends WaitSpinnerFragmentTask {
		@Override
		protected final Serializable runInBackground(Object[] objects) {
			Recurrence[] recurrences = (Recurrence[]) objects;
			JPServiceRegistry registry = CoreUtil.getServiceRegistry();
			BaseApplication application = BaseApplication.getInstance();
			BaseApplication context = BaseApplication.getInstance();
			// Create the service on first use
			if (registry.availableDatesService == null) {
				registry.availableDatesService = new AvailableDatesService(application, context);
			}
			return registry.availableDatesService.fetchAvailableDates(recurrences[0]);
		}

		@Override
		protected final void deliverResult(Object o) {
			AvailableDatesResponse availableDatesResponse = (AvailableDatesResponse) o;
			// On errors, the error list is shown and the fragment's available dates and recurring
			// date stay unchanged.
			if (availableDatesResponse.hasErrors()) {
				UiHelper.showErrorListDialog(fragment.getActivity(), availableDatesResponse.getErrors());
				return;
			}

			((QuickPaySendRequestBaseFragment) fragment).availableDates = availableDatesResponse.getAvailableDates();
			((QuickPaySendRequestBaseFragment) fragment).recurringDetailGroup.setDate((String) availableDatesResponse.getAvailableDates().get(0));
		}

		/**
		 * Re-enables the next button once the fetch ends.
		 */
		@Override
		public final void onTaskFinished() {
			((QuickPaySendRequestBaseFragment) fragment).recurringDetailGroup.setEnabled(false);
			((QuickPaySendRequestBaseFragment) fragment).rootView.findViewById(R.id.send_next_button).setEnabled(true);
		}

		/**
		 * Disables the next button while dates are loading, so a transaction cannot move forward
		 * before the available dates arrive.
		 */
		@Override
		public final void onTaskStarted() {
			((QuickPaySendRequestBaseFragment) fragment).recurringDetailGroup.setEnabled(true);
			((QuickPaySendRequestBaseFragment) fragment).rootView.findViewById(R.id.send_next_button).setEnabled(false);
		}
	}
}
