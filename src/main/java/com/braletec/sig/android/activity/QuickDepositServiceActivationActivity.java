/*
 * Shows the quick deposit activation screen: a terms text whose underlined parts open the
 * agreement content, an agree checkbox that enables Next, and a Cancel button that opens the
 * accounts screen. On first creation, RequestActivationTask fetches the agreement details and
 * stores their content in agreementContent. Next runs UpdateLegalAgreementTask, which records
 * acceptance together with whether the terms were viewed, refreshes the profile, and then shows
 * either the errors or a success dialog. Dialog buttons come back as bus events (@Subscribe) and
 * are told apart by the dialog's tag.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.AppFlavor;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.listeners.StartActivityListener;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.fragment.dialogs.QuickDepositDialogUtil;
import com.braletec.sig.android.service.JPResponse;
import com.braletec.sig.android.service.JPService;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.LegalAgreementGetDetailsResponse;
import com.braletec.sig.android.service.LegalAgreementService;
import com.braletec.sig.android.service.LegalAgreementUpdateResponse;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.event.AlertDialogNeutralEvent;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.event.DialogCancelEvent;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.squareup.otto.Subscribe;

@com.braletec.sig.android.uicore.ScreenDetail(values = "quickdeposit/product")
public class QuickDepositServiceActivationActivity extends
		AuthenticatedNavDrawerActivity {

	/**
	 * Extra name set to true on the QuickDepositActivity intent after a successful enrollment.
	 */
	private static String firstTimeUserKey = "first_time_user";

	CheckBox agreeCheckBox;
	/**
	 * Filled by RequestActivationTask or restored from saved state, and passed as "content" to
	 * ManagedContentActivity; it stays null until the fetch succeeds.
	 */
	private String agreementContent;

	/**
	 * Set by any terms link click and sent with the agreement update.
	 */
	private boolean agreementViewed = false;

	@Override
	public final void onAuthenticatedCreate(Bundle savedInstanceState) {
		setTitle(R.string.cd_titlebar);
		inflateContentWithToolbar(R.layout.quick_deposit_service_activation);

		// Load the agreement unless the activity is being recreated.
		if (savedInstanceState == null) {
			executeTask(RequestActivationTask.class);
		} else {
			// check to see if we needed to recreate the state
			if (savedInstanceState.containsKey("agree_enabled")) {
				// onSaveInstanceState always writes "agree_enabled" but writes "agreement_content"
				// only when it is non-null; if it is absent, getString returns null.
				agreementContent = savedInstanceState.getString("agreement_content");
			}
		}

		// Find the agreeCheckBox.
		agreeCheckBox = (CheckBox) findViewById(R.id.agree_checkbox);

		// Find the textview in the layout.
		TextView tv = (TextView) findViewById(R.id.quickdeposit_activation_agree_tos);

		// Html.fromHtml turns underline markup into UnderlineSpan objects, and each underlined run
		// found below becomes a clickable link.
		Spanned message = Html.fromHtml(getString(R.string.qd_tos));
		SpannableStringBuilder ssBuilder = new SpannableStringBuilder(message);
		UnderlineSpan[] uspans = ssBuilder.getSpans(0, ssBuilder.length(),
				UnderlineSpan.class);

		final QuickDepositServiceActivationActivity activity = this;
		for (final UnderlineSpan uspan : uspans) {
			int start = ssBuilder.getSpanStart(uspan);
			int end = ssBuilder.getSpanEnd(uspan);
			int flags = ssBuilder.getSpanFlags(uspan);
			// The span's URL is only the visible text; onClick is overridden, so no URL is opened
			// and the agreement screen is started instead.
			String tosLink = ssBuilder.toString().substring(start, end);
			// Reusing the underline's start, end and flags makes the link and the colour cover
			// exactly the underlined text.
			ssBuilder.setSpan(new URLSpan(tosLink) {
				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(activity,
							ManagedContentActivity.class);
					intent.putExtra(
							"viewTitle",
							R.string.quick_deposit_terms);
					intent.putExtra(
							"viewHeader",
							R.string.terms_acception);
					intent.putExtra(
							"content",
							agreementContent);

					activity.startActivity(intent);
					// upon user viewing tos
					agreementViewed = true;
				}
			}, start, end, flags);
			// Color the link text
			ssBuilder.setSpan(new ForegroundColorSpan(0xFF126BC5), start, end, flags);

		}
		// Set the new SpannableStringBuilder as the text value of the TextView
		tv.setText(ssBuilder);
		// Without LinkMovementMethod, the TextView does not deliver taps to the clickable spans.
		tv.setMovementMethod(LinkMovementMethod.getInstance());

		// Make the activate button disable unless they check the box.
		agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// The finally block records the checkbox change in analytics even if the button
				// lookup throws.
				try {
					if (agreeCheckBox.isChecked())
						findViewById(R.id.quickdeposit_activate_next_button)
								.setEnabled(true);
					else
						findViewById(R.id.quickdeposit_activate_next_button)
								.setEnabled(false);
				} finally {
					BehaviorAnalyticsAspect.getInstance().trackCheckedChange(
							buttonView);
				}
			}
		});

		StartActivityListener homeListener = new StartActivityListener(this,
				AccountsActivity.class);
		View cancelButton = findViewById(R.id.quickdeposit_activate_cancel_button);
		// The null checks leave a button unwired when the layout lacks it, instead of throwing.
		if (cancelButton != null) {
			cancelButton.setOnClickListener(homeListener);
		}

		View.OnClickListener nextListener = new View.OnClickListener() {
			public void onClick(View v) {
				BehaviorAnalyticsAspect.getInstance().trackViewClick(v);
				// The task is started only if it is not already running, so a second tap during an
				// update starts nothing.
				UpdateLegalAgreementTask task = taskContext.getTask(UpdateLegalAgreementTask.class);
				if (task.getStatus() != AsyncTask.Status.RUNNING) {
					task.execute();
				}
			}
		};
		View nextButton = findViewById(R.id.quickdeposit_activate_next_button);
		if (nextButton != null) {
			nextButton.setOnClickListener(nextListener);
		}
	}

	/**
	 * Runs in the background: creates the shared agreement service if needed, then submits the
	 * update with the activity's agreementViewed flag. An error response is returned as is;
	 * otherwise it ensures a session exists and returns the profile refresh result, which
	 * onTaskComplete casts to JPResponse.
	 */
	public static class UpdateLegalAgreementTask extends PleaseWaitTask {
		@Override
		protected final Object runInBackground(Object... params) {
			ChaseApplication app = ChaseApplication.getInstance();
			JPServiceRegistry rc = ChaseApplication.getServiceRegistry();
			Context applicationContext = app.getApplicationContext();
			// Both tasks create the service lazily on the shared registry, so whichever task runs
			// first creates it and later tasks reuse it.
			if (rc.legalAgreementService == null){
				rc.legalAgreementService = new LegalAgreementService(
					applicationContext, app);
			}
			LegalAgreementUpdateResponse response = rc.legalAgreementService
					.updateLegalAgreementDetails("2037",
							((QuickDepositServiceActivationActivity) activity).agreementViewed);

			if (response.hasErrors())
				return response;

			if (app.session == null){
				app.session = new Session();
			}
			Session session = app.session;
			ChaseApplication.getInstance();
			return session.refreshProfile(true,
					AppFlavor.getProfileService());
		}
		@Override
		protected final void onTaskComplete(Object result) {
			JPResponse response = (JPResponse) result;
			if (response.hasErrors()) {
				UiHelper.showErrorListDialog(
						(QuickDepositServiceActivationActivity) activity,
						response.getErrorMessages());
			} else {
				// Buttons on this dialog come back as events tagged
				// "qDSuccessfulEnrollmentDialog".
				ChaseDialogFragment.show(
						QuickDepositDialogUtil.successfulEnrollmentDialog(),
						activity);
			}
		}
	}

	/**
	 * Fetches the agreement details in the background. When the task completes, a null response is
	 * ignored, an error response is shown in a dialog, and otherwise the content is stored on the
	 * activity.
	 */
	public static class RequestActivationTask extends PleaseWaitTask {
		@Override
		protected final Object runInBackground(Object... params) {
			ChaseApplication app = ChaseApplication.getInstance();
			JPServiceRegistry rc = ChaseApplication.getServiceRegistry();
			Context applicationContext = app.getApplicationContext();
			if (rc.legalAgreementService == null){
				rc.legalAgreementService = new LegalAgreementService(
					applicationContext, app);
			}
			LegalAgreementGetDetailsResponse response = rc.legalAgreementService
					.getLegalAgreementDetails("2037");
			return response;
		}
		@Override
		protected final void onTaskComplete(Object result) {
			LegalAgreementGetDetailsResponse response = (LegalAgreementGetDetailsResponse) result;
			if (response != null) {
				if (response.hasErrors()) {
					UiHelper.showErrorListDialog(
							(QuickDepositServiceActivationActivity) activity,
							response.getErrorMessages());
				} else {
					((QuickDepositServiceActivationActivity) activity).agreementContent = response
							.getContent();
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The Next button's enabled state is saved as a boxed Boolean.
		super.onSaveInstanceState(outState);
		// poor mans way of saving out the state
		outState.putSerializable("agree_enabled",
				findViewById(R.id.quickdeposit_activate_next_button)
						.isEnabled());
		if (agreementContent != null) {
			outState.putString("agreement_content", agreementContent);
		}
	}

	@Subscribe
	public void onPositiveButtonClick(AlertDialogPositiveEvent event) {
		String tag = event.tag;

		// Positive on the language speedbump clears the speedbump flag and closes this screen.
		if (tag.contentEquals("dialogLanguageSpeedbump")) {
			speedbumpActive = false;
			finish();
		} else if (tag.contentEquals("qDSuccessfulEnrollmentDialog")) {
			Intent returnIntent = new Intent(this, QuickDepositActivity.class);
			returnIntent.putExtra(firstTimeUserKey, true);
			// setResult comes before finish, so a caller that started this screen for a result
			// receives RESULT_OK.
			setResult(RESULT_OK);
			startActivity(returnIntent);
			finish();
		}
	}

	@Subscribe
	public void onNeutralButtonClick(AlertDialogNeutralEvent event) {
		String tag = event.tag;

		if (tag
				.contentEquals("dialogLanguageSpeedbumpLink")) {
			// The neutral link opens a browser on a property-based base URL joined with the
			// speedbump_url string.
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse(JPService.getEspanolColProperty(ChaseApplication
							.getInstance(), getBaseContext())
							+ this.getString(R.string.speedbump_url))));
		}
	}

	@Subscribe
	public void onDialogCancel(DialogCancelEvent event) {
		String tag = event.tag;
		if (tag.contentEquals("qDSuccessfulEnrollmentDialog")) {
			Intent intent = new Intent(this, AccountsActivity.class);
			// CLEAR_TOP returns to an existing AccountsActivity and removes the activities above
			// it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
}
