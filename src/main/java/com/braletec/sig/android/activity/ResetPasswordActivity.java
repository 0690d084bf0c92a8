/*
 * Runs the unauthenticated flow for a forgotten user ID or password by swapping fragments in
 * R.id.settings_view. Each fragment gets a mediator that holds a weak reference back to this
 * activity and decides which screen comes next. The usual path is ForgetUserIdPasswordFragment,
 * then FoundUserIdFragment (after setUsers), IdentificationNotFoundFragment (after
 * onUserConfirmed), AuthenticateWithActivationCodeFragment, PasswordFragment, and finally the
 * password-changed dialog. The mediators share the activity's user, userList and currentTitle,
 * which are saved and restored across recreation. Before any of this, the flow can be refused with
 * a warning when the device is flagged and reset is blocked, and ProfileTask refreshes the session
 * and picks where to go after login.
 */
package com.braletec.sig.android.activity;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.braletec.sig.android.AppFlavor;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.task.SessionTimerTask;
import com.braletec.sig.android.domain.Agreement;
import com.braletec.sig.android.domain.IAccount;
import com.braletec.sig.android.domain.PrimaryContacts;
import com.braletec.sig.android.domain.Profile;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.domain.User;
import com.braletec.sig.android.fragment.AuthenticateWithActivationCodeFragment;
import com.braletec.sig.android.fragment.ForgetUserIdPasswordFragment;
import com.braletec.sig.android.fragment.FoundUserIdFragment;
import com.braletec.sig.android.fragment.IMediatorForgetUserId;
import com.braletec.sig.android.fragment.IMediatorFoundUser;
import com.braletec.sig.android.fragment.IMediatorIdentification;
import com.braletec.sig.android.fragment.IMediatorPassword;
import com.braletec.sig.android.fragment.IdentificationNotFoundFragment;
import com.braletec.sig.android.fragment.PasswordFragment;
import com.braletec.sig.android.fragment.dialogs.DialogUtil;
import com.braletec.sig.android.service.AbstractProfileResponse;
import com.braletec.sig.android.service.ComponentsBlocked;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.LoginService;
import com.braletec.sig.android.service.ProfileService;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.dialog.CoreDialogUtil;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.event.DialogCancelEvent;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.BundleUtil;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Activity that implements Forget UserId, Password, or Both flow. For unauthenticated user.
 */
@EnglishOnlySupported("speedbump")
public class ResetPasswordActivity extends JPActivity implements ILoginResultReceivedHandler {

	/**
	 * The account chosen on the found-user screen. Every mediator from the identification step
	 * onward dereferences it, so those screens must not run before it is set.
	 */
	private User user;
	/**
	 * Users returned by the lookup step and handed to FoundUserIdFragment. Kept here so it
	 * survives recreation under "user_list".
	 */
	private ArrayList<User> userList;
	/**
	 * Written by both setTitle overrides so that whatever title is showing can be saved under
	 * "current_title" and put back on restore.
	 */
	private String currentTitle;

	/**
	 * Starts the session timer and inflates the layout, then blocks a flagged device, starts the
	 * flow on a fresh launch, or restores fields on recreation. It ends by closing the activity
	 * when preferences say the user is authenticated but the session holds no authentication.
	 */
	@Override
	public final void onCreateScreen(final Bundle savedInstanceState) {
		getApplication();
		// A timer still running from an earlier session is kept; a thread can be started only once.
		if (!SessionTimerTask.getInstance().isAlive()) SessionTimerTask.getInstance().start();
		// Inflated before any fragment work, because every transaction in this class targets
		// R.id.settings_view.
		inflateContentWithToolbar(R.layout.settings_activity);

        ChaseApplication joApplication = (ChaseApplication) getApplication();
        // If we have blocked componenets from splash, get it.
        ComponentsBlocked blockedComponents = joApplication.splashResponse != null ? joApplication.splashResponse.getComponentsBlocked() : null;

        // Stays false when no InAuth score is present, so the block below then never applies.
        boolean isDeviceNeverBeenSeen = false;
        // True only when splash data exists and reports reset password as not allowed. With no
        // splash response, reset is never blocked.
        boolean isComponentsBlocked = blockedComponents != null && !blockedComponents.isMobileResetPasswordRJMAllow();
        // If the device is flagged by its threshold or risk level AND reset password is blocked, block the reset password page
        if(((ChaseApplication)getApplication()).inAuthScore!=null)
        	isDeviceNeverBeenSeen = (((ChaseApplication) getApplication()).inAuthScore.threshold==1 || ((ChaseApplication) getApplication()).inAuthScore.riskLevel==1) ? true : false;
        
        // Both conditions are needed. For example, threshold 1 with splash data allowing reset, or
        // a blocked reset with threshold 0 and riskLevel 0, both fall through to the normal flow.
        if(isDeviceNeverBeenSeen && isComponentsBlocked)
        {
        	// The warning is created only on first creation, so a recreation of the activity does
        	// not show it a second time.
        	if (savedInstanceState == null)
        	ChaseDialogFragment.show(CoreDialogUtil.createRootMalwareWarning(this), this);
        	// Returning here skips the fragment setup and the stale-session check.
        	// onPositiveButtonClick finishes the activity for the "dialogRootMalwareWarning" tag.
        	return;
        }
        else if (savedInstanceState == null) {
			// Goes through the setTitle(int) override, so currentTitle is recorded too.
			setTitle(R.string.forget_user_id_or_password);
			ForgetUserIdPasswordFragment fragment = new ForgetUserIdPasswordFragment();
			// Starts the mediator chain. Each later mediator is created by the previous one when
			// its screen is replaced.
			fragment.mediator = new MediatorForgetUserId(this);
			// add is used because the container is empty on a fresh start. Every later step uses
			// replace on the same container.
			getSupportFragmentManager().beginTransaction().add(R.id.settings_view, fragment).commit();
		}
        // Restore State
		else {
			// Missing keys fall back to the defaults passed here (null, null and an empty title).
			// onSaveInstanceState only writes user and user_list when they are set.
			user = (User) BundleUtil.getValueOrDefault(savedInstanceState,"user",null);
			userList  = (ArrayList<User>) BundleUtil.getValueOrDefault(savedInstanceState,"user_list",null);
			currentTitle = (String) BundleUtil.getValueOrDefault(savedInstanceState,"current_title","");
			// Reapplies the saved title, which also refills currentTitle through the override.
			this.setTitle(currentTitle);
		}
		
		// If marked as authenticated but the session has no authentication, close this activity
		SharedPreferences prefs = ((ChaseApplication) getApplication()).getSharedPreferences("application.preferences",Context.MODE_PRIVATE);
		boolean hasStaleSession = false;
		if(prefs.getBoolean("is_authenticated", false)) {
			// A missing session is replaced with a new Session first, so the check below reads its
			// authentication instead of dereferencing null.
			ChaseApplication app = (ChaseApplication) this.getApplication();
			if(app.session == null)
				app.session = new Session();
			Session session = app.session;
			if(session == null || session.authentication == null)
				hasStaleSession = true;
		}
		// Finishing here happens after the fragment has already been added or restored, so the
		// flow closes before the user can act on it.
		if(hasStaleSession)
			finish();
	}

	@Override
	public void setTitle(CharSequence title) {
		// Recorded before delegating, so onSaveInstanceState always sees the title currently
		// shown.
		this.currentTitle = title.toString();
		super.setTitle(title);
	}

	@Override
	public void setTitle(int res) {
		// The resource is resolved to text here, so the saved title is a string rather than a
		// resource id.
		this.currentTitle = getResources().getString(res);
		super.setTitle(res);
	}
	
	@Override
	public void onBackPressed() {
		// Closes the whole flow instead of stepping back through earlier screens. Every fragment
		// change here uses replace with no back stack entry. The same finish-then-clear-speedbump
		// pattern appears in each mediator callback that ends the flow.
		finish();
		if (speedbumpShown) {
			JPActivity.speedbumpActive = false;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Calling super first keeps the fragment manager's state, which restores the current
		// fragment on recreation.
		super.onSaveInstanceState(savedInstanceState);
		if(user != null) 
		   savedInstanceState.putSerializable("user", user);
		if(userList != null)
		   savedInstanceState.putSerializable("user_list", userList);

		// The title is written even when null, while user and user_list are written only when set.
		savedInstanceState.putSerializable("current_title", currentTitle);
	}

    @Override
    public final void onLoginResultReceived() {
        new AppFlavor();
		// The landing screen class comes from AppFlavor, and the new activity starts without
		// finishing this one.
		Class<?> activity = AppFlavor.getLandingActivityClass();
        startActivity(new Intent(this, activity));
    }

	/**
	 * Otto bus handler for positive dialog buttons, routed by tag. "dialogUpdateUserRecord" opens
	 * ColsaAgreementsActivity with the user's agreement, and "dialogRootMalwareWarning" closes
	 * this flow.
	 */
	@Subscribe
	public void onPositiveButtonClick(final AlertDialogPositiveEvent event) {
		final String tag = event.tag;
		if (tag.contentEquals("dialogUpdateUserRecord")) {
			Intent intent = new Intent(this, ColsaAgreementsActivity.class);
			ChaseApplication application = (ChaseApplication) getApplication();
		    // Ensures a session exists before its profile fields are read below.
		    if(application.session == null)
		    	application.session = new Session();
	    	Agreement agreement = null;
	    	// The cached profile's agreement takes precedence, and the live profile is used only
	    	// when no cached profile exists.
	    	if(application.session.cachedProfile != null)
	    	{
			    ChaseApplication app = (ChaseApplication) getApplication();
			    if(app.session == null)
			    	app.session = new Session();
	    		agreement = app.session.cachedProfile.getAgreement();
	    	}
	    	else
	    	{
			    ChaseApplication app = (ChaseApplication) getApplication();
			    if(app.session == null)
			    	app.session = new Session();
	    		agreement = app.session.profile.getAgreement();	    			
	    	}
	    	// The agreement goes out under the "agreement" extra, even when the chosen profile
	    	// returned null.
	    	intent.putExtra("agreement", agreement);
			startActivity(intent);
		} else if (tag.contentEquals("dialogRootMalwareWarning")) {
			this.finish();			
		}
	}
	
	@Subscribe
	public void onCancelDialog(final DialogCancelEvent dialogCancelEvent){
		// Dismissing the record-update dialog without accepting logs the user out instead of
		// leaving them half signed in.
		if(dialogCancelEvent.tag.contentEquals("dialogUpdateUserRecord"))
			logout(false);
	}
	
	/**
	 * Mediator for the first screen. setUsers moves on to the found-user list, and onContinue ends
	 * the flow. Parceling writes nothing, so an instance rebuilt by CREATOR has no activity until
	 * setActivity is called.
	 */
	private static class MediatorForgetUserId implements IMediatorForgetUserId {
		/**
		 * Held weakly so that a fragment keeping this mediator does not keep a destroyed activity
		 * reachable.
		 */
		private WeakReference<Activity> activityRef;

		@Override
		public void setActivity(Activity activity) {
			this.activityRef = new WeakReference(activity);
		}

		MediatorForgetUserId(ResetPasswordActivity activity) {
			this.activityRef = new WeakReference(activity);
		}

		private MediatorForgetUserId() {}

		/**
		 * Stores the found users on the activity and passes the same list to FoundUserIdFragment
		 * as "credentials_data". It then replaces the current screen and retitles it
		 * forget_user_id.
		 */
		@Override
		public void setUsers(ArrayList<User> userList) {
			Activity activity = this.activityRef != null ? (ResetPasswordActivity) this.activityRef.get() : null;
			((ResetPasswordActivity)activity).userList = userList;
			activity.setTitle(R.string.forget_user_id);
			FoundUserIdFragment fragment = new FoundUserIdFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("credentials_data", userList);
			fragment.setArguments(bundle);
			// Wires the next step, where the user picks one of the listed accounts.
			fragment.mediator = new MediatorFoundUser((ResetPasswordActivity)activity);
			FragmentManager fragmentManager = ((ResetPasswordActivity) activity).getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.settings_view, fragment);
			fragmentTransaction.commit();
		}

		@Override
		public void onContinue() {
			Activity activity = this.activityRef != null ? (ResetPasswordActivity) this.activityRef.get() : null;
			activity.finish();
			if (((ResetPasswordActivity)activity).speedbumpShown) {
				JPActivity.speedbumpActive = false;
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Nothing is written, and createFromParcel returns a mediator without an activity
		 * reference, which setActivity must restore.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {}

		public static final Parcelable.Creator<MediatorForgetUserId> CREATOR = new Parcelable.Creator()
		{
			public MediatorForgetUserId createFromParcel(Parcel parcel) {
				return new MediatorForgetUserId();
			}

			public MediatorForgetUserId[] newArray(int size)
			{
				return new MediatorForgetUserId[size];
			}
		};
	}

	/**
	 * Mediator for the found-user list. onUserConfirmed advances to identification, while both
	 * onContinue and onCancel close the flow.
	 */
	private static class MediatorFoundUser implements IMediatorFoundUser {
		private WeakReference<Activity> activityRef;

		@Override
		public void setActivity(Activity activity) {
			this.activityRef = new WeakReference(activity);
		}

		MediatorFoundUser(ResetPasswordActivity activity) {
			this.activityRef = new WeakReference(activity);
		}

		/**
		 * Used only by CREATOR, leaving activityRef null until setActivity is called.
		 */
		private MediatorFoundUser() {}

		@Override
		public void onContinue() {
			Activity activity = this.activityRef != null ? (ResetPasswordActivity) this.activityRef.get() : null;
			activity.finish();
			if (((ResetPasswordActivity)activity).speedbumpShown) {
				JPActivity.speedbumpActive = false;
			}
		}

		/**
		 * Stores the chosen user on the activity. Later steps read it through getUser, requiresTokenCode,
		 * isHardTokenUser and getContacts, so it must be set before those screens run.
		 */
		@Override
		public void onUserConfirmed(User user) {
			Activity activity = this.activityRef != null ? (ResetPasswordActivity) this.activityRef.get() : null;
			((ResetPasswordActivity)activity).user = user;

			activity.setTitle(R.string.au_final_label);
			IdentificationNotFoundFragment fragment = new IdentificationNotFoundFragment();
			
			// Hands the identification screen a mediator bound to the same activity, which reads
			// the user stored just above.
			fragment.mediator = new MediatorIdentification((ResetPasswordActivity)activity);
			FragmentManager fragmentManager = ((ResetPasswordActivity) activity).getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.settings_view, fragment);
			fragmentTransaction.commit();
		}

		@Override
		public void onCancel() {
			Activity activity = this.activityRef != null ? (ResetPasswordActivity) this.activityRef.get() : null;
			activity.finish();
			if (((ResetPasswordActivity)activity).speedbumpShown) {
				JPActivity.speedbumpActive = false;
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {}

		public static final Parcelable.Creator<MediatorFoundUser> CREATOR = new Parcelable.Creator()
		{
			public MediatorFoundUser createFromParcel(Parcel parcel) {
				return new MediatorFoundUser();
			}

			public MediatorFoundUser[] newArray(int size)
			{
				return new MediatorFoundUser[size];
			}
		};
	}

	/**
	 * Mediator for the identification step. Both onCancel and reset move on to
	 * AuthenticateWithActivationCodeFragment, while onNext closes the flow. requiresTokenCode depends on
	 * the chosen user, but isHardTokenUser returns true for every user.
	 */
	private static class MediatorIdentification implements IMediatorIdentification {
		private WeakReference<Activity> activityRef;

		@Override
		public void setActivity(Activity activity) {
			this.activityRef = new WeakReference(activity);
		}

		MediatorIdentification(ResetPasswordActivity activity) {
			this.activityRef = new WeakReference(activity);
		}

		@Override
		public boolean requiresTokenCode() {
			Activity activity = this.activityRef != null ? (ResetPasswordActivity) this.activityRef.get() : null;
			// Depends on user having been stored by onUserConfirmed.
			return ((ResetPasswordActivity)activity).user.isHardTokenUser();
		}

		@Override
		public void onCancel() {
			Activity activity = this.activityRef != null ? (ResetPasswordActivity) this.activityRef.get() : null;
			activity.setTitle(R.string.au_final_label);
			AuthenticateWithActivationCodeFragment fragment = new AuthenticateWithActivationCodeFragment();
			// The next screen gets FoundIdentificationMediator, whose onCancel is the only way
			// forward to the password screen.
			fragment.mediator = new ResetPasswordActivity.FoundIdentificationMediator((ResetPasswordActivity)activity);
			FragmentManager fragmentManager = ((ResetPasswordActivity) activity).getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.settings_view, fragment);
			fragmentTransaction.commit();
		}

		@Override
		public void reset() {
			Activity activity = this.activityRef != null ? (ResetPasswordActivity) this.activityRef.get() : null;
			activity.setTitle(R.string.au_final_label);
			AuthenticateWithActivationCodeFragment fragment = new AuthenticateWithActivationCodeFragment();
			fragment.mediator = new ResetPasswordActivity.FoundIdentificationMediator((ResetPasswordActivity)activity);
			FragmentManager fragmentManager = ((ResetPasswordActivity) activity).getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.settings_view, fragment);
			fragmentTransaction.commit();
		}

		@Override
		public void onNext() {
			Activity activity = this.activityRef != null ? (ResetPasswordActivity) this.activityRef.get() : null;
			// Unlike onCancel and reset, this closes the activity instead of advancing.
			activity.finish();
			if (((ResetPasswordActivity)activity).speedbumpShown) {
				JPActivity.speedbumpActive = false;
			}
		}
		
		@Override
		public boolean isHardTokenUser(){
			return true;
		}
		
		@Override
		public User getUser(){
			Activity activity = this.activityRef != null ? (ResetPasswordActivity) this.activityRef.get() : null;

			return ((ResetPasswordActivity)activity).user;
		}

		/**
		 * No-arg constructor used by CREATOR, leaving activityRef null until setActivity is
		 * called.
		 */
		protected MediatorIdentification() {
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {}

		public static final Parcelable.Creator<MediatorIdentification> CREATOR = new Parcelable.Creator()
		{
			public MediatorIdentification createFromParcel(Parcel parcel) {
				return new ResetPasswordActivity.MediatorIdentification();
			}

			public MediatorIdentification[] newArray(int size)
			{
				return new MediatorIdentification[size];
			}
		};
	}

	/**
	 * Mediator for AuthenticateWithActivationCodeFragment. Only onCancel advances, replacing the
	 * screen with PasswordFragment, while reset and onNext do nothing. Its user-dependent methods
	 * read the activity's user like the previous step.
	 */
	private static class FoundIdentificationMediator implements IMediatorIdentification {
		private WeakReference<Activity> activityRef;

		@Override
		public void setActivity(Activity activity) {
			this.activityRef = new WeakReference(activity);
		}

		FoundIdentificationMediator(ResetPasswordActivity activity) {
			this.activityRef = new WeakReference(activity);
		}

		private FoundIdentificationMediator() {}

		@Override
		public boolean requiresTokenCode() {
			Activity activity = this.activityRef != null ? (ResetPasswordActivity) this.activityRef.get() : null;
			return ((ResetPasswordActivity)activity).user.isHardTokenUser();
		}

		@Override
		public void onCancel() {
			Activity activity = this.activityRef != null ? (ResetPasswordActivity) this.activityRef.get() : null;

			// Retitles for the password step before the new fragment is shown.
			activity.setTitle(R.string.fp_final_label);
			PasswordFragment fragment = new PasswordFragment();
			// Last mediator in the chain, bound to the same activity so it can reach the chosen
			// user.
			fragment.mediator = new ResetPasswordActivity.PasswordMediator((ResetPasswordActivity)activity);
			FragmentManager fragmentManager = ((ResetPasswordActivity) activity).getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.settings_view, fragment);
			fragmentTransaction.commit();
		}

		@Override
		public void reset() {}

		@Override
		public void onNext() {}
		
		@Override
		public boolean isHardTokenUser(){
			return true;
		}

		@Override
		public User getUser(){
			Activity activity = this.activityRef != null ? (ResetPasswordActivity) this.activityRef.get() : null;
			return ((ResetPasswordActivity)activity).user;
		}

		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {}

		public static final Parcelable.Creator<FoundIdentificationMediator> CREATOR = new Parcelable.Creator()
		{
			public FoundIdentificationMediator createFromParcel(Parcel parcel) {
				return new FoundIdentificationMediator();
			}

			public FoundIdentificationMediator[] newArray(int size)
			{
				return new FoundIdentificationMediator[size];
			}
		};
	}

	/**
	 * Mediator for the final password step. Its onPasswordSaved ends the flow with the
	 * "dialogPasswordChanged" dialog, and onNext closes the activity.
	 */
	private static class PasswordMediator implements IMediatorPassword {
		private WeakReference<Activity> activityRef;

		@Override
		public void setActivity(Activity activity) {
			this.activityRef = new WeakReference(activity);
		}

		PasswordMediator(ResetPasswordActivity activity) {
			this.activityRef = new WeakReference(activity);
		}

		private PasswordMediator() {}

		@Override
		public boolean isHardTokenUser() {
			Activity activity = this.activityRef != null ? (ResetPasswordActivity) this.activityRef.get() : null;
			// Reads the chosen user's own flag, unlike the identification mediators'
			// isHardTokenUser.
			return ((ResetPasswordActivity)activity).user.isHardTokenUser();
		}
		
		@Override
		public boolean isEnabled(){
			// Constant answers to the password screen: isEnabled and isLocked are always false,
			// and isSubmitted is always true.
			return false;
		}

		@Override
		public String getPasswordHint() {
			Activity activity = this.activityRef != null ? (ResetPasswordActivity) this.activityRef.get() : null;
			return activity.getString(R.string.new_password_label);
		}

		@Override
		public String getConfirmPasswordHint() {
			Activity activity = this.activityRef != null ? (ResetPasswordActivity) this.activityRef.get() : null;
			return activity.getString(R.string.confirm_new_password_label);
		}

		@Override
		public PrimaryContacts getContacts() {
			// Builds a new contacts object carrying only the chosen user's ID. No other contact
			// fields are set.
			PrimaryContacts primarycontacts = new PrimaryContacts();
			Activity activity = this.activityRef != null ? (ResetPasswordActivity) this.activityRef.get() : null;
			primarycontacts.setUserId(((ResetPasswordActivity)activity).user.getUserId());
			return primarycontacts;
		}

		@Override
		public void setPrimaryContacts(PrimaryContacts contacts) {
			
		}

		@Override
		public boolean isLocked() {
			return false;
		}

		@Override
		public void onPasswordSaved() {
			Activity activity = this.activityRef != null ? (ResetPasswordActivity) this.activityRef.get() : null;
            // getCurrentFocus returns null when no view has focus, and then there is no keyboard
            // to hide.
            View view = activity.getCurrentFocus();
            if(view != null)
    		{
    			InputMethodManager inputmethodmanager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    			inputmethodmanager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    		}

            ((ResetPasswordActivity) activity).showDialogFragment("dialogPasswordChanged", null);
		}

		@Override
		public String getInstructionText() {
			Activity activity = this.activityRef != null ? (ResetPasswordActivity) this.activityRef.get() : null;
			return activity.getString((R.string.ac_label));
		}
		@Override
		public String getHint() {
			Activity activity = this.activityRef != null ? (ResetPasswordActivity) this.activityRef.get() : null;
			return activity.getString((R.string.hint_label));
		}
		@Override
		public String getContinueButtonText() {
			Activity activity = this.activityRef != null ? (ResetPasswordActivity) this.activityRef.get() : null;
			return activity.getString((R.string.password_policy));
		}

		@Override
		public boolean isSubmitted() {
			return true;
		}
		@Override
		public void onNext() {
			// Closes the reset activity and clears speedbumpActive when this activity had raised
			// it.
			Activity activity = this.activityRef != null ? (ResetPasswordActivity) this.activityRef.get() : null;
			activity.finish();
			if (((ResetPasswordActivity)activity).speedbumpShown) {
				JPActivity.speedbumpActive = false;
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {}

		public static final Parcelable.Creator<PasswordMediator> CREATOR = new Parcelable.Creator()
		{
			public PasswordMediator createFromParcel(Parcel parcel) {
				return new PasswordMediator();
			}

			public PasswordMediator[] newArray(int size)
			{
				return new PasswordMediator[size];
			}
		};
	}
		
	/**
	 * Background task that refreshes the session's login state and then picks the next screen from
	 * the returned profile. runInBackground creates the login and profile services on the shared
	 * registry only when missing. onTaskComplete handles a missing response, service errors, and
	 * then four routing cases in order.
	 */
	public static class ProfileTask extends PleaseWaitTask
	{
		@Override
		protected final Object runInBackground(Object ... params) {
			activity.getApplication();
			JPServiceRegistry jpservice = ChaseApplication.getServiceRegistry();
			Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
			ChaseApplication chaseApplication = ChaseApplication.getInstance();
			// Services are created lazily and then reused. ProfileService is built first because
			// LoginService takes it as a constructor argument.
			if(jpservice.loginService == null){
				if(jpservice.profileService == null)
					jpservice.profileService = new ProfileService(applicationContext, chaseApplication);
				ProfileService profileservice = jpservice.profileService;
				jpservice.loginService = new LoginService(applicationContext, chaseApplication, profileservice);
			}
			LoginService loginservice = jpservice.loginService;
			
			ChaseApplication application = (ChaseApplication) activity.getApplication();
		    // Ensures a session exists so its authentication can be passed, even if that
		    // authentication is null.
		    if(application.session == null)
		    	application.session = new Session();
			return loginservice.updateSession(application.session.authentication, true);
		}

		@Override
		protected final void onTaskComplete(Object result) {
			AbstractProfileResponse profileResponse = (AbstractProfileResponse)result;
			// A null result means no response came back. This dialog reports a connection error
			// and finishes the activity.
			if (profileResponse == null) {
				UiHelper.showErrorFinishActivityResDialog(activity, com.braletec.sig.android.fingerprint.R.string.error_unable_to_connect);
				return;
			}
			if (profileResponse.hasErrors()) {
				UiHelper.showServiceErrorsDialog(activity, profileResponse.getErrors());
				return;
			}
			Profile profile = (Profile) profileResponse.getProfile();
			// A missing profile yields an empty list, which later routes to HomeActivity with
			// "noWebEnabledAccounts".
			ArrayList<IAccount> accounts = profile != null ? profile.getAccounts(true, true) : new ArrayList<IAccount>();

			// Starts true so an empty list also counts. The loop stops at the first non-rewards
			// account; for example, [rewards, checking] gives false.
			boolean hasRewardsAccountsOnly = true;
			for(IAccount account : accounts){
				if(!account.isRewardsType()){
					hasRewardsAccountsOnly = false;
					break;
				}
			}

			// Branch order matters. A pending agreement wins first, then the mobile-deposit
			// upgrade prompt while "show_jpm_upgrade_prompt" is still true (the default), then no
			// accounts or rewards only, and otherwise the flavor's landing screen.
			if(profile != null && profile.agreement != null) {
				// If profile has an agreement element, show the user record update dialog.
				ChaseDialogFragment.show(DialogUtil.userRecordUpdateDialog(profile.agreement.getInfoText()), activity);
			} else if(profile != null && profile.isMobileDepositEnabled() &&
						 ((ChaseApplication)((ResetPasswordActivity)activity).getApplication()).getSharedPreferences("application.preferences",Context.MODE_PRIVATE).getBoolean("show_jpm_upgrade_prompt", true)) {
				JPDialogFragment dialog = JPDialogFragment.newInstanceWithId("dialogForJPMBranded", null);
				// Shown with the framework fragment manager rather than the support one used for
				// this activity's screens.
				dialog.show(((ResetPasswordActivity)activity).getFragmentManager(), "dialogForJPMBranded");
			}else  if(accounts.size() == 0 || hasRewardsAccountsOnly){
					Intent intent = new Intent(activity,HomeActivity.class);
					// CLEAR_TOP reuses an existing HomeActivity in the task and removes the
					// activities above it.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("noWebEnabledAccounts", true);
					((ResetPasswordActivity)activity).startActivity(intent);
			}else{
					JPActivity.getFlavor();
		            Class<?> activityClass = AppFlavor.getLandingActivityClass();
		            Intent intent = new Intent(activity,activityClass);
		            // NEW_TASK with CLEAR_TASK empties the task, so the landing screen becomes its
		            // root and back cannot return to this flow.
		            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	                ((ResetPasswordActivity)activity).startActivity(intent);
			}
		}
	}
}
