/*
 * Collects the ID code digits and device passcode, plus a secret token when the session's
 * authentication has an auth token, and logs in with them through the login service on a
 * please-wait task. The application's session is the shared state: each step creates an empty
 * Session if none exists, the authentication is saved to and restored from instance state, and its
 * hasAuthToken result decides whether the token field is shown and required. A click on the OK
 * button checks that the fields are not blank and then runs LoginWithDeviceCodeTask. That task
 * copies the fields in onPreExecute, calls login in runInBackground, and in onTaskComplete chooses
 * by error code or authentication status between another screen, an agreement dialog and an error
 * dialog. Dialog id 1 lets the user pick a contact, and SendOneTimePasswordTask sends the one-time
 * password to it.
 */
package com.braletec.sig.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.braletec.android.mobilecorelib.util.ApplicationInfo;
import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.AppFlavor;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.listeners.ShowDialogListener;
import com.braletec.sig.android.domain.Authentication;
import com.braletec.sig.android.domain.IProfile;
import com.braletec.sig.android.domain.OneTimePasswordContact;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.fragment.dialogs.DialogUtil;
import com.braletec.sig.android.service.GenericResponse;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.LoginService;
import com.braletec.sig.android.service.ProfileService;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.uicore.util.preferences.PreferencesHelper;
import com.braletec.sig.android.uicore.util.preferences.UserPreferenceHelper;
import com.braletec.sig.android.util.HttpUrlConnectionHelper;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.SendToContactsDialog;
import com.squareup.otto.Subscribe;

import java.util.List;

@ScreenDetail(values = "mfa/enter")
public class DeviceCodeLoginActivity extends JPActivity
{
	/**
	 * Assigned only when the authentication has an auth token at screen creation; the listener and
	 * task read it only under that same test, so otherwise it stays null.
	 */
	private EditText authTokenField;
	/**
	 * Built in the constructor so it can reach this activity; a chosen contact runs
	 * SendOneTimePasswordTask with that contact and the whole otpContacts list.
	 */
	private SendToContactsDialog.IContactSelectedListener contactListener;
	/**
	 * Filled from the "otp_contacts" intent extra; stays null when the extra is absent, and is
	 * handed unchanged to the contacts dialog.
	 */
	private List<OneTimePasswordContact> otpContacts;

	public DeviceCodeLoginActivity()
	{
		super();
		final DeviceCodeLoginActivity activity = this;
		contactListener = new SendToContactsDialog.IContactSelectedListener()
		{
			@Override
			public final void onContactSelected(OneTimePasswordContact contact)
			{
				activity.taskContext.getTask(SendOneTimePasswordTask.class).execute(contact, activity.otpContacts);
			}
		};
	}

	@Override
	public final void onCreateScreen(Bundle savedInstanceState)
	{
		// The layout must be inflated before any of the findViewById calls below.
		inflateContentWithToolbar(R.layout.device_code_login);
		setTitle(R.string.mfa_login_title);

		// Restore the authentication saved with the instance state
		ChaseApplication application = (ChaseApplication) getApplication();
		if (application.session == null)
		{
			application.session = new Session();
		}

		Session session = application.session;
		// Restores only when the live session has no authentication, so one still held by the
		// application wins over the saved copy; after the app is recreated the new empty Session
		// gets the saved authentication back.
		if(session != null && session.authentication == null && savedInstanceState != null && savedInstanceState.containsKey("authentication"))
		{
			session.authentication = (Authentication) savedInstanceState.get("authentication");
		}

		// Setup listeners
		DeviceCodeLoginListener loginListener = new DeviceCodeLoginListener();
		View loginButton = findViewById(R.id.code_ok);
		if (loginButton != null) {
			loginButton.setOnClickListener(loginListener);
		}

		// Id 1 ties this button to case 1 of onCreateDialog, which builds the contacts dialog.
		ShowDialogListener dialogListener = new ShowDialogListener(this, 1);
		View sendSMSButton = findViewById(R.id.send_security_code);
		if (sendSMSButton != null) {
			sendSMSButton.setOnClickListener(dialogListener);
		}

		Bundle extras = getIntent().getExtras();
		// A passed ID code is filled in and focus moves to the passcode field, so the user only
		// has to type the passcode.
		if (extras != null && extras.getString("extra_id_code") != null)
		{
			((EditText) findViewById(R.id.last_four_erb_digits)).setText(extras.getString("extra_id_code"));
			findViewById(R.id.device_passcode).requestFocus();

		}

		if (extras != null)
		{
			if (extras.containsKey("otp_contacts"))
			{
				otpContacts = (List<OneTimePasswordContact>) extras.get("otp_contacts");
			}
		}

		ChaseApplication chaseApplication = (ChaseApplication) getApplication();
		if (chaseApplication.session == null)
		{
			chaseApplication.session = new Session();
		}

		Authentication authentication = chaseApplication.session.authentication;
		// The token field becomes visible only in this case, matching the extra check in the click
		// listener and the token read in the task.
		if (authentication != null && authentication.hasAuthToken())
		{
			authTokenField = (EditText) findViewById(R.id.secret_token);
			authTokenField.setVisibility(View.VISIBLE);
		}

		// On any accessibility action the field's description becomes the read-only text followed
		// by its current contents, and true is returned whatever the super call gave.
		ViewCompat.setAccessibilityDelegate(findViewById(R.id.last_four_erb_digits), new AccessibilityDelegateCompat()
		{
			@Override
			public boolean performAccessibilityAction(View host, int eventType, Bundle args)
			{
				super.performAccessibilityAction(host, eventType, args);
				host.setContentDescription(host.getContext().getString(R.string.accDescReadOnly)
						+ ((EditText)host).getText().toString());
				return true;
			}
		});

		ViewCompat.setAccessibilityDelegate(findViewById(R.id.device_passcode), new AccessibilityDelegateCompat()
		{
			@Override
			public boolean performAccessibilityAction(View host, int eventType, Bundle args)
			{
				super.performAccessibilityAction(host, eventType, args);
				host.setContentDescription(host.getContext().getString(R.string.accDescTouchToEdit));
				return true;
			}
		});
	}

	/**
	 * Otto delivers positive-button events here; the tag tells which dialog was confirmed, and the
	 * error dialogs shown by the task all use "dialogSimpleReturningToLogon".
	 */
	@Subscribe
	public void onPositiveButtonClick(AlertDialogPositiveEvent event)
	{
		String tag = event.tag;

		if (tag.contentEquals("dialogSimpleReturningToLogon"))
		{
			Intent home = new Intent(this, HomeActivity.class);
			// CLEAR_TOP returns to an existing home screen, dropping this login screen above it;
			// the notification_flow extra is carried over when present.
			home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			if (getIntent() != null && getIntent().hasExtra("notification_flow"))
			{
				home.putExtra("notification_flow", true);
			}

			startActivity(home);
		}
		else if (tag.contentEquals("dialogUpdateUserRecord"))
		{
			openColsaAgreements();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				navigateUp();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than 1 keeps whatever the superclass built.
		Dialog dialog = super.onCreateDialog(id);

		switch (id) {
			case 1:
				dialog = new SendToContactsDialog(this, otpContacts, contactListener);
				break;
			default:
				break;
		}

		return dialog;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		ChaseApplication application = (ChaseApplication) getApplication();
		if (application.session == null)
		{
			application.session = new Session();
		}

		Authentication authentication = application.session.authentication;
		if (authentication != null)
		{
			// Stored under the same "authentication" key that onCreateScreen restores from.
			outState.putSerializable("authentication", authentication);
		}
	}

	@Override
	protected final void navigateUp()
	{
		getApplication();
		// Clearing the session ends this login attempt; later code that finds no session creates
		// an empty one.
		ChaseApplication.getInstance().setSession(null);
		// Drop the cookies of the current login before going back home
		HttpUrlConnectionHelper helper = new HttpUrlConnectionHelper((ChaseApplication) getApplication());
		if (helper.cookieManager != null)
		{
			helper.cookieManager.getCookieStore().removeAll();
		}
		NavUtils.navigateUpTo(this, new Intent(this, HomeActivity.class));
	}

	/**
	 * Checks the entered fields and either starts the login task or shows an error dialog.
	 */
	private class DeviceCodeLoginListener implements View.OnClickListener
	{
		private DeviceCodeLoginActivity activity;

		private DeviceCodeLoginListener()
		{
			activity = DeviceCodeLoginActivity.this;
		}

		@Override
		public void onClick(View view)
		{
			BehaviorAnalyticsAspect.getInstance();
			BehaviorAnalyticsAspect.trackViewClick(view);

			// Hide the keyboard.
			activity.hideKeyboard();

			// Read the entered codes.
			String erbLastFour = ((EditText)activity.findViewById(R.id.last_four_erb_digits)).getText()
																							 .toString();
			String passCode = ((EditText)activity.findViewById(R.id.device_passcode)).getText().toString();
			ChaseApplication application = (ChaseApplication) activity.getApplication();
			if (application.session == null) {
				application.session = new Session();
			}
			Authentication authentication = application.session.authentication;
			// This one flag decides both whether the token is required and which error text is
			// shown.
			boolean hasAuthToken = authentication != null && authentication.hasAuthToken();
			String authToken = hasAuthToken
							   ? activity.authTokenField.getText().toString()
							   : null;

			// For example, ID "1234" with a blank passcode fails here and shows
			// mfa_login_device_error, or mfa_all_device_error when a token is expected; with a
			// token expected, all three fields must be filled in.
			if(StringUtil.isNotBlank(erbLastFour) && StringUtil.isNotBlank(passCode) && (!hasAuthToken || StringUtil.isNotBlank(authToken)))
			{
				// Log in with the entered codes.
				activity.executeTask(LoginWithDeviceCodeTask.class);
			}
			else
			{
				// Show the device error message.
				UiHelper.showErrorDialog(activity, hasAuthToken ? R.string.mfa_all_device_error : R.string.mfa_login_device_error);
			}
		}
	}

	/**
	 * Runs the login away from the screen: the fields are read first, the service call follows,
	 * and the result is routed last.
	 */
	public static class LoginWithDeviceCodeTask extends PleaseWaitTask
	{
		private String idCode;
		private String deviceCode;
		private String confirmationCode;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			// The field values are copied here, so runInBackground works from these strings and
			// never touches the views.
			idCode = ((EditText) activity.findViewById(R.id.last_four_erb_digits)).getText().toString();
			deviceCode = ((EditText) activity.findViewById(R.id.device_passcode)).getText().toString();

			ChaseApplication application = (ChaseApplication) activity.getApplication();
			if (application.session == null) {
				application.session = new Session();
			}

			Authentication authentication = application.session.authentication;
			if (authentication != null && authentication.hasAuthToken())
			{
				// With no auth token, confirmationCode stays null and login receives null for it.
				confirmationCode = ((DeviceCodeLoginActivity) activity).authTokenField.getText().toString();
			}
		}

		@Override
		protected final Object runInBackground(Object... params)
		{
			activity.getApplication();
			JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
			Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
			ChaseApplication chaseApplication = ChaseApplication.getInstance();
			// Create the login service on first use
			if (registry.loginService == null)
			{
				if (registry.profileService == null)
				{
					registry.profileService = new ProfileService(applicationContext, chaseApplication);
				}
				ProfileService profileService = registry.profileService;
				registry.loginService = new LoginService(applicationContext, chaseApplication, profileService);
			}
			LoginService loginService = registry.loginService;

			ChaseApplication application = (ChaseApplication) activity.getApplication();
			if (application.session == null) {
				application.session = new Session();
			}

			Session session = application.session;
			// Login needs the authentication for its user id and prefix; without it a generic
			// fatal-error response is returned, so onTaskComplete always gets a GenericResponse to
			// cast.
			if (session != null && session.authentication != null) {
				String userId = null;
				String prefix = null;
				if (session.authentication != null) {
					userId = session.authentication.getUserId();
					prefix = session.authentication.getPrefix();
				}
				return loginService.login(userId, deviceCode, idCode, prefix,
					confirmationCode, null, null, null, "2", true, false);
			}

			GenericResponse fatalError = new GenericResponse();
			fatalError.addGenericFatalError("Some values were null that cannot be.",
											activity.getApplicationContext(),
											(ApplicationInfo) activity.getApplicationInfo());
			return fatalError;
		}

		@Override
		protected final void onTaskComplete(Object result)
		{
			final GenericResponse response = (GenericResponse) result;
			UiHelper.dismissPleaseWaitDialog(activity);

			// Error code "2034" opens ECDStandInActivity with the code and message joined by a
			// newline in "ecd_error"; any other error shows the first message, whose OK returns to
			// home.
			if (response.hasErrors())
			{
				if (response.hasErrorCode("2034"))
				{
					IServiceError error = response.getErrorWithCode("2034");

					Intent intent = new Intent(activity, ECDStandInActivity.class);
					String errorMessage = String.valueOf(error.getCode()) + "\n" + error.getMessage();
					intent.putExtra("ecd_error", errorMessage);
					activity.startActivity(intent);
				}
				else
				{
					UiHelper.showFirstErrorDialog(activity, "dialogSimpleReturningToLogon", response.getErrorMessages());
				}

				return;
			}

			ChaseApplication chaseApplication = (ChaseApplication) activity.getApplication();
			if (chaseApplication.session == null) {
				chaseApplication.session = new Session();
			}

			Authentication authentication = chaseApplication.session.authentication;
			// With no authentication the status is taken as 3, which matches none of the branches
			// below and so shows the unable-to-connect error.
			int status = authentication != null
						 ? authentication.getStatus()
						 : 3;

			if (status == 2)
			{

				ChaseApplication application = (ChaseApplication) activity.getApplication();
				if (application.session == null) {
					application.session = new Session();
				}
				Session session = application.session;
				DeviceCodeLoginActivity.getFlavor();

				IProfile profile = session != null ? session.profile : null;
				if (session != null && session.authentication != null)
				{
					// Loads the preferences stored for this user id.
					UserPreferenceHelper.loadUserPreference(session.authentication.getUserId());
				}


				if (profile != null)
				{
					PreferencesHelper.setAccountPreviewDisabledForAllUsers(profile.isBillPayEnabled());
				}

				// cpcLogo is stored only when there is a profile and shouldShowCpcLogo is true;
				// otherwise it is removed, so a flag left by an earlier login does not carry over.
				// commit writes the change at once.
				SharedPreferences.Editor editor = activity.getSharedPreferences("chase", Context.MODE_PRIVATE).edit();
				boolean issueCardLogo = ((DeviceCodeLoginActivity) activity).shouldShowCpcLogo();
				if (profile != null && issueCardLogo)
				{
					editor.putBoolean("cpcLogo", issueCardLogo);
				}
				else
				{
					editor.remove("cpcLogo");
				}

				editor.commit();

				// With a pending agreement, the profile's agreement text is shown in a dialog and
				// the flag is cleared so it is shown only once; confirming that dialog calls
				// openColsaAgreements.
				if (session.hasAgreement)
				{
					DeviceCodeLoginActivity.getFlavor();
					ChaseDialogFragment.show(DialogUtil.userRecordUpdateDialog(profile.getAgreement().getInfoText()), activity);

					session.hasAgreement = false;
				}
				else
				{
					DeviceCodeLoginActivity.getFlavor();
					// If startIfNotificationFlow reports that it did not start the landing screen,
					// the screen is started here with NEW_TASK and CLEAR_TASK, so the login
					// screens are dropped from the back stack.
					if(!((JPActivity)activity).startIfNotificationFlow(AppFlavor.getLandingActivityClass()))
					{
						DeviceCodeLoginActivity.getFlavor();
						Intent intent = new Intent(activity, AppFlavor.getLandingActivityClass());
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						activity.startActivity(intent);
					}
				}
			}
			else if (status == 1)
			{
				UiHelper.showTitledErrorDialog(activity, "dialogSimpleReturningToLogon", activity.getString(R.string.login_failed_bad_user_pass));
			}
			else if (status == 8)
			{
				// Status 8 shows the dialog fragment tagged "dialogForAuthUserInactive" in place
				// of an error dialog.
				activity.showDialogFragment("dialogForAuthUserInactive", null);
			}
			else
			{
				UiHelper.showTitledErrorDialog(activity, "dialogSimpleReturningToLogon",
											   activity.getString(com.braletec.sig.android.fingerprint.R.string.error_unable_to_connect));
			}
		}
	}
}
