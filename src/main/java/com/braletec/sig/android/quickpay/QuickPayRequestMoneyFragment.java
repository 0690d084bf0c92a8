/*
 * Shows the request-money screen on top of the shared send/request base fragment, without an
 * account selector. It builds its reference data locally instead of asking a service. The due date
 * starts from the session's earliest due date or today, and if no recipient is set, a background
 * task loads the recipient list before the screen is bound. A calendar selection updates
 * earliestDueDate, which buildTransaction then writes onto a transaction marked as a request.
 */
package com.braletec.sig.android.quickpay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.quickpay.QuickPayActivityType;
import com.braletec.sig.android.domain.quickpay.QuickPayPayee;
import com.braletec.sig.android.domain.quickpay.QuickPayRecipient;
import com.braletec.sig.android.domain.quickpay.QuickPayRecipientListResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayTodoReferenceResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayTransaction;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.quickpay.QuickPayManageRecipientService;
import com.braletec.sig.android.service.quickpay.QuickPayReferenceRequest;
import com.braletec.sig.android.service.quickpay.QuickPayReferenceResponse;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.event.CalendarSelectEvent;
import com.braletec.sig.android.uicore.fragment.PleaseWaitFragmentTask;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.util.JPDateUtils;
import com.braletec.sig.android.util.StringUtil;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@ScreenDetail(values = {"quickpay/requestmoney"})
public class QuickPayRequestMoneyFragment extends QuickPaySendRequestBaseFragment {
	// View returned by the base class, kept so the due-date label and Next button can be found
	// later.
	private View requestView;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		requestView = super.onCreateView(inflater, container, savedInstanceState);
		final View accountSelectorContainer = requestView.findViewById(R.id.account_selector);
		accountSelectorContainer.setVisibility(View.GONE);
		editOnePayment = true;
		getActivity().setTitle(R.string.quick_pay_request_money);
		// An existing referenceResponse is reused and only rebound; otherwise one is built.
		if (referenceResponse == null) {
			loadReferenceDetails(null);
		} else {
			bindReferenceDetails();
		}
		return requestView;
	}

	@Override
	protected void loadReferenceDetails(final QuickPayReferenceRequest referenceRequest) {
		// The request argument is ignored; amount, message, recurrence and payee start empty.
		referenceResponse = new QuickPayReferenceResponse();
		referenceResponse.setAmount(null);
		referenceResponse.setMessage(null);
		referenceResponse.setRecurrence(null);
		final String todaysDate = StringUtil.formatDate(new Date());
		final QuickPayTodoReferenceResponse todoResp = BaseApplication.getInstance().getSession().quickPayTodoReference;
		String dueDate;
		if (todoResp != null && StringUtil.isNotEmpty(todoResp.getEarliestDueDate())) {
			dueDate = todoResp.getEarliestDueDate();
		} else {
			dueDate = todaysDate;
		}
		referenceResponse.setEarliestDueDate(dueDate);
		referenceResponse.setQuickPayPayee(null);
		// Prefills the payee from the transaction's recipient, copying id, name and nickname.
		if (transaction.getRecipient() != null) {
			QuickPayPayee payee = new QuickPayPayee();
			payee.setId(transaction.getRecipient().getRecipientId());
			payee.setName(transaction.getRecipient().getName());
			payee.setNickname(transaction.getRecipient().getNickname());
			referenceResponse.setQuickPayPayee(payee);
		}
		// With a recipient already chosen, binding happens now; otherwise LoadRecipients binds
		// once the list arrives.
		if (recipient != null) {
			bindReferenceDetails();
		} else {
			executeTask(LoadRecipients.class);
		}

	}

	// Left empty: request mode fetches no available send dates.
	@Override
	public void retrieveAvailableDates() {
	}

	// Event-bus subscriber for calendar picks: today shows the plain due-date label, any other day
	// shows "due by" plus the display date, and earliestDueDate is stored in formatDate form for
	// later parsing.
	@Subscribe
	public void onDateSelect(CalendarSelectEvent event) {
		Date date = event.date;
		final TextView datePickerView = (TextView)requestView.findViewById(R.id.due_date_label);
		if (JPDateUtils.isSameDayAsDate(date, Calendar.getInstance())) {
			datePickerView.setText(getString(R.string.qp_due_date));
		} else {
			datePickerView.setText(getString(R.string.qp_due_by_date) + " " + StringUtil.formatDisplayDate(date));
		}
		earliestDueDate = StringUtil.formatDate(date);
	}

	@Override
	protected QuickPayTransaction buildTransaction() {
		// Starts from the base transaction, then marks it as a sent request and converts
		// earliestDueDate to display form for the due date.
		QuickPayTransaction repeatTransaction = super.buildTransaction();
		repeatTransaction.setRequest(true);
		repeatTransaction.setType(QuickPayActivityType.RequestSent.name());
		repeatTransaction.setDueDate(StringUtil.toDisplayDate(earliestDueDate));
		return repeatTransaction;
	}

	@Override
	public void bindReferenceDetails() {
		super.bindReferenceDetails();
		final Calendar todaysDate = Calendar.getInstance();

		final TextView dueDateLabelView = (TextView)requestView.findViewById(R.id.due_date_label);
		// A missing due date or one falling today resets earliestDueDate to today via
		// formatCalendarDate and uses the plain label; a later date gets the "due by" label.
		if (earliestDueDate == null || JPDateUtils.isSameDayAsDate(StringUtil.parseDate(earliestDueDate), todaysDate)) {
			dueDateLabelView.setText(getString(R.string.qp_due_date));
			earliestDueDate = StringUtil.formatCalendarDate(Calendar.getInstance());
		} else {
			dueDateLabelView.setText(getString(R.string.qp_due_by_date) + " " + StringUtil.toDisplayDate(earliestDueDate));
		}
		final Button nextButton = (Button)requestView.findViewById(R.id.send_next_button);
		nextButton.setText(R.string.quick_pay_request_money);
	}

	@Override
	protected boolean isRequestMode() {
		return true;
	}

	// Loads the recipient list off the main thread, creating the manage-recipient service in the
	// shared registry only the first time and reusing it afterwards.
	public static class LoadRecipients extends PleaseWaitFragmentTask {
		@Override
		protected Serializable runInBackground(Object[] params) {
			JPServiceRegistry jpServices = CoreUtil.getServiceRegistry();
			BaseApplication application = BaseApplication.getInstance();
			BaseApplication context = BaseApplication.getInstance();
			if (jpServices.quickPayManageRecipientService == null) {
				jpServices.quickPayManageRecipientService = new QuickPayManageRecipientService(application, context);
			}
			return jpServices.quickPayManageRecipientService.getRecipientList();
		}

		@Override
		protected void deliverResult(Object result) {
			final QuickPayRecipientListResponse response = (QuickPayRecipientListResponse)result;
			// The base delivery runs first; with no errors the list is stored and a recipient is
			// auto-selected only when exactly one exists, and details are bound whether or not
			// errors occurred.
			super.deliverResult(response);
			if (!response.hasErrors()) {
				((QuickPayRequestMoneyFragment)fragment).recipientListResponse = response;
				final ArrayList<QuickPayRecipient> recipientList = response.getRecipients();
				if (recipientList.size() == 1) {
					((QuickPayRequestMoneyFragment)fragment).recipient = recipientList.get(0);
				}
			}
			((QuickPayRequestMoneyFragment)fragment).bindReferenceDetails();
		}
	}

}
