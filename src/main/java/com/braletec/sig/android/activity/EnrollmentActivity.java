/*
 * Runs a multi-step enrollment screen that shows one fragment at a time in the content layout and
 * hands each fragment a mediator object. Mediators read and write the shared enrollmentData map
 * through the activity, then swap in the next step's fragment and update the step progress bar and
 * the title. The launch intent picks one of three entry paths: supplied primary contacts lead to
 * the password page, the from_colsa flag leads to the paperless or confirmation page, and anything
 * else starts full enrollment at basic info. Saving a password runs ProfileTask, which refreshes
 * the session and opens the agreements activity with request code 1. onActivityResult then routes
 * that result to the paperless step, the confirmation step or logout.
 */
package com.braletec.sig.android.activity;

import android.app.Activity;
import android.support.v4.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.braletec.sig.android.AppFlavor;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.Agreement;
import com.braletec.sig.android.domain.IProfile;
import com.braletec.sig.android.domain.InAuthScore;
import com.braletec.sig.android.domain.LocateCustomerResponse;
import com.braletec.sig.android.domain.PaperlessResponse;
import com.braletec.sig.android.domain.PrimaryContacts;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.domain.User;
import com.braletec.sig.android.fragment.AuthenticateWithActivationCodeFragment;
import com.braletec.sig.android.fragment.EnrollmentBasicInfoFragment;
import com.braletec.sig.android.fragment.EnrollmentConfirmationFragment;
import com.braletec.sig.android.fragment.IMediatorBasicInfo;
import com.braletec.sig.android.fragment.IMediatorConfirmation;
import com.braletec.sig.android.fragment.IMediatorIdentification;
import com.braletec.sig.android.fragment.IMediatorPaperless;
import com.braletec.sig.android.fragment.IMediatorPassword;
import com.braletec.sig.android.fragment.IdentificationNotFoundFragment;
import com.braletec.sig.android.fragment.PaperlessFragment;
import com.braletec.sig.android.fragment.PasswordFragment;
import com.braletec.sig.android.service.AbstractProfileResponse;
import com.braletec.sig.android.service.ComponentsBlocked;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.LoginService;
import com.braletec.sig.android.service.ProfileService;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.dialog.CoreDialogUtil;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.StepProgressView;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Step fragments are swapped in and out of R.id.contentLayout. The action bar title also serves as
 * state, because isOnConfirmationStep reads it back to decide how the back key behaves.
 */
@EnglishOnlySupported(value = "speedbump")
public class EnrollmentActivity extends JPActivity
		implements ILoginResultReceivedHandler

{
	/**
	 * True only on the full-enrollment path. It makes the progress bar visible after a restore,
	 * makes PasswordMediator report the page as unlocked, and picks the confirm-passcode
	 * instruction text.
	 */
	private boolean isCompleteEnrollment;
	/**
	 * Set by PaperlessMediator.save and returned by ConfirmationMediator.isValid. It is saved and
	 * restored with the instance state.
	 */
	private boolean isPaperlessUpdated;
	private StepProgressView progressView;
	/**
	 * Raw map keyed by "basic_info", "user" and "paperless", each value an EnrollmentDataWrapper.
	 * It is restored whole from the saved state bundle, and it stays null when onCreateScreen
	 * returns early for the warning dialog.
	 */
	private HashMap enrollmentData;

	/**
	 * Fixed step positions for the progress bar. values().length gives the full step count of 5,
	 * which getTotalSteps lowers to 4 when the customer is not paperless eligible.
	 */
	private enum Page
	{
		ENROLLMENT_BASIC_INFO(1),
		ENROLLMENT_IDENTIFICATION(2),
		ENROLLMENT_PASSWORD(3),
		ENROLLMENT_COLSA(4),
		ENROLLMENT_PAPERLESS(5);

		final int step;

		Page(int stepNumber)
		{
			step = stepNumber;
		}
	}

	@Override
	public final void onCreateScreen(Bundle savedInstanceState)
	{
		inflateContentWithToolbar(R.layout.enrollment);

		progressView = (StepProgressView)findViewById(R.id.enrollment_step_progress);

		ChaseApplication app = (ChaseApplication)getApplication();
		ComponentsBlocked componentsBlocked = null;
		if (app.splashResponse != null)
		  componentsBlocked = app.splashResponse.getComponentsBlocked();

		InAuthScore inAuthScore = ((ChaseApplication) getApplication()).inAuthScore;
		// Either score field equal to 1 counts as exceeded. A null score never triggers the
		// warning.
		boolean isInAuthThresholdExceeded = null != inAuthScore && (inAuthScore.threshold == 1 || inAuthScore.riskLevel == 1);
		// True only when the splash response supplied blocked components and
		// isMobileEnrollmentRJMAllow() returns false. Without a splash response this stays false
		// and the warning is skipped.
		boolean isRJMAllowed = componentsBlocked != null && !componentsBlocked.isMobileEnrollmentRJMAllow();

		// Both conditions block the flow. The screen shows only the warning dialog, and
		// onPositiveButtonClick finishes the activity when its positive button is pressed.
		if (isInAuthThresholdExceeded && isRJMAllowed)
		{
			// The dialog fragment survives recreation on its own, so it is shown only on first
			// creation to avoid a duplicate.
			if (savedInstanceState == null)
			{
				ChaseDialogFragment.show(CoreDialogUtil.createRootMalwareWarning(this), this);
			}
			// Returning here skips every step fragment and the session check below, and leaves
			// enrollmentData null.
			return;
		}

		if (savedInstanceState == null)
		{
			Bundle args = getIntent().getExtras();
			final PrimaryContacts pc = BundleUtil.getValueOrDefault(args, "primary_contacts", null);

			// A new map on first creation. On recreation the saved map is used instead, see the
			// else branch below.
			enrollmentData = new HashMap();

			if (pc == null)
			{
				// We are coming from COLSA
				Intent intent = getIntent();
				if (intent != null && intent.getBooleanExtra("from_colsa", false))
				{
					// COLSA entry has no basic-info or identification steps. It seeds an empty
					// LocateCustomerResponse so getBasicInfo and buildUser have something to read.
					isCompleteEnrollment = false;

					setTitle(R.string.colsa_section_title);

					LocateCustomerResponse locateCustomerResponse = new LocateCustomerResponse();
					locateCustomerResponse.setPrimaryContacts(new PrimaryContacts());
					EnrollmentDataWrapper<LocateCustomerResponse> locateCustomerResponseWrapper = new EnrollmentDataWrapper<LocateCustomerResponse>();
					locateCustomerResponseWrapper.value = locateCustomerResponse;
					// basic_info must be stored before buildUser runs, because buildUser reads the
					// primary contacts and prefix from it.
					enrollmentData.put("basic_info", locateCustomerResponseWrapper);

					EnrollmentDataWrapper<User> userWrapper = new EnrollmentDataWrapper<User>();
					userWrapper.value = buildUser();
					enrollmentData.put("user", userWrapper);

					if (getIntent().getExtras().containsKey("paperless_response")) // Paperless
					{
						PaperlessResponse paperlessResponse = (PaperlessResponse) getIntent().getSerializableExtra("paperless_response");

						// A blank email in the response leaves the empty PrimaryContacts email
						// unchanged.
						if (StringUtil.isNotBlank(paperlessResponse.getEmail()))
						{
							getBasicInfo().getPrimaryContacts().setEmail(paperlessResponse.getEmail());
						}

						EnrollmentDataWrapper<PaperlessResponse> paperlessResponseWrapper = new EnrollmentDataWrapper<PaperlessResponse>();
						paperlessResponseWrapper.value = paperlessResponse;
						enrollmentData.put("paperless", paperlessResponseWrapper);

						showPaperlessStep();

					}
					else // No paperless response
					{
						// Without a paperless response, a saved email from the intent is still
						// copied into the contacts so the confirmation page can show it.
						if(getIntent().getExtras().containsKey("savedEmail"))
						{
							String email = intent.getStringExtra("savedEmail");
							getBasicInfo().getPrimaryContacts().setEmail(email);

						}

						showConfirmationStep();
					}
				}
				else // We are not coming from COLSA
				{
					isCompleteEnrollment = true;

					// getBasicInfo() is still null here because the map was just created, so the
					// total is always 5 on this path. The step count is recomputed once basic info
					// arrives.
					progressView.setProgress(Page.ENROLLMENT_BASIC_INFO.step,
							Page.values().length - (getBasicInfo() != null && !getBasicInfo().isPaperlessEligible()?1:0));

					setTitle(R.string.enrollment_section_title);

					progressView.setVisibility(View.VISIBLE);

					EnrollmentBasicInfoFragment fragment = new EnrollmentBasicInfoFragment();
					fragment.mediator = new BasicInfoMediator(this);
					getSupportFragmentManager().beginTransaction().add(R.id.contentLayout, fragment).commit();
				}
			}
			else
			{
				// Supplied primary contacts mean a password-only flow. isCompleteEnrollment false
				// makes PasswordMediator.isLocked return true and the instruction text use the
				// new-passcode label.
				isCompleteEnrollment = false;

				setTitle(R.string.reset_password_header);

				PasswordFragment fragment = new PasswordFragment();
				fragment.mediator = new PasswordMediator(this);
				Bundle fragmentArgs = new Bundle();
				// Tells PasswordFragment that contacts are already known for this flow.
				fragmentArgs.putBoolean("hasPrimaryContacts", true);
				fragment.setArguments(fragmentArgs);
				getSupportFragmentManager().beginTransaction().add(R.id.contentLayout, fragment).commit();

				// The fragment is committed before basic_info and user are stored. The mediator
				// reads them later through the activity, so they are in place before the fragment
				// uses the mediator.
				LocateCustomerResponse locateCustomerResponse = new LocateCustomerResponse();
				locateCustomerResponse.setPrimaryContacts(pc);

				EnrollmentDataWrapper<LocateCustomerResponse> locateCustomerResponseWrapper = new EnrollmentDataWrapper<LocateCustomerResponse>();
				locateCustomerResponseWrapper.value = locateCustomerResponse;
				enrollmentData.put("basic_info", locateCustomerResponseWrapper);

				EnrollmentDataWrapper<User> userWrapper = new EnrollmentDataWrapper<User>();
				userWrapper.value = buildUser();
				enrollmentData.put("user", userWrapper);

			}
		}
		else
		{
			// Fragments restore themselves, so no fragment transaction is made here. Only activity
			// state comes back from the bundle.
			enrollmentData = (HashMap) savedInstanceState.getSerializable("enrollment_data");
			setTitle(BundleUtil.getValueOrDefault(savedInstanceState, "title", ""));
			isCompleteEnrollment = BundleUtil.getBoolean(savedInstanceState, "is_complete_enrollment");
			isPaperlessUpdated = BundleUtil.getBoolean(savedInstanceState, "is_paperless_updated");

			// The progress bar is hidden by default and only shown again for full enrollment. Its
			// step number is set again when the next step is shown.
			if(isCompleteEnrollment) {
				progressView.setVisibility(View.VISIBLE);
			}
		}

		ChaseApplication chaseApplication = (ChaseApplication) getApplication();
		SharedPreferences settings = chaseApplication.getSharedPreferences(
				"application.preferences", Activity.MODE_PRIVATE);
		// A stored authenticated flag with no authentication in the session ends the screen. The
		// session object is created when missing, so only a null authentication field sets
		// isNotEnrolled.
		boolean isAuthenticated = settings.getBoolean("is_authenticated", false);

		boolean isNotEnrolled = false;
		if (isAuthenticated) {
			// Making a session here means the null test on the next lines never sees a null
			// session, only a null authentication.
			if (chaseApplication.session == null) {
				chaseApplication.session = new Session();
			}
			Session session = chaseApplication.session;
			if(session==null || session.authentication == null) {
				isNotEnrolled = true;
			}
		}

		if(isAuthenticated && isNotEnrolled) {
			finish();
		}

	}

	/**
	 * Returns 5 when basic info is missing or paperless eligible, and 4 when basic info says the
	 * customer is not eligible. For example, a non-eligible customer on the identification step
	 * sees step 2 of 4.
	 */
	private int getTotalSteps()
	{
		return Page.values().length - (getBasicInfo() != null && !getBasicInfo().isPaperlessEligible()?1:0);
	}

	/**
	 * Puts the progress bar on step 5 even if the total is 4. Reached from the COLSA entry and
	 * from a RESULT_OK agreements result, which both store "paperless" first.
	 */
	private void showPaperlessStep()
	{
		progressView.setProgress(Page.ENROLLMENT_PAPERLESS.step, getTotalSteps());

		setTitle(R.string.colsa_section_title);

		PaperlessFragment fragment = new PaperlessFragment();

		// The returned value is discarded. PaperlessMediator.getResponse reads the stored response
		// again when the fragment asks for it.
		getPaperlessResponse();

		fragment.mediator = new PaperlessMediator(this);

		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.contentLayout, fragment);
		fragmentTransaction.commit();

	}

	/**
	 * The confirmation page sets a title that isOnConfirmationStep matches against later, so the
	 * title and this step must stay in step with each other.
	 */
	private void showConfirmationStep()
	{
		progressView.setVisibility(View.GONE);

		setTitle(R.string.info_enrollment_confirmation);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		EnrollmentConfirmationFragment fragment = new EnrollmentConfirmationFragment();
		fragment.mediator = new ConfirmationMediator(this);
		ft.replace(R.id.contentLayout, fragment);
		ft.commit();


	}

	@Override
	public void onBackPressed()
	{
		handleBackPress();
	}

	/**
	 * Back on the confirmation page leaves the screen and logs out. On any other step it asks for
	 * confirmation through the cancel dialog instead of leaving.
	 */
	private void handleBackPress()
	{
		if (isOnConfirmationStep())
		{
			super.onBackPressed();
			logout(false);
		}
		else
		{
			showDialogFragment("dialogCancelEnrollmentStep", null);
		}

		// The speedbump flag is cleared whenever one was shown, whichever branch ran.
		if (speedbumpShown)
		{
			JPActivity.speedbumpActive = false;
		}
	}

	/**
	 * Detects the confirmation step by comparing the action bar title with its string, ignoring
	 * case. A null or blank title counts as not on confirmation.
	 */
	private boolean isOnConfirmationStep()
	{

		String actionBarTitle = null != getSupportActionBar().getTitle() ? getSupportActionBar().getTitle().toString() : "";
		if (StringUtil.isBlank(actionBarTitle))
		{
			return false;
		}
		else
		{
			return actionBarTitle.equalsIgnoreCase(getResources().getString(R.string.info_enrollment_confirmation));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// The map is null after the early return for the warning dialog, so it is only saved when
		// present. Every wrapped value must itself be Serializable, or saving the bundle throws.
		if (enrollmentData != null)
		{
			savedInstanceState.putSerializable("enrollment_data", enrollmentData);
		}
		// The title is saved because it decides back-key behaviour and is set again on recreation.
		savedInstanceState.putString("title", getSupportActionBar().getTitle().toString());
		savedInstanceState.putBoolean("is_complete_enrollment", isCompleteEnrollment);
		savedInstanceState.putBoolean("is_paperless_updated", isPaperlessUpdated);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the agreements activity started by ProfileTask.onTaskComplete.
		if (requestCode == 1)
		{
			// An OK result carries a paperless response, which is stored and shown on the
			// paperless step. A cancel result goes straight to confirmation with any saved email.
			// Any other code logs out.
			if (resultCode == Activity.RESULT_OK)
			{

				PaperlessResponse paperlessResponse = (PaperlessResponse) data.getSerializableExtra("paperless_response");

				if (StringUtil.isNotBlank(paperlessResponse.getEmail()))
				{
					getBasicInfo().getPrimaryContacts().setEmail(paperlessResponse.getEmail());
				}

				EnrollmentDataWrapper<PaperlessResponse> paperlessResponseWrapper = new EnrollmentDataWrapper<PaperlessResponse>();
				paperlessResponseWrapper.value = paperlessResponse;
				enrollmentData.put("paperless", paperlessResponseWrapper);

				showPaperlessStep();
			}
			else if (resultCode == Activity.RESULT_CANCELED)
			{
				if(data.getExtras().containsKey("savedEmail"))
				{
					String email = data.getStringExtra("savedEmail");
					getBasicInfo().getPrimaryContacts().setEmail(email);
				}
				showConfirmationStep();
			}
			else
			{
				logout(false);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The home button behaves like the back key. The method returns true for every item,
		// whatever the superclass returns.
		switch (item.getItemId())
		{
			case android.R.id.home:
				handleBackPress();
				break;
			default:
				super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning true with no items inflated shows an empty options menu.
		return true;
	}

	/**
	 * Returns null when no basic_info entry exists yet, for example during the first basic-info
	 * page of full enrollment.
	 */
	private LocateCustomerResponse getBasicInfo()
	{
		LocateCustomerResponse basicInfo = null;
		if (enrollmentData.containsKey("basic_info"))
		{
			basicInfo = ((EnrollmentDataWrapper<LocateCustomerResponse>)enrollmentData.get("basic_info")).value;
		}
		return basicInfo;
	}

	/**
	 * Returns null when no paperless response has been stored, as on the confirmation path that
	 * skipped paperless.
	 */
	private PaperlessResponse getPaperlessResponse()
	{
		PaperlessResponse paperlessResponse = null;
		if (enrollmentData.containsKey("paperless"))
		{
			paperlessResponse = ((EnrollmentDataWrapper<PaperlessResponse>)enrollmentData.get("paperless")).value;
		}
		return paperlessResponse;
	}

	/**
	 * Requires basic_info to be stored, because it reads the primary contacts and prefix from it.
	 * Hard-token is always false here, so PasswordMediator.isHardTokenUser returns false for users built
	 * this way.
	 */
	private User buildUser()
	{
		User u = new User();
		LocateCustomerResponse locateCustomerResponse = getBasicInfo();

		u.setUserId(locateCustomerResponse.getPrimaryContacts().getUserId());
		u.setPrefix(locateCustomerResponse.getPrefix());
		u.setContacts(locateCustomerResponse.getCustomerContacts());
		u.setHardTokenUser(false);

		return u;
	}

	@Override
	public final void onLoginResultReceived()
	{
		new AppFlavor();
		// Opens the flavor-specific landing screen once login completes. This activity is not
		// finished here.
		Class activity = AppFlavor.getLandingActivityClass();

		startActivity(new Intent(this, activity));
	}

	@Override
	public final void startSessionIfAuthenticated()
	{
		ChaseApplication.startSessionTimer(this);
	}

	/**
	 * Mediator for the basic-info page. Like every mediator here it holds the activity only
	 * weakly, so a stale mediator does not keep a destroyed activity alive, and it casts the
	 * reference back to EnrollmentActivity.
	 */
	private static class BasicInfoMediator
			implements IMediatorBasicInfo
	{
		private WeakReference<JPActivity> activityRef;

		BasicInfoMediator(EnrollmentActivity activity)
		{
			activityRef = new WeakReference<JPActivity>(activity);
		}

		@Override
		public final void setActivity(JPActivity activity)
		{
			this.activityRef = new WeakReference<JPActivity>(activity);
		}

		/**
		 * Receives the located customer and moves to step 2. basic_info is stored before
		 * buildUser, which reads it. The total step count can now fall to 4 when the response is
		 * not paperless eligible.
		 */
		@Override
		public final void setCustomerResponse(LocateCustomerResponse response)
		{
			EnrollmentActivity activity = (EnrollmentActivity)activityRef.get();

			EnrollmentDataWrapper<LocateCustomerResponse> locateCustomerResponseWrapper = new EnrollmentDataWrapper<LocateCustomerResponse>();
			locateCustomerResponseWrapper.value = response;
			activity.enrollmentData.put("basic_info", locateCustomerResponseWrapper);

			EnrollmentDataWrapper<User> userWrapper = new EnrollmentDataWrapper<User>();
			userWrapper.value = activity.buildUser();
			activity.enrollmentData.put("user", userWrapper);

			activity.progressView.setProgress(Page.ENROLLMENT_IDENTIFICATION.step, activity.getTotalSteps());

			activity.setTitle(R.string.verify_account_header);

			IdentificationNotFoundFragment fragment = new IdentificationNotFoundFragment();
			fragment.mediator = new IdentificationMediator(activity);

			FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.contentLayout, fragment);
			fragmentTransaction.commit();
		}

		/**
		 * Used only by CREATOR. writeToParcel writes nothing, so an unparcelled mediator has no
		 * activity until setActivity is called, and calls before that dereference a null
		 * reference.
		 */
		protected BasicInfoMediator()
		{
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
		}

		public static final Parcelable.Creator<BasicInfoMediator> CREATOR = new Parcelable.Creator()
		{
			public BasicInfoMediator createFromParcel(Parcel in)
			{
				return new BasicInfoMediator();
			}

			public BasicInfoMediator[] newArray(int size)
			{
				return new BasicInfoMediator[size];
			}
		};
	}

	/**
	 * Mediator for the identification-not-found page. Its getUser, onCancel and reset dereference
	 * the activity without a null check, so the weak reference must still be set and live.
	 */
	private static class IdentificationMediator
			implements IMediatorIdentification
	{
		private WeakReference<Activity> activityRef;

		IdentificationMediator(EnrollmentActivity activity)
		{
			activityRef = new WeakReference<Activity>(activity);
		}

		@Override
		public final void setActivity(Activity activity)
		{
			this.activityRef = new WeakReference<Activity>(activity);
		}

		@Override
		public final boolean requiresTokenCode()
		{
			return false;
		}

		@Override
		public final User getUser()
		{
			EnrollmentActivity activity = null;
			if (activityRef != null)
			{
				activity = (EnrollmentActivity)activityRef.get();
			}
			// Returns null when no user entry exists. On every path shown, a user is stored
			// together with basic_info.
			if (activity.enrollmentData.containsKey("user"))
			{
				return ((EnrollmentDataWrapper<User>)activity.enrollmentData.get("user")).value;
			}
			return null;
		}

		@Override
		public final boolean isHardTokenUser()
		{
			return false;
		}

		@Override
		public final void onNext()
		{
		}

		/**
		 * Cancelling this page does not leave the flow. It stays on step 2 and swaps in the
		 * activation-code page, driven by FoundIdentificationMediator.
		 */
		@Override
		public final void onCancel()
		{
			EnrollmentActivity activity = null;
			if (activityRef != null)
			{
				activity = (EnrollmentActivity)activityRef.get();
			}

			activity.progressView.setProgress(Page.ENROLLMENT_IDENTIFICATION.step, activity.getTotalSteps());

			activity.setTitle(R.string.verify_account_header);

			AuthenticateWithActivationCodeFragment fragment = new AuthenticateWithActivationCodeFragment();

			fragment.mediator = new FoundIdentificationMediator(activity);

			FragmentTransaction fragmentTransaction =
					activity.getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.contentLayout, fragment);
			fragmentTransaction.commit();


		}

		/**
		 * Does the same as onCancel: step 2, the activation-code fragment and a new
		 * FoundIdentificationMediator.
		 */
		@Override
		public final void reset()
		{
			EnrollmentActivity activity = null;
			if (activityRef != null)
			{
				activity = (EnrollmentActivity)activityRef.get();
			}
			activity.progressView.setProgress(Page.ENROLLMENT_IDENTIFICATION.step, activity.getTotalSteps());

			activity.setTitle(R.string.verify_account_header);

			AuthenticateWithActivationCodeFragment fragment = new AuthenticateWithActivationCodeFragment();

			fragment.mediator = new FoundIdentificationMediator(activity);

			FragmentTransaction fragmentTransaction =
					activity.getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.contentLayout, fragment);
			fragmentTransaction.commit();

		}

		private IdentificationMediator()
		{
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
		}

		public static final Parcelable.Creator<IdentificationMediator> CREATOR = new Parcelable.Creator()
		{
			public IdentificationMediator createFromParcel(Parcel in)
			{
				return new IdentificationMediator();
			}

			public IdentificationMediator[] newArray(int size)
			{
				return new IdentificationMediator[size];
			}
		};
	}

	/**
	 * Mediator for the activation-code page. Its onCancel is the path forward to the password
	 * step, and reset does nothing.
	 */
	private static class FoundIdentificationMediator
			implements IMediatorIdentification
	{
		private WeakReference<Activity> activityRef;

		FoundIdentificationMediator(EnrollmentActivity activity)
		{
			activityRef = new WeakReference<Activity>(activity);
		}

		@Override
		public final void setActivity(Activity activity)
		{
			this.activityRef = new WeakReference<Activity>(activity);
		}

		@Override
		public final boolean requiresTokenCode()
		{
			return false;
		}

		@Override
		public final User getUser()
		{
			EnrollmentActivity activity = null;
			if (activityRef != null)
			{
				activity = (EnrollmentActivity)activityRef.get();
			}
			if (activity.enrollmentData.containsKey("user"))
			{
				return ((EnrollmentDataWrapper<User>)activity.enrollmentData.get("user")).value;
			}
			return null;
		}

		@Override
		public final boolean isHardTokenUser()
		{
			return false;
		}

		@Override
		public final void onNext()
		{
		}

		/**
		 * Advances to step 3 and shows PasswordFragment with a new PasswordMediator, keeping the
		 * same activity.
		 */
		@Override
		public final void onCancel()
		{
			EnrollmentActivity activity = null;
			if (activityRef != null)
			{
				activity = (EnrollmentActivity)activityRef.get();
			}
			activity.progressView.setProgress(Page.ENROLLMENT_PASSWORD.step, activity.getTotalSteps());

			activity.setTitle(R.string.enrollment_password_header);

			PasswordFragment fragment = new PasswordFragment();

			fragment.mediator = new PasswordMediator(activity);

			FragmentTransaction fragmentTransaction =
					activity.getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.contentLayout, fragment);
			fragmentTransaction.commit();


		}

		@Override
		public final void reset()
		{
		}

		private FoundIdentificationMediator()
		{
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
		}

		public static final Parcelable.Creator<FoundIdentificationMediator> CREATOR = new Parcelable.Creator()
		{
			public FoundIdentificationMediator createFromParcel(Parcel in)
			{
				return new FoundIdentificationMediator();
			}

			public FoundIdentificationMediator[] newArray(int size)
			{
				return new FoundIdentificationMediator[size];
			}
		};
	}

	/**
	 * Mediator for the password page, used both in full enrollment and in the primary-contacts
	 * flow. Several getters look up labels through the activity, so the weak reference must still
	 * be set.
	 */
	private static class PasswordMediator
			implements IMediatorPassword
	{
		private WeakReference<Activity> activityRef;

		PasswordMediator(EnrollmentActivity activity)
		{
			activityRef = new WeakReference<Activity>(activity);
		}

		@Override
		public final void setActivity(Activity activity)
		{
			this.activityRef = new WeakReference<Activity>(activity);
		}

		/**
		 * Returns the contacts stored under basic_info, which every entry path fills before this
		 * page appears.
		 */
		@Override
		public final PrimaryContacts getContacts()
		{
			EnrollmentActivity activity = null;
			if (activityRef != null)
			{
				activity = (EnrollmentActivity)activityRef.get();
			}
			return activity.getBasicInfo().getPrimaryContacts();
		}

		@Override
		public final void setPrimaryContacts(PrimaryContacts primaryContacts)
		{
			EnrollmentActivity activity = null;
			if (activityRef != null)
			{
				activity = (EnrollmentActivity)activityRef.get();
			}

			// Replaces the contacts on the stored basic info object. The map entry is untouched,
			// so the later confirmation page sees the new contacts.
			activity.getBasicInfo().setPrimaryContacts(primaryContacts);
		}

		@Override
		public final String getConfirmPasswordHint()
		{
			EnrollmentActivity activity =
					activityRef != null ? (EnrollmentActivity)activityRef.get() : null;
			return activity.getString(R.string.user_id_label);
		}

		@Override
		public final String getPasswordHint()
		{
			EnrollmentActivity activity =
					activityRef != null ? (EnrollmentActivity)activityRef.get() : null;
			return activity.getString(R.string.info_profile_passcode_label);
		}

		@Override
		public final String getInstructionText()
		{
			EnrollmentActivity activity = null;
			if (activityRef != null)
			{
				activity = (EnrollmentActivity)activityRef.get();
			}
			if (activity.isCompleteEnrollment)
			{
				return activity.getString(R.string.info_profile_confirm_passcode_label);
			}
			else
			{
				return activity.getString(R.string.info_profile_new_passcode_label);
			}
		}

		@Override
		public final String getHint()
		{
			return null;
		}

		@Override
		public final String getContinueButtonText()
		{
			EnrollmentActivity activity =
					activityRef != null ? (EnrollmentActivity)activityRef.get() : null;
			return activity.getString(R.string.server_error);
		}

		@Override
		public final boolean isSubmitted()
		{
			return false;
		}

		/**
		 * Reads the stored user. Users made by buildUser always carry false here.
		 */
		@Override
		public final boolean isHardTokenUser()
		{
			EnrollmentActivity activity =
					activityRef != null ? (EnrollmentActivity)activityRef.get() : null;
			User user = null;
			if (activity.enrollmentData.containsKey("user"))
			{
				user = ((EnrollmentDataWrapper<User>)activity.enrollmentData.get("user")).value;
			}
			return user.isHardTokenUser();
		}

		@Override
		public final void onNext()
		{

		}

		/**
		 * Runs ProfileTask through the activity. Its completion starts the agreements activity,
		 * whose result arrives in onActivityResult with request code 1.
		 */
		@Override
		public final void onPasswordSaved()
		{
			EnrollmentActivity activity =
					activityRef != null ? (EnrollmentActivity)activityRef.get() : null;

			activity.executeTask(EnrollmentActivity.ProfileTask.class);
		}

		@Override
		public final boolean isEnabled()
		{
			return true;
		}

		/**
		 * Locked unless this is full enrollment, so it is true for the primary-contacts and COLSA
		 * entries.
		 */
		@Override
		public final boolean isLocked()
		{
			EnrollmentActivity activity = null;
			if (activityRef != null)
			{
				activity = (EnrollmentActivity)activityRef.get();
			}

			return !activity.isCompleteEnrollment;
		}

		private PasswordMediator()
		{
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
		}

		public static final Parcelable.Creator<PasswordMediator> CREATOR = new Parcelable.Creator()
		{
			public PasswordMediator createFromParcel(Parcel in)
			{
				return new PasswordMediator();
			}

			public PasswordMediator[] newArray(int size)
			{
				return new PasswordMediator[size];
			}
		};
	}

	/**
	 * Mediator for the paperless page. Several answers are fixed values, and only save, reset and
	 * getResponse touch the activity.
	 */
	private static class PaperlessMediator
			implements IMediatorPaperless
	{
		private WeakReference<Activity> activityRef;

		PaperlessMediator(EnrollmentActivity activity)
		{
			activityRef = new WeakReference<Activity>(activity);
		}

		@Override
		public final void setActivity(Activity activity)
		{
			this.activityRef = new WeakReference<Activity>(activity);
		}

		@Override
		public final boolean isEnrolled()
		{
			return true;
		}

		@Override
		public final PaperlessResponse getResponse()
		{
			EnrollmentActivity activity = null;
			if (activityRef != null)
			{
				activity = (EnrollmentActivity)activityRef.get();
			}
			// Reads the response that showPaperlessStep's callers stored under "paperless".
			return activity.getPaperlessResponse();
		}

		@Override
		public final boolean isChanged()
		{
			return false;
		}

		@Override
		public final void setPaperlessResponse(PaperlessResponse _paperlessResponse)
		{

		}

		@Override
		public final String getTitle()
		{
			return ChaseApplication.getInstance().getString(R.string.agreement_section_title);
		}

		@Override
		public final boolean isEligible()
		{
			return false;
		}

		@Override
		public final boolean isPaperless()
		{
			return false;
		}

		/**
		 * Only records that paperless was saved. ConfirmationMediator.isValid later reports this
		 * flag.
		 */
		@Override
		public final void save()
		{
			EnrollmentActivity activity =
					activityRef != null ? (EnrollmentActivity)activityRef.get() : null;
			activity.isPaperlessUpdated = true;
		}

		/**
		 * Leaving the paperless page goes straight to the confirmation step, which hides the
		 * progress bar.
		 */
		@Override
		public final void reset()
		{
			EnrollmentActivity activity = null;
			if (activityRef != null)
			{
				activity = (EnrollmentActivity)activityRef.get();
			}

			activity.showConfirmationStep();
		}

		@Override
		public final void onFinished()
		{

		}

		private PaperlessMediator()
		{
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
		}

		public static final Parcelable.Creator<PaperlessMediator> CREATOR = new Parcelable.Creator()
		{
			public PaperlessMediator createFromParcel(Parcel in)
			{
				return new PaperlessMediator();
			}

			public PaperlessMediator[] newArray(int size)
			{
				return new PaperlessMediator[size];
			}
		};
	}

	/**
	 * Mediator for the final confirmation page. reset moves on to the landing screen, unless an
	 * upgrade prompt is due.
	 */
	private static class ConfirmationMediator
			implements IMediatorConfirmation
	{
		private WeakReference<Activity> activityRef;

		ConfirmationMediator(EnrollmentActivity activity)
		{
			activityRef = new WeakReference<Activity>(activity);
		}

		@Override
		public final void setActivity(Activity activity)
		{
			this.activityRef = new WeakReference<Activity>(activity);
		}

		@Override
		public final PrimaryContacts getPrimaryContacts()
		{
			EnrollmentActivity activity = null;
			if (activityRef != null)
			{
				activity = (EnrollmentActivity)activityRef.get();
			}

			// Assumes basic_info is stored. The COLSA and password paths seed it in
			// onCreateScreen, and full enrollment stores it in setCustomerResponse.
			return activity.getBasicInfo().getPrimaryContacts();
		}

		@Override
		public final PaperlessResponse getPaperlessResponse()
		{
			EnrollmentActivity activity = null;
			if (activityRef != null)
			{
				activity = (EnrollmentActivity)activityRef.get();
			}

			// Null when the flow skipped the paperless step.
			return activity.getPaperlessResponse();
		}

		@Override
		public final void reset()
		{
			EnrollmentActivity activity = null;
			if (activityRef != null)
			{
				activity = (EnrollmentActivity)activityRef.get();
			}

			ChaseApplication app = ChaseApplication.getInstance();
			if (app.session == null)
			{
				app.session = new Session();
			}
			// The prompt applies only to profiles with mobile deposit enabled, and only while the
			// preference is true, which is its default. Showing it returns early, so the landing
			// screen is not opened here.
			IProfile profile = app.session.profile;
			if (profile != null && profile.isMobileDepositEnabled())
			{
				SharedPreferences prefs = app.getSharedPreferences(
						"application.preferences", Activity.MODE_PRIVATE);

				boolean showJPMUpgrade = prefs.getBoolean("show_jpm_upgrade_prompt", true);
				if (showJPMUpgrade)
				{
					JPDialogFragment popup = JPDialogFragment.newInstanceWithId(
							"dialogForJPMBranded", null);
					// Uses the platform fragment manager, not the support one that hosts the step
					// fragments.
					popup.show(activity.getFragmentManager(), "dialogForJPMBranded");
					return;
				}
			}

			EnrollmentActivity.getFlavor();
			Class activityToOpen = AppFlavor.getLandingActivityClass();
			activity.startActivity(new Intent(activity, activityToOpen));
		}


		@Override
		public final boolean isValid()
		{
			EnrollmentActivity activity = null;
			if (activityRef != null)
			{
				activity = (EnrollmentActivity)activityRef.get();
			}
			// True only after PaperlessMediator.save has run in this activity, or when the flag
			// came back from saved state.
			return activity.isPaperlessUpdated;
		}

		@Override
		public final void onFinished()
		{
		}

		private ConfirmationMediator()
		{
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
		}

		public static final Parcelable.Creator<ConfirmationMediator> CREATOR = new Parcelable.Creator()
		{
			public ConfirmationMediator createFromParcel(Parcel in)
			{
				return new ConfirmationMediator();
			}

			public ConfirmationMediator[] newArray(int size)
			{
				return new ConfirmationMediator[size];
			}
		};
	}

	/**
	 * Background task that refreshes the session after the password is saved. The activity field
	 * it uses is supplied by PleaseWaitTask through executeTask.
	 */
	public static class ProfileTask extends PleaseWaitTask
	{
		@Override
		protected final Object doInBackground(Object... params)
		{
			JPActivity activity = this.activity;
			JPServiceRegistry jpServiceRegistry = ChaseApplication.getServiceRegistry();
			Context context = ChaseApplication.getInstance().getApplicationContext();

			ProfileService profileService = null;
			ChaseApplication app = ChaseApplication.getInstance();

			// Services are created lazily in the shared registry. The profile service is only
			// built or reused when the login service is missing, and an existing login service is
			// kept as it is.
			if (jpServiceRegistry.loginService == null)
			{
				if (jpServiceRegistry.profileService == null)
				{
					jpServiceRegistry.profileService = new ProfileService(context, app);
				}
				profileService = jpServiceRegistry.profileService;
				jpServiceRegistry.loginService = new LoginService(context, app, profileService);

			}
			LoginService loginService = jpServiceRegistry.loginService;

			ChaseApplication chaseApplication = (ChaseApplication) activity.getApplication();
			// A missing session is replaced with an empty one, so updateSession may receive a null
			// authentication.
			if (chaseApplication.session == null)
			{
				chaseApplication.session = new Session();
			}
			return loginService.updateSession(chaseApplication.session.authentication, false);
		}

		@Override
		protected final void onTaskComplete(Object result)
		{
			AbstractProfileResponse response = (AbstractProfileResponse)result;

			EnrollmentActivity activity = (EnrollmentActivity)this.activity;

			// A null result ends the activity through an error dialog. A response with errors
			// shows the service errors and leaves the current page in place.
			if (response == null)
			{
				UiHelper.showErrorFinishActivityResDialog(activity,
						com.braletec.sig.android.fingerprint.R.string.error_unable_to_connect);
				return;
			}
			if (response.hasErrors())
			{
				UiHelper.showServiceErrorsDialog(activity, response.getErrors());
				return;
			}

			Intent agreementsActivity = new Intent(activity, ColsaAgreementsActivity.class);

			agreementsActivity.putExtra("enrollment", true);

			// is_paperless defaults to true when no basic info is stored.
			agreementsActivity.putExtra("is_paperless", activity.getBasicInfo() != null?activity.getBasicInfo().isPaperlessEligible():true);

			ChaseApplication application = (ChaseApplication) activity.getApplication();
			if (application.session == null)
			{
				application.session = new Session();
			}

			Agreement agreement;
			// A cached profile takes precedence over the session profile when supplying the
			// agreement.
			if (application.session.cachedProfile != null)
			{
				agreement = application.session.cachedProfile.getAgreement();
			}
			else
			{
				agreement = application.session.profile.getAgreement();
			}


			agreementsActivity.putExtra("agreement", agreement);

			// Request code 1 must match the check in onActivityResult.
			activity.startActivityForResult(agreementsActivity, 1);
		}


	}

	/**
	 * Serializable holder that lets the raw map go into the state bundle. Java serialization still
	 * needs each stored value to be Serializable.
	 */
	private static class EnrollmentDataWrapper<T> implements Serializable
	{
		T value;

		private EnrollmentDataWrapper()
		{
		}
	}

	/**
	 * Receives dialog events through the Otto bus. Only the root-malware warning's positive button
	 * finishes the screen, and other dialog ids and null ids are ignored.
	 */
	@Subscribe
	public void onPositiveButtonClick(AlertDialogPositiveEvent event)
	{
			String id = event.dialogId;

			if(id != null && id.contentEquals("dialogRootMalwareWarning"))
				finish();
	}
}
