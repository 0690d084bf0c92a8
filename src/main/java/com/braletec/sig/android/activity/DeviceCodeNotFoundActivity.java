/*
 * Offers two ways on when no device code is found: a button opens the contacts dialog (id 1),
 * where a picked contact is sent a one-time password through SendOneTimePasswordTask, and a second
 * button goes on to DeviceCodeLoginActivity, passing the same "otp_contacts" list and the
 * notification_flow flag. onResume sends the user back to home whenever the application's session
 * has no authentication. Up navigation clears the session and cookies the same way the login
 * screen does.
 */
package com.braletec.sig.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.listeners.ShowDialogListener;
import com.braletec.sig.android.domain.OneTimePasswordContact;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.util.HttpUrlConnectionHelper;
import com.braletec.sig.android.view.SendToContactsDialog;

import java.io.Serializable;
import java.util.List;

@ScreenDetail(values = "mfa/menu")
public class DeviceCodeNotFoundActivity extends JPActivity
{
	private SendToContactsDialog.IContactSelectedListener contactListener;
	/**
	 * Read from the "otp_contacts" extra; it is used by the contact listener, the dialog and the
	 * login-screen intent, and is null when the extra is absent.
	 */
	List<OneTimePasswordContact> contacts;

	public DeviceCodeNotFoundActivity()
	{
		super();
		final DeviceCodeNotFoundActivity activity = this;
		// A chosen contact runs SendOneTimePasswordTask with that contact and the full contact
		// list.
		contactListener = new SendToContactsDialog.IContactSelectedListener()
		{
			@Override
			public final void onContactSelected(OneTimePasswordContact contact)
			{
				activity.taskContext.getTask(SendOneTimePasswordTask.class).execute(contact, activity.contacts);
			}
		};
	}

	@Override
	public final void onCreateScreen(Bundle savedState)
	{
		inflateContentWithToolbar(R.layout.device_code_not_found);
		setTitle(R.string.mfa_not_found_title);

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			if (extras.containsKey("otp_contacts"))
			{
				contacts = (List<OneTimePasswordContact>) extras.get("otp_contacts");
			}
		}

		ShowDialogListener securityCodeListener = new ShowDialogListener(this, 1);
		View sendSMSButton = findViewById(R.id.send_security_code);
		if (sendSMSButton != null)
		{
			sendSMSButton.setOnClickListener(securityCodeListener);
		}

		final DeviceCodeNotFoundActivity activity = this;
		View.OnClickListener loginListener =  new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				BehaviorAnalyticsAspect.getInstance();
				BehaviorAnalyticsAspect.trackViewClick(view);

				Intent intent = new Intent(activity.getApplicationContext(), DeviceCodeLoginActivity.class);
				// The list is put as a Serializable under the same key that
				// DeviceCodeLoginActivity reads, so the login screen can offer the same contacts.
				intent.putExtra("otp_contacts", (Serializable) activity.contacts);

				if (activity.getIntent() != null && activity.getIntent().hasExtra("notification_flow"))
				{
					intent.putExtra("notification_flow", true);

				}
				activity.startActivity(intent);
			}
		};

		View loginButton = findViewById(R.id.back_to_login);
		if (loginButton != null) {
			loginButton.setOnClickListener(loginListener);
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
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = super.onCreateDialog(id);

		// Id 1 matches the ShowDialogListener on the send-code button; other ids keep the
		// superclass result.
		return id == 1
			   ? new SendToContactsDialog(this, contacts, contactListener)
			   : dialog;
	}

	// Without an authenticated session there is nothing to show here, so go back to the home screen.
	@Override
	protected void onResume()
	{
		super.onResume();
		ChaseApplication application = (ChaseApplication) getApplication();
		if (application.session == null) {
			application.session = new Session();
		}
		Session session = application.session;

		// An empty session made just above has no authentication, so this is true after navigateUp
		// cleared the session or when the screen opens without a login in progress.
		boolean activityShouldNotBeLoaded = session == null || session.authentication == null;
		if(activityShouldNotBeLoaded)
		{
			Bundle activityShouldNotBeLoadedBundle = new Bundle();
			activityShouldNotBeLoadedBundle.putBoolean("activity_should_not_be_laoded", true);

			Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
			// CLEAR_TOP returns to an existing home screen and drops this one; notification_flow
			// is carried over when present.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			if (getIntent() != null && getIntent().hasExtra("notification_flow"))
			{
				intent.putExtra("notification_flow", true);
			}
			startActivity(intent);
		}
	}

	@Override
	protected final void navigateUp()
	{
		getApplication();
		// Clearing the session here makes onResume on this screen send the user home if it is
		// shown again.
		ChaseApplication.getInstance().setSession(null);
		// Drop the cookies of the current login before going back home
		HttpUrlConnectionHelper helper = new HttpUrlConnectionHelper((ChaseApplication) getApplication());
		if (helper.cookieManager != null)
		{
			helper.cookieManager.getCookieStore().removeAll();
		}
		NavUtils.navigateUpTo(this, new Intent(this, HomeActivity.class));
	}
}
