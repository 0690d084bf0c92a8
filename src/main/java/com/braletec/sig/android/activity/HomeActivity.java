/*
 * Runs the login screen: it sets up the intro logo animation, the login form, the account preview
 * slider and a location-based header image, then sends logins through background tasks.
 * onCreateScreen either restores saved state or resets any session, and it prepares an animation
 * that starts after 5 seconds or sooner from onPostResume or RetrieveAppImageryTask. When that
 * animation ends, AppInitializationTask checks for forced updates, blocks rooted devices and
 * requests permissions. The login button runs LoginTask, which passes its result to
 * onLoginResultReceived, where the authentication status picks the next screen, dialog or task. A
 * right swipe or a fingerprint goes through LoginWithAuthRefreshTokenTask and
 * AccountPreviewProfileTask to showAccountPreview. The nested static tasks reach this activity
 * through their activity field and share its fields directly.
 */
package com.braletec.sig.android.activity;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braletec.mob.dmf.cax.handle.DmfCrashAnalytics;
import com.braletec.mob.dmf.cax.util.DmfCaxException;
import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.AppFlavor;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.CustomerTransactionManager;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.task.CancelablePleaseWaitTask;
import com.braletec.sig.android.activity.task.SessionTimerTask;
import com.braletec.sig.android.dialog.LoginDialogUtil;
import com.braletec.sig.android.domain.Authentication;
import com.braletec.sig.android.domain.IAccount;
import com.braletec.sig.android.domain.ICustomer;
import com.braletec.sig.android.domain.IProfile;
import com.braletec.sig.android.domain.InAuthScore;
import com.braletec.sig.android.domain.MobileInitData;
import com.braletec.sig.android.domain.MobileInitEvent;
import com.braletec.sig.android.domain.OneTimePasswordContact;
import com.braletec.sig.android.domain.PrimaryContacts;
import com.braletec.sig.android.domain.PrimaryContactsResponse;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.fingerprint.fragment.FingerPrintDialogFragment;
import com.braletec.sig.android.fingerprint.preferences.FingerPrintHelper;
import com.braletec.sig.android.fingerprint.util.FingerprintUtil;
import com.braletec.sig.android.fragment.dialogs.DialogUtil;
import com.braletec.sig.android.fragment.dialogs.JPActivityDialogUtil;
import com.braletec.sig.android.service.AccountPreviewProfileResponse;
import com.braletec.sig.android.service.AccountPreviewService;
import com.braletec.sig.android.service.CurrentLocationFinder;
import com.braletec.sig.android.service.CustomerStatusResponse;
import com.braletec.sig.android.service.CustomerStatusService;
import com.braletec.sig.android.service.EnrollmentUpdateContactsService;
import com.braletec.sig.android.service.ForcedUpdateService;
import com.braletec.sig.android.service.GenericResponse;
import com.braletec.sig.android.service.GeoImageryResponse;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPResponse;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.LoginService;
import com.braletec.sig.android.service.OneTimePasswordContactsResponse;
import com.braletec.sig.android.service.OneTimePasswordService;
import com.braletec.sig.android.service.ProfileService;
import com.braletec.sig.android.service.SplashResponse;
import com.braletec.sig.android.service.SplashService;
import com.braletec.sig.android.service.content.ContentService;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.dialog.ChaseDialogBuilder;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.dialog.CoreDialogUtil;
import com.braletec.sig.android.uicore.event.AlertDialogNegativeEvent;
import com.braletec.sig.android.uicore.event.AlertDialogNeutralEvent;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.event.DialogCancelEvent;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.DownloadFileUtil;
import com.braletec.sig.android.uicore.util.FileReferenceMap;
import com.braletec.sig.android.uicore.util.PermissionsUtil;
import com.braletec.sig.android.uicore.util.SecureCrypto;
import com.braletec.sig.android.uicore.util.SecureStorage;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.uicore.util.preferences.PreferencesHelper;
import com.braletec.sig.android.util.preferences.AccountPreviewHelper;
import com.braletec.sig.android.uicore.util.preferences.UserPreferenceHelper;
import com.braletec.sig.android.util.ChaseException;
import com.braletec.sig.android.util.ImageBlurUtil;
import com.braletec.sig.android.util.Json;
import com.braletec.sig.android.util.MobileInitUtil;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.util.WhiteListUtil;
import com.braletec.sig.android.view.HomeActivityLinksSetup;
import com.braletec.sig.android.view.HomeEditText;
import com.braletec.sig.android.view.Shimmer;
import com.braletec.sig.android.view.ShimmerTextView;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import renverex.util.CertificateChecker;
import renverex.util.TamperDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@ScreenDetail(values = {"home", "login/enter"})
public class HomeActivity extends JPActivity implements
		View.OnClickListener,
		GestureDetector.OnGestureListener, ILoginResultReceivedHandler,
		FingerPrintDialogFragment.AuthCallback {
	// Request codes checked in onRequestPermissionsResult; AppInitializationTask asks for location
	// first and asks for storage only in a run where it does not ask for location.
	private static final int REQUEST_FINE_LOCATION = 102;
	private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 101;
	// Bundle key under which introPending is saved; on restore it defaults to true, so a missing
	// value keeps initialization waiting for the intro animation.
	private static final String IS_FORCE_UPGRADE_EXECUTED_AFTER_ANIMATION_BUNDLE_KEY = "IS_FORCE_UPGRADE_EXECUTED_AFTER_ANIMATION_BUNDLE_KEY";
	// Folder name under the files directory for downloaded background images and the key of
	// backgroundImageMap; RetrieveAppImageryTask also writes "/backgrounds" literally, so both
	// must stay equal.
	private static final String BACKGROUND_IMAGE_PATH = "backgrounds";
	// Extra set to true on the landing activity intent after a successful password login.
	private static final String SHOW_INTERCEPT = "triggerIntercept";
	// Channel name used to pick active mobile init events for the ad box and to ask whether the
	// root check applies.
	private static final String MOD_EVENT = "MOD";

	private int defaultBottomOffset = 143;
	// While true, startAppInitializationIfEulaAccepted does nothing; LoginTask sets it before
	// routing a login result, and a successful status resets it to false.
	private boolean appUpdateDialogShown = false;
	// Original bottom margin of the login box on keyboard-less portrait screens; 0 means it has
	// not been captured yet, and it is saved so recreation restores the same layout.
	private int logInBoxBottomMargin = 0;
	// True until the intro logo animation ends; while set, onResume does not start app
	// initialization, because the animation end starts it.
	private boolean introPending = false;
	private boolean oobeLaunched = false;
	// Set when the intro logo animation ends; showMobileInitEvents only shows the ad box after
	// that.
	private boolean hasEnded;

	// Static, so a recreated activity that finds it non-null does not schedule a second delayed
	// intro animation; onDestroy clears it.
	private static Handler splashHandler;

	private String pushNotificationAction = null;
	// Copy of the restored accountPreviewOpen; when true, showAccountPreview skips the staggered
	// card animation.
	boolean accountPreviewWasOpen = false;
	AccountPreviewCardAdapter accountPreviewAdapter;

	// Set by the keyboard action just before it clicks the login button, so the login-box click
	// listener added in onResume skips moving the box for that one click.
	private boolean loginClicked;
	// Language saved at the last onSaveInstanceState; loadAccountPreview compares it with the
	// current language and closes the preview when they differ.
	private String deviceLocale;
	// Stored by onDown so onFling still has a start point when the detector passes a null start
	// event.
	private MotionEvent lastDownEvent = null;
	private SecureStorage secureStorage;
	// Added to the login box in onResume and removed in onPause, so resuming many times does not
	// pile up listeners.
	private ViewTreeObserver.OnGlobalLayoutListener loginBoxLayoutListener;

	private static final String CHECK_LOCATION_PERMISSION_BUNDLE_KEY = "check_location_permission";
	// Cleared after the permission dialog answers so AppInitializationTask does not ask again;
	// saved across recreation together with checkStoragePermission.
	private boolean checkLocationPermission = true;
	private static final String CHECK_STORAGE_PERMISSION_BUNDLE_KEY = "check_storage_permission";
	private boolean checkStoragePermission = true;
	private static final String PROFILE_ID_KEY = "profileId";

	// Returns null when the package cannot be found; onCreateScreen then treats the build as not
	// debuggable.
	private static ApplicationInfo findApplicationInfo(ChaseApplication application) {
		try {
			return application.getPackageManager().getApplicationInfo(application.getPackageName(), 2);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	// The light theme is used in portrait only.
	@Override
	protected final boolean isLightThemeEnabled() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	@Override
	public final void onAuthenticated(Cipher cipher) {
		BehaviorAnalyticsAspect.getInstance();
		BehaviorAnalyticsAspect.trackFingerprintAuth();
		try {
			// The cipher comes from the fingerprint prompt. A token that fails to decrypt starts
			// no login and shows an error.
			String decryptedToken = SecureCrypto.decrypt(cipher, PreferencesHelper.getFingerPrintTokenId());
			startLoginWithRefreshToken(decryptedToken, true, true);
		} catch (final Exception exception) {
			UiHelper.showErrorDialog(this, com.braletec.sig.android.fingerprint.R.string.token_encrypt_decrypt_failed);
		}
	}

	@Override
	public final void onCancel() {

	}

	@Override
	public final void onCreateScreen(Bundle savedInstanceState) {
		ChaseApplication application = (ChaseApplication) getApplication();
		ApplicationInfo applicationInfo = findApplicationInfo(application);
		// debuggable becomes 1 when bit value 2 is set in the application flags; the APK and
		// certificate checks run only when it is 0.
		int debuggable = 0;
		if (applicationInfo != null) {
			applicationInfo.flags &= 2;
			debuggable = applicationInfo.flags != 0 ? 1 : 0;
		}
		if (debuggable == 0) {
			getApplication();
			if (!ChaseApplication.isAmazonBuild()) {
				// Close the app when the APK was tampered with or signed with another certificate
				if (TamperDetector.checkApk(this) != 0) {
					this.finish();
				}
				if (CertificateChecker.checkCertificate(this) != 0) {
					this.finish();
				}
			}
		}
		new AppFlavor();
		// Maps image URLs to local file names under "backgrounds" and persists the map in
		// application.preferences; getBackgroundImagePath and RetrieveAppImageryTask both read it.
		backgroundImageMap = new FileReferenceMap(ChaseApplication.getInstance().getSharedPreferences("application.preferences", MODE_PRIVATE), BACKGROUND_IMAGE_PATH);
		lastKnownLocation = savedInstanceState != null ? (Location) savedInstanceState.getParcelable("last_known_location") : null;

		// Read by onBackPressed: back is honoured only when this is the task root or this extra
		// was true.
		hasStack = getIntent().getBooleanExtra("hasStack", false);

		getApplication();
		// Starts true for a fresh screen; the restore branch below may replace it with the saved
		// value.
		introPending = true;

		SharedPreferences.Editor editor = application.getSharedPreferences("application.preferences", MODE_PRIVATE).edit();
		// Each creation of the login screen marks the app as not authenticated.
		editor.putBoolean("is_authenticated", false);
		editor.apply();

		if (applicationInfo != null) {
			applicationInfo.flags &= 2;
			debuggable = applicationInfo.flags != 0 ? 1 : 0;
		}
		// The debuggable check runs again here, and a set flag closes the activity.
		if (debuggable != 0) {
			finish();
		}
		// Camera autofocus support is checked only once and stored, so later launches skip the
		// package manager query.
		if (!((ChaseApplication) getApplication()).getSharedPreferences(
				"application.preferences", Context.MODE_PRIVATE).contains("can_auto_focus")) {
			ChaseApplication application1 = (ChaseApplication) getApplication();
			boolean hasAutofocus = application1.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA_AUTOFOCUS);
			SharedPreferences.Editor editor1 = application1.getSharedPreferences(
					"application.preferences",
					Context.MODE_PRIVATE).edit();
			editor1.putBoolean("can_auto_focus", hasAutofocus);
			editor1.commit();
		}
		// A restore brings back the animation, preview, token and permission state; a fresh start
		// instead drops the session, cookies and transaction and resets the session timer, so a
		// new login starts from nothing.
		if (savedInstanceState != null) {
			oobeLaunched = savedInstanceState.getBoolean("oobeLaunched", false);
			hasAnimated = savedInstanceState.getBoolean("has_animated", false);
			hasEnded = savedInstanceState.getBoolean("has_ended", false);
			appUpdateDialogShown = savedInstanceState.getBoolean(
					"app_update_dialog_shown", false);
			accountPreviewOpen = savedInstanceState.getBoolean(
					"account_preview_open", false);
			accountPreviewWasOpen = accountPreviewOpen;
			accountPreviewResponse = (AccountPreviewProfileResponse) savedInstanceState
					.getSerializable("accountPreviewProfileResponse");
			logInBoxBottomMargin = savedInstanceState.getInt(
					"logInBoxBottomMargin", 0);
			deviceLocale = savedInstanceState.getString("device_locale");
			showSecondToken = savedInstanceState
					.getBoolean("show_second_token");
			introPending = savedInstanceState.getBoolean(
					IS_FORCE_UPGRADE_EXECUTED_AFTER_ANIMATION_BUNDLE_KEY,
					true);
			checkLocationPermission = savedInstanceState.getBoolean(CHECK_LOCATION_PERMISSION_BUNDLE_KEY);
			checkStoragePermission = savedInstanceState.getBoolean(CHECK_STORAGE_PERMISSION_BUNDLE_KEY);
		} else {
			ChaseApplication application1 = (ChaseApplication) getApplication();
			application1.setSession((Session) null);
			application1.cookieManager.getCookieStore().removeAll();
			CustomerTransactionManager.endTransaction();
			getApplication();
			SessionTimerTask.getInstance().resetTimer();
		}
		new AppFlavor();
		// hasAnimated starts false on a new instance, so it is true here only when it was
		// restored, which means savedInstanceState is non-null on this path.
		if (hasAnimated) {
			appUpdateMessage = savedInstanceState.getString("app_update_msg");
			appUpdateUrl = savedInstanceState.getString("app_update_url");
		} else if (splashHandler == null) {
			splashHandler = new Handler();
			final HomeActivity homeActivity = this;
			Runnable logoAnimationRunnable = new Runnable() {

				@Override
				public void run() {
					homeActivity.startLogoAnimation();
				}
			};
			new AppFlavor();
			splashHandler.postDelayed(logoAnimationRunnable, 5000L);
		}
		inflateContentWithToolbar(R.layout.home);
		// Launch extras may carry a push notification action, which is kept for later use.
		Bundle pushNotificationBundle = getIntent().getExtras();
		if (pushNotificationBundle != null
				&& pushNotificationBundle.containsKey("pushNotificationAction")) {
			pushNotificationAction = pushNotificationBundle
					.getString("pushNotificationAction");
		}
		getApplication();
		// The welcome view stays visible until the logo animation ends and removes it from its
		// parent.
		View welcomeView = findViewById(R.id.welcome);
		new AppFlavor();
		welcomeView.setVisibility(View.VISIBLE);
		initSplashAndLayout();
		new AppFlavor();
		AppFlavor.getHomeActivityLinksSetup();
		HomeActivityLinksSetup.setupLinks(this);
		// secureStorage must be set before the migration below, because saveUserId encrypts with
		// it.
		this.secureStorage = SecureStorage.getInstance(getApplicationContext());
		this.headerImage = (ImageView) findViewById(R.id.header);
		this.toggleImage = (ImageView) findViewById(R.id.toggle);
		this.userIdEditText = (HomeEditText) findViewById(R.id.username);
		this.passwordEditText = (HomeEditText) findViewById(R.id.password);
		this.saveUserCheckBox = (CheckBox) findViewById(R.id.remember_me);
		// A user id stored in plain form under "user_id" is moved into encrypted storage as
		// remembered and then deleted; tokenUserCheckBox is still null here, so saveUserId leaves
		// token_user alone.
		SharedPreferences prefs = getSharedPreferences("chase", MODE_PRIVATE);
		String oldSavedUser = prefs.getString("user_id", null);
		if (oldSavedUser != null) {
			saveUserId(oldSavedUser, true);
			SharedPreferences.Editor editor1 = getSharedPreferences("chase", MODE_PRIVATE).edit();
			editor1.remove("user_id");
			editor1.commit();
		}
		prefs = getSharedPreferences("chase", MODE_PRIVATE);
		getApplication();
		SecureStorage storage = this.secureStorage;
		String savedUser;
		// The remembered user id lives only in secure storage under "user_id_encrypted", with an
		// IV entry next to it.
		if (storage.preferences.contains("user_id_encrypted")) {
			savedUser = storage.decrypt(storage.preferences.getString("user_id_encrypted", ""), "user_id_encrypted");
			// Drop a stored user id that can no longer be decrypted
			if (savedUser == null || savedUser.isEmpty()) {
				storage.preferences.edit().remove("user_id_encrypted").commit();
				storage.preferences.edit().remove("user_id_encrypted" + "_IV").commit();
				savedUser = null;
			}
		} else {
			savedUser = null;
		}
		new AppFlavor();
		tokenEditText = (HomeEditText) findViewById(R.id.token1);
		tokenUserCheckBox = (CheckBox) findViewById(R.id.show_token_checkbox);
		tokenUserCheckBox.setVisibility(View.VISIBLE);
		// The checkbox state comes from the "token_user" preference that saveUserId writes on each
		// valid login.
		tokenUserCheckBox.setChecked(prefs.getBoolean("token_user", false));
		// Turning token mode on shows the token field; turning it off hides and empties it. Both
		// cases move the keyboard GO action to the right field and refresh the ad box, which
		// depends on free space.
		tokenUserCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				try {
					if (isChecked) {
						tokenEditText.setVisibility(View.VISIBLE);
						tokenEditText.setHint(getString(R.string.login_token_hint));
					} else {
						tokenEditText.setVisibility(View.GONE);
						tokenEditText.setText("");
					}
					setupEditorActions();
					showMobileInitEvents();
				} finally {
					BehaviorAnalyticsAspect.getInstance();
					BehaviorAnalyticsAspect.trackCheckedChange(button);
				}
			}
		});
		// Sets the starting visibility directly, because setChecked above ran before the listener
		// was attached.
		tokenEditText.setVisibility(tokenUserCheckBox.isChecked() ? View.VISIBLE : View.GONE);
		// A restored second-token state rebuilds that layout right away.
		if (showSecondToken) {
			setSecondTokenMode(true);
		}
		View resetView = findViewById(R.id.reset);
		new AppFlavor();
		resetView.setVisibility(View.VISIBLE);
		// With a remembered user the remember box is checked and focus goes to the password;
		// otherwise focus goes to the user id.
		if (savedUser != null) {
			this.userIdEditText.setText(savedUser);
			saveUserCheckBox.setChecked(true);
			this.passwordEditText.requestFocus();
		} else {
			this.userIdEditText.requestFocus();
		}
		findViewById(R.id.loginButton).setOnClickListener(this);
		setupEditorActions();
		((ChaseApplication) getApplication()).initialized = false;
		// After a restore the intro is already done, so the final padding and margins are applied
		// at once without animation and the welcome view is hidden.
		if (hasAnimated) {
			updateLoginPadding();
			applyLayoutMargins((AlphaAnimation) null);
			if (welcomeView != null)
				welcomeView.setVisibility(View.INVISIBLE);
		} else {
			// The intro animation is only built here; startLogoAnimation starts it later on
			// toggleImage.
			boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
			Display display = getWindowManager().getDefaultDisplay();
			final float displayHeight = display.getHeight();
			final float displayWidth = display.getWidth();
			animationSet = new AnimationSet(true);
			Animation logoAnimation;
			// Portrait: the logo slides up from displayHeight / 2.6 below its place; on a 1920 px
			// tall display it starts 738 px lower. Landscape: it also comes from a quarter of the
			// width to the right, and the header is capped at half the width.
			if (isPortrait) {
				logoAnimation = new TranslateAnimation(0.0F, 0.0F,
						displayHeight / 2.6F, 0.0F);
				logoAnimation.setDuration(900L);
			} else {
				logoAnimation = new TranslateAnimation(displayWidth / 4.0F,
						0.0F, displayHeight / 3.3F, 0.0F);
				logoAnimation.setDuration(900L);
				this.headerImage.setMaxWidth((int) (displayWidth / 2.0F));
			}

			final boolean portrait = isPortrait;
			logoAnimation
					.setAnimationListener(new Animation.AnimationListener() {
						final HomeActivity homeActivity = HomeActivity.this;

						@Override
						public void onAnimationEnd(Animation animation) {
							ImageView headerImage = (ImageView) homeActivity.findViewById(R.id.header);
							headerImage.setMaxHeight((int) (displayHeight * 2.0F / 3.0F));
							homeActivity.hasEnded = true;
							View view1 = homeActivity.findViewById(R.id.welcome);
							((ViewGroup) view1.getParent()).removeView(view1);
							homeActivity.startAppInitializationIfEulaAccepted();
							homeActivity.introPending = false;
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationStart(Animation animation) {
							if (portrait) {
								Animation footerAnimation = new TranslateAnimation(0.0F, 0.0F,
										displayHeight + 20.0F, 0.0F);
								footerAnimation.setDuration(900L);
								homeActivity.getLoginBox().startAnimation(footerAnimation);
								AlphaAnimation footerAlphaAnimation = new AlphaAnimation(0.0F, 1.0F);
								footerAlphaAnimation.setDuration(1200L);
								homeActivity.findViewById(R.id.footer_links).startAnimation(footerAlphaAnimation);
							} else {
								Animation footerAnimation = new TranslateAnimation(displayWidth / 3.0F,
										0.0F, 0.0F, 0.0F);
								footerAnimation.setDuration(900L);
								homeActivity.findViewById(R.id.new_footer_links).startAnimation(footerAnimation);
								if (homeActivity.isSyncAuthTokens()) {
									Animation mAnimation = new TranslateAnimation(0.0F, 0.0F,
											displayHeight / 2.0F, 0.0F);
									mAnimation.setDuration(900L);
									homeActivity.findViewById(R.id.footer_links).startAnimation(mAnimation);
								}
							}
							// The split layout fades in from 800 ms to 1600 ms; when the fade
							// ends, the hint text shimmers once for 2000 ms on API 11 and above.
							AlphaAnimation mAlphaAnimation = new AlphaAnimation(0.0F, 1.0F);
							mAlphaAnimation.setDuration(800L);
							mAlphaAnimation.setStartOffset(800L);
							mAlphaAnimation
									.setAnimationListener(new Animation.AnimationListener() {
										@Override
										public void onAnimationEnd(Animation animation) {
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
												Shimmer shimmer = new Shimmer();
												shimmer.repeatCount = 1;
												shimmer.duration = 2000L;
												shimmer.start((ShimmerTextView) homeActivity.findViewById(R.id.text));
											}
										}

										@Override
										public void onAnimationRepeat(Animation animation) {
										}

										@Override
										public void onAnimationStart(Animation animation) {
										}
									});
							// applyLayoutMargins runs this fade only when the compact split layout
							// is gone.
							homeActivity.applyLayoutMargins(mAlphaAnimation);
							// The header shrinks from 1.8 times to normal size around its centre
							// while the logo moves.
							ScaleAnimation mScaleAnimation = new ScaleAnimation(1.8F, 1.0F,
									1.8F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
							mScaleAnimation.setDuration(900L);
							homeActivity.headerImage.startAnimation(mScaleAnimation);
						}
					});
			// fillAfter keeps the logo at its end position once the set finishes.
			animationSet.addAnimation(logoAnimation);
			animationSet.setFillAfter(true);
		}
		new AppFlavor();
		ChaseApplication.getInstance().registerGcm(false);
		Window window = getWindow();
		// The window uses 16-bit colour with dithering, matching the RGB_565 bitmaps decoded for
		// the header.
		window.setFormat(PixelFormat.RGB_565);
		window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		getApplication();
		getApplication();
		// On non-beta builds, API 11 and above, FLAG_SECURE keeps the window out of screenshots
		// and the recent apps preview.
		if (!ChaseApplication.isBetaBuild()
				&& (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}
		// The window pans instead of resizing, and the keyboard stays hidden when the screen
		// opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		new AppFlavor();
		// Session timeout extras on the launch intent are handled last, once all views exist.
		handleIntentExtras(getIntent());
		getApplication();
	}

	// Scales the header drawable from its top-left corner to fill the width: in portrait the ratio
	// is displayWidth / intrinsicWidth, for example 1080 / 540 = 2.0. In landscape it uses the
	// full width with the pivot at half the display height while the preview is open, and half the
	// width otherwise. Without a drawable nothing changes.
	final void updateHeaderImageMatrix() {
		Drawable drawable = headerImage.getDrawable();
		if (drawable != null) {
			new AppFlavor();
			boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
			Matrix matrix = headerImage.getImageMatrix();
			float heightRatio;
			int intrinsicWidth = drawable.getIntrinsicWidth();
			Display display = getWindowManager().getDefaultDisplay();
			int displayWidth = display.getWidth();
			if (isPortrait) {
				heightRatio = (float) displayWidth / intrinsicWidth;
				matrix.setScale(heightRatio, heightRatio, 0.0F, 0.0F);
			} else if (accountPreviewOpen) {
				heightRatio = (float) (displayWidth) / intrinsicWidth;
				matrix.setScale(heightRatio, heightRatio, 0.0F,
						display.getHeight() / 2);
			} else {
				heightRatio = (float) (displayWidth / 2) / intrinsicWidth;
				matrix.setScale(heightRatio, heightRatio, 0.0F, 0.0F);
			}
			headerImage.setImageMatrix(matrix);
			headerImage.requestLayout();
			headerImage.invalidate();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// While the preview is open the matrix is left alone, so a focus change does not undo the
		// preview layout.
		if (!accountPreviewOpen) {
			updateHeaderImageMatrix();
		}
	}

	// Paths are relative to the app files directory, as returned by getBackgroundImagePath.
	private boolean fileExists(String path) {
		return new File(getFilesDir() + "/" + path).exists();
	}

	// Keeps the logo above the login form by giving toggleImage bottom padding: portrait uses
	// displayHeight / 1.3, 1476 px on a 1920 px display; landscape also adds right padding of half
	// the width and caps the header at that width.
	private void updateLoginPadding() {
		boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		Display display = getWindowManager().getDefaultDisplay();
		final float displayHeight = display.getHeight();
		final float displayWidth = display.getWidth();
		if (isPortrait) {
			this.toggleImage.setPadding(0, 0, 0, (int) (displayHeight / 1.3));
			new AppFlavor();
			return;
		}
		float halfWidth = displayWidth / 2.0F;
		this.toggleImage.setPadding(0, 0, (int) halfWidth, (int) (displayHeight / 1.65));
		this.headerImage.setMaxWidth((int) halfWidth);
	}

	// Runs AppInitializationTask only when the EULA was accepted and no update dialog is pending;
	// both the intro end and onResume call it, so it can run more than once per screen.
	public final void startAppInitializationIfEulaAccepted() {
		SharedPreferences prefs = getSharedPreferences(
				EULA_PREFS_FILE_KEY, Context.MODE_PRIVATE);
		if (!appUpdateDialogShown && prefs.getBoolean(ACCEPTED_EULA_PREFS_KEY, false)) {
			executeTask(AppInitializationTask.class, new Void[0]);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		new AppFlavor();
		executeTask(RetrieveAppImageryTask.class, new Location[]{lastKnownLocation});
		new AppFlavor();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (PermissionsUtil.hasPermission(this,
				"android.permission.WRITE_EXTERNAL_STORAGE") &&
				FingerprintUtil.isFingerprintAvailable(this) &&
				!getIntent().getBooleanExtra("SESSION_TIMED_OUT", false)) {
			FingerprintUtil.showFingerprintFragment(
					getFragmentManager(), false, null, null);
		}
	}

	// Gives exactly one field the GO action that clicks the login button: the second token field
	// in second-token mode, the token field when the token box is checked, and the password field
	// otherwise. The other fields get NEXT. It must run again after any change of mode.
	private void setupEditorActions() {
		TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// UNSPECIFIED is also accepted because it has the same value as IME_NULL, which is
				// what the Enter key reports.
				if (actionId == EditorInfo.IME_ACTION_DONE ||
						actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
					// Marks the click as coming from the keyboard so the login box is not moved up
					// by the click listener.
					HomeActivity.this.loginClicked = true;
					findViewById(R.id.loginButton).performClick();
				}
				return false;
			}
		};

		new AppFlavor();
		if (showSecondToken) {
			passwordEditText.setOnEditorActionListener(null);
			passwordEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			tokenEditText.setOnEditorActionListener(null);
			tokenEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			secondTokenEditText.setOnEditorActionListener(editorActionListener);
			secondTokenEditText.setImeOptions(EditorInfo.IME_ACTION_GO);
			return;
		}
		if (tokenUserCheckBox.isChecked()) {
			passwordEditText.setOnEditorActionListener(null);
			passwordEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			tokenEditText.setOnEditorActionListener(editorActionListener);
			tokenEditText.setImeOptions(EditorInfo.IME_ACTION_GO);
			return;
		}
		passwordEditText.setOnEditorActionListener(editorActionListener);
		passwordEditText.setImeOptions(EditorInfo.IME_ACTION_GO);
		tokenEditText.setOnEditorActionListener(null);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("app_update_msg", appUpdateMessage);
		outState.putString("app_update_url", appUpdateUrl);
		outState.putBoolean("app_update_dialog_shown", appUpdateDialogShown);
		outState.putBoolean("has_animated", hasAnimated);
		outState.putBoolean("account_preview_open", accountPreviewOpen);
		outState.putBoolean("has_ended", hasEnded);
		outState.putParcelable("last_known_location", lastKnownLocation);
		outState.putSerializable("accountPreviewProfileResponse", accountPreviewResponse);
		outState.putInt("logInBoxBottomMargin", logInBoxBottomMargin);
		outState.putString("device_locale", Locale.getDefault().getLanguage());
		outState.putBoolean("show_second_token", showSecondToken);
		outState.putBoolean(IS_FORCE_UPGRADE_EXECUTED_AFTER_ANIMATION_BUNDLE_KEY, introPending);
		outState.putBoolean("oobeLaunched", oobeLaunched);
		outState.putBoolean(CHECK_LOCATION_PERMISSION_BUNDLE_KEY, checkLocationPermission);
		outState.putBoolean(CHECK_STORAGE_PERMISSION_BUNDLE_KEY, checkStoragePermission);
	}

	@Override
	protected void onPause() {
		userIdEditText.restoreLoginPosition();
		if (loginBoxLayoutListener != null) {
			findViewById(R.id.login_box).getViewTreeObserver().removeGlobalOnLayoutListener(loginBoxLayoutListener);
			loginBoxLayoutListener = null;
		}
		super.onPause();
	}

	// The login screen has no signed-in session, so the session start, warning and keep-alive
	// hooks do nothing here.
	@Override
	public final void startSessionIfAuthenticated() {
	}

	@Override
	public final void onSessionWarning() {
	}

	@Override
	public final void onKeepAlive() {
	}

	@Override
	public final void onSessionExpired() {
		getApplication();
		ChaseApplication.detachSessionTimer();
		JPDialogFragment fragment = (JPDialogFragment) getFragmentManager().findFragmentByTag(ACCOUNT_PREVIEW_DIALOG_KEY);
		if ((fragment != null ? fragment.getDialog() : null) != null) {
			JPDialogFragment previewFragment = (JPDialogFragment) getFragmentManager().findFragmentByTag(ACCOUNT_PREVIEW_DIALOG_KEY);
			(previewFragment != null ? previewFragment.getDialog() : null).cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		speedbumpActive = false;
		getApplication();
		SessionTimerTask.getInstance().resetTimer();
		// The slider shows only when account preview is not disabled for all users and the
		// enrollment flag equals 1.
		loginSliderShown = !PreferencesHelper.isAccountPreviewDisabledForAllUsers() && PreferencesHelper.getQbEnrolled() == 1;
		// Reapplies the current token mode; it also empties the password field on each resume.
		setSecondTokenMode(showSecondToken);
		((CheckBox) findViewById(R.id.remember_me)).
				setText(R.string.remember_me);
		ChaseApplication.getInstance().useDebugServer = false;
		ChaseApplication application1 = (ChaseApplication) getApplication();
		// A session marked logged out that still holds a profile is dropped together with its
		// cookies and transaction.
		if (application1.getSession().loggedOut) {
			ChaseApplication application2 = (ChaseApplication) getApplication();
			if (application2.getSession().profile != null) {
				ChaseApplication application3 = (ChaseApplication) getApplication();
				application3.setSession((Session) null);
				application3.cookieManager.getCookieStore().removeAll();
				CustomerTransactionManager.endTransaction();
			}
		}
		new AppFlavor();
		((ChaseApplication) getApplication()).initialized = false;
		initSplashAndLayout();
		new AppFlavor();
		// The logo and its accessibility text follow shouldShowCpcLogo.
		boolean cpcLogo = shouldShowCpcLogo();
		int quotationMark = cpcLogo ? R.drawable.login_logo_cpc : R.drawable.login_logo;
		toggleImage.setImageResource(quotationMark);
		toggleImage.setContentDescription(cpcLogo
				? getResources().getString(R.string.login_cpc_chase_logo)
				: getResources().getString(R.string.login_chase_logo));

		boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		boolean hasNoKeys = getResources().getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS;
		// Only portrait screens without a hardware keyboard and of the size that
		// CoreUtil.isSmallLargeScreen accepts move the login box up while typing.
		boolean isSmallLargeScreen = hasNoKeys && isPortrait && CoreUtil.isSmallLargeScreen();
		if (isSmallLargeScreen) {
			final RelativeLayout loginBox = (RelativeLayout) findViewById(R.id.login_box);
			final RelativeLayout.LayoutParams loginBoxParams;
			loginBoxParams = (RelativeLayout.LayoutParams) loginBox.getLayoutParams();
			final int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
			// The first resume records the layout bottom margin; later resumes put that value
			// back, which undoes an earlier move up.
			if (logInBoxBottomMargin != 0) {
				loginBoxParams.bottomMargin = logInBoxBottomMargin;
			} else {
				logInBoxBottomMargin = loginBoxParams.bottomMargin;
			}
			final HomeActivity homeActivity = this;
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					BehaviorAnalyticsAspect.getInstance();
					BehaviorAnalyticsAspect.trackViewClick(view);
					if (homeActivity.loginClicked) {
						homeActivity.loginClicked = false;
						return;
					}
					homeActivity.moveLoginBoxUp(loginBoxParams, loginBox, screenHeight);
				}
			};
			// Focus moves the box up for any field except the token field while it is hidden.
			View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if ((homeActivity.tokenEditText == null)
							|| v.getId() != homeActivity.tokenEditText.getId()
							|| homeActivity.tokenEditText.getVisibility() == View.VISIBLE) {
						homeActivity.moveLoginBoxUp(loginBoxParams, loginBox, screenHeight);
					}
				}
			};
			// Each field gets the original margin and a linked field, so HomeEditText can put the
			// box back when the login position is restored.
			userIdEditText.restoreLoginPosition();
			userIdEditText.setOnClickListener(clickListener);
			userIdEditText.setOriginalBottomMargin(logInBoxBottomMargin);
			userIdEditText.setLinkedEditText(passwordEditText);
			userIdEditText.setLoginMoved(false);
			passwordEditText.setOnClickListener(clickListener);
			passwordEditText.setOnFocusChangeListener(onFocusChangeListener);
			passwordEditText.setOriginalBottomMargin(logInBoxBottomMargin);
			passwordEditText.setLinkedEditText(userIdEditText);
			passwordEditText.setLoginMoved(false);
			new AppFlavor();
			tokenEditText.setOnClickListener(clickListener);
			tokenEditText.setOnFocusChangeListener(onFocusChangeListener);
			tokenEditText.setOriginalBottomMargin(logInBoxBottomMargin);
			tokenEditText.setLinkedEditText(userIdEditText);
			tokenEditText.setLoginMoved(false);
		}

		new AppFlavor();
		// The header image is looked up on each resume, passing the last known location so a fresh
		// fix can be reused.
		executeTask(RetrieveAppImageryTask.class, new Location[]{lastKnownLocation});
		new AppFlavor();
		updateHeaderImageMatrix();

		final HomeActivity homeActivity = this;
		// The slider position depends on where the login box ends up after layout, so it is placed
		// from a layout listener; small screens are skipped there.
		loginBoxLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						HomeActivity.getFlavor();
						if (!homeActivity.isSmallScreen() && homeActivity.loginSliderShown) {
							homeActivity.showPreviewSlider();
						}
					}
				};
		this.findViewById(R.id.login_box).getViewTreeObserver()
				.addOnGlobalLayoutListener(loginBoxLayoutListener);

		new AppFlavor();
		// The detector only receives touches from the preview handle, so onFling reacts to swipes
		// on that handle alone.
		final GestureDetector gestureDetector = new GestureDetector(this, this);

		View accountPreviewView = null;
		// With preview off, or on but disabled or not enrolled, the split layout stops animating
		// and is hidden; otherwise the slider shows, with the swipe hint outside small screens.
		if (!AccountPreviewHelper.isAccountPreviewOn()) {
			if (!isSmallScreen()) {
				getSplitLayoutView().clearAnimation();
			}

			hideFooterLinks();
		} else if (!PreferencesHelper.isAccountPreviewDisabledForAllUsers()
				&& PreferencesHelper.getQbEnrolled() == 1) {
			if (!isSmallScreen()) {
				getSplitLayoutView().clearAnimation();
			}

			showPreviewSlider();

			if (!isSmallScreen()) {
				ShimmerTextView shimmerTextView = (ShimmerTextView) findViewById(R.id.text);
				shimmerTextView.setText(R.string.login_swipe_open_hint);
			}
		} else {
			if (!isSmallScreen()) {
				getSplitLayoutView().clearAnimation();
			}

			hideFooterLinks();
		}

		if (PreferencesHelper.getQbEnrolled() == 1) {
			accountPreviewView = findViewById(R.id.account_preview_handle);
		}

		// The handle consumes every touch event so the detector sees the full gesture.
		if (accountPreviewView != null) {
			accountPreviewView.setTag(getString(R.string.login_swipe_open_hint));
			accountPreviewView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					BehaviorAnalyticsAspect.getInstance();
					BehaviorAnalyticsAspect.trackTouchEvent(view, motionEvent);
					gestureDetector.onTouchEvent(motionEvent);
					return true;
				}
			});
		}

		// With the preview open, the logo, login box, ad box and footers stay hidden so the
		// preview has the screen.
		if (accountPreviewOpen) {

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				findViewById(R.id.new_footer_links).setVisibility(View.GONE);
			}

			toggleImage.setVisibility(View.GONE);
			getLoginBox().setVisibility(View.GONE);

			View content = findViewById(R.id.ad_box_container);
			if (content != null)
				content.setVisibility(View.GONE);

			findViewById(R.id.footer_links).setVisibility(View.GONE);

			content = findViewById(R.id.ad_box_container);

			if (content != null)
				content.setVisibility(View.GONE);
			hideFooterLinks();
		} else {
			if (AccountPreviewHelper.isAccountPreviewOn() && PreferencesHelper.isAccountPreviewDisabledForAllUsers()) {
				hideFooterLinks();
			}
		}
		showMobileInitEvents();
		// A showing preview dialog stops initialization here, so no update or permission dialogs
		// open on top of it.
		if (getFragmentManager().findFragmentByTag(ACCOUNT_PREVIEW_DIALOG_KEY) != null) {
			return;
		}
		if (!introPending) {
			startAppInitializationIfEulaAccepted();
		}
	}

	// Moves the login box up once until the form is restored, and never in second-token mode. The
	// bottom margin is 0 with the token box checked, or else (int)(screenHeight / 1.3) / 3; a 1280
	// px screen gives 984 / 3 = 328 px. The ABOVE rule is dropped and the top margin set to 10 dp.
	private void moveLoginBoxUp(RelativeLayout.LayoutParams loginBoxParams, RelativeLayout loginBox, int screenHeight) {
		if (!userIdEditText.loginMoved && !showSecondToken) {
			showMobileInitEvents();
			toggleImage.clearAnimation();
			toggleImage.setVisibility(View.INVISIBLE);
			new AppFlavor();
			float bottomMargin = tokenUserCheckBox.isChecked() ? 0 : (int) (screenHeight / 1.3) / 3;
			loginBoxParams.addRule(RelativeLayout.ABOVE, 0);
			float topMargin = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 10.0F, getResources().getDisplayMetrics());
			loginBoxParams.setMargins(loginBoxParams.leftMargin,
					(int) topMargin,
					loginBoxParams.rightMargin,
					(int) (bottomMargin));
			loginBox.setLayoutParams(loginBoxParams);
			userIdEditText.setLoginMovedAndAdjustSlider(true);
			passwordEditText.setLoginMoved(true);
			new AppFlavor();
			tokenEditText.setLoginMoved(true);
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

		if (!this.getSharedPreferences(EULA_PREFS_FILE_KEY, MODE_PRIVATE)
				.getBoolean(ACCEPTED_EULA_PREFS_KEY, false)
				&& getFragmentManager().findFragmentByTag(EULA_DIALOG_TAG) == null) {
			new AppFlavor();
			showDialogFragment(EULA_DIALOG_TAG, null);
		}

		if (toggleImage.getAnimation() == null) {
			startLogoAnimation();
		}
	}

	// Small screens use the compact split layout, all others the new one.
	private View getSplitLayoutView() {
		if (isSmallScreen()) {
			return findViewById(R.id.split_layout_container);
		} else {
			return findViewById(R.id.new_split_layout_container);
		}
	}

	private boolean isSmallScreen() {
		return (getApplicationContext().getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
	}

	// The intro ends either with the preview slider shown or with both split layouts hidden.
	public final void finishIntroAnimation(boolean showSlider) {
		if (!isSmallScreen()) {
			getSplitLayoutView().clearAnimation();
		}
		if (showSlider) {
			showPreviewSlider();
			return;
		}
		hideFooterLinks();
	}

	// Shows an ad for active MOD events in the free space above the login box. It returns early
	// with no events, with the slider or preview showing, or when MOD is inactive. Each active
	// event rewires the ad click and placement, so the last active event decides what shows.
	private void showMobileInitEvents() {
		boolean hideAccountPreviewContainer = (loginSliderShown) || (accountPreviewOpen);
		ChaseApplication application = (ChaseApplication) getApplication();
		// The mobile init data is loaded first when missing, because the lines below read it
		// without a null check.
		if (application.mobileInitData == null) {
			WhiteListUtil.loadMobileInitData((MobileInitData) null);
		}
		if (application.mobileInitData.getEvents() == null
				|| hideAccountPreviewContainer
				|| !MobileInitUtil.isModEventActive(this)) {
			return;
		}
		ChaseApplication application1 = (ChaseApplication) getApplication();
		if (application1.mobileInitData == null) {
			WhiteListUtil.loadMobileInitData((MobileInitData) null);
		}
		for (final MobileInitEvent event : application1.mobileInitData.getEvents()) {
			getApplication();
			if (!MobileInitEvent.isEventActive(MOD_EVENT, event)) {
				continue;
			}

			findViewById(R.id.ad_image).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							BehaviorAnalyticsAspect.getInstance();
							BehaviorAnalyticsAspect.trackViewClick(view);
							// The ad opens a confirmation dialog only when the event has a link;
							// onPositiveButtonClick later starts the link intent for the
							// AD_PREVIEW_DIALOG_KEY tag.
							if (StringUtil.isNotEmpty(event.getLinkPath())) {
								Intent linkIntent = new Intent(Intent.ACTION_VIEW,
										Uri.parse(event.getLinkPath()));
								ChaseDialogBuilder builder = new ChaseDialogBuilder();
								builder.tag = AD_PREVIEW_DIALOG_KEY;
								builder.positiveButtonText = event.getAcceptButtonTitle();
								builder.intent = linkIntent;
								builder.negativeButtonText = event.getCancelButtonTitle();
								builder.message = event.getMessageText();
								ChaseDialogFragment.newInstance(builder).show(
										getFragmentManager(), builder.tag);
							}
						}
					});

			LinearLayout adBoxContainer = (LinearLayout) findViewById(R.id.ad_box_container);
			RelativeLayout.LayoutParams adBoxContainerParams = (RelativeLayout.LayoutParams) findViewById(
					R.id.ad_box_container).getLayoutParams();
			// The free space is the login box top minus footerTop, where footerTop = toggleImage
			// bottom - displayHeight / 1.3. For a 1920 px display, a toggle bottom of 1600 and a
			// login box top of 900: footerTop = 1600 - 1476 = 124, so the space is 776 px and a
			// 300 px ad fits.
			int legalLineTop = (int) (getWindowManager().getDefaultDisplay().getHeight() / 1.3);
			int footerTop = toggleImage.getBottom() - legalLineTop;
			int adBoxContainerPreviewHeight = (int) getResources().getDimension(
					com.braletec.sig.android.quickpay.R.dimen.ad_preview_height);

			// The ad is placed above whichever login box is shown
			int loginBoxTop;
			if (findViewById(R.id.login_box).getVisibility() == View.VISIBLE) {
				loginBoxTop = findViewById(R.id.login_box).getTop();
				adBoxContainerParams.addRule(RelativeLayout.ABOVE, R.id.login_box);
			} else {
				loginBoxTop = findViewById(R.id.new_login_box).getTop();
				adBoxContainerParams.addRule(RelativeLayout.ABOVE, R.id.new_login_box);
			}
			boolean canFit = adBoxContainerPreviewHeight < loginBoxTop - footerTop;

			// The ad shows only after the intro has ended; in landscape it fills the parent and is
			// centred instead of sitting above the box.
			if (canFit && hasEnded) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					adBoxContainerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					adBoxContainer.setLayoutParams(adBoxContainerParams);

					adBoxContainer.setVisibility(View.VISIBLE);
				} else {
					RelativeLayout.LayoutParams fullScreenParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT,
							RelativeLayout.LayoutParams.FILL_PARENT);

					fullScreenParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					adBoxContainer.setLayoutParams(fullScreenParams);
					findViewById(R.id.ad_box_container).setVisibility(View.VISIBLE);
				}
				final ImageView adImageView = (ImageView) adBoxContainer.findViewById(R.id.ad_image);
				String splashImageUrl = DownloadFileUtil.getBackgroundImagePath(event);
				// The image is loaded with a custom downloader for the event image URL.
				Picasso.Builder pi = new Picasso.Builder(this);
				pi.downloader(new AdImageDownloader(this, this, splashImageUrl));
				pi.build().load(splashImageUrl).into(adImageView);
				continue;
			}
			findViewById(R.id.ad_box_container).setVisibility(View.GONE);
		}
	}

	// Hides both split layout containers, whichever one is in use.
	private void hideFooterLinks() {
		View footerLink = findViewById(R.id.new_split_layout_container);
		if (footerLink != null) {
			footerLink.setVisibility(View.GONE);
		}
		footerLink = findViewById(R.id.split_layout_container);
		if (footerLink != null) {
			footerLink.setVisibility(View.GONE);
		}
	}

	// Shows the preview slider and marks it shown. The layout is picked again only when the login
	// box top differs from loginBoxTop, so layout passes that leave the box in place do nothing.
	// Small screens use the compact layout; portrait falls back to it when the large slider does
	// not fit; landscape always uses the large one.
	public final void showPreviewSlider() {
		loginSliderShown = true;
		int topPosition = findViewById(R.id.login_box).getTop();

		if (loginBoxTop != topPosition) {
			loginBoxTop = topPosition;
			if (isSmallScreen()) {
				findViewById(R.id.split_layout_container).setVisibility(View.VISIBLE);
				findViewById(R.id.new_split_layout_container).setVisibility(View.GONE);
				return;
			}
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				int legalLineTop = (int) (getWindowManager().getDefaultDisplay().getHeight() / 1.3);
				int footerTop = toggleImage.getBottom() - legalLineTop;
				findViewById(R.id.new_split_layout_container).setVisibility(View.INVISIBLE);

				// Fall back to the compact slider when the large one does not fit
				if ((int) getResources().getDimension(com.braletec.sig.android.quickpay.R.dimen.preview_slider_height)
						> topPosition - footerTop) {
					findViewById(R.id.split_layout_container).setVisibility(View.VISIBLE);
					findViewById(R.id.new_split_layout_container).setVisibility(View.GONE);
					return;
				}
			}
			findViewById(R.id.split_layout_container).setVisibility(View.GONE);
			findViewById(R.id.new_split_layout_container).setVisibility(View.VISIBLE);
		}
	}

	// A session timeout dialog takes precedence; otherwise timeout reason 1 shows the
	// too-many-attempts dialog. Any exception while reading the extras is swallowed.
	private void handleIntentExtras(Intent intent) {
		if (intent != null) {
			try {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					if (bundle.getBoolean("SESSION_TIMED_OUT")) {
						showDialogFragment("dialogTimedOut", null);
						return;
					}
					if (bundle.getInt("sessionTimeoutReason", -1) > 0) {
						switch (bundle.getInt("sessionTimeoutReason")) {
							case 1:
								ChaseDialogFragment.show(
										LoginDialogUtil.createTooManyAttemptsDialog(), this);
								break;
							default:
								break;
						}
						return;
					}
				}
			} catch (Exception exception) {
				exception.getMessage();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getBooleanExtra("exitApp", false)) {
			finish();
		}
		getIntent().removeExtra(NOTIFICATION_FLOW);
		handleIntentExtras(intent);

		Bundle bundle = intent.getExtras();
		if (bundle != null && bundle.getBoolean("noWebEnabledAccounts")) {
			ChaseDialogFragment.show(
					CoreDialogUtil.createOkDialog(
							this,
							RETURNING_TO_LOGON_DIALOG_TAG,
							null,
							getString(R.string.app_banner_ecdexception),
							true), this);
		}
		// A cached preview response is kept only while the preview is open.
		if (!accountPreviewOpen) {
			accountPreviewResponse = null;
		}
	}

	@Override
	protected final void setupActionBarIcon() {
		getSupportActionBar().hide();
	}

	@Override
	public void onClick(View view) {

		BehaviorAnalyticsAspect.getInstance();
		BehaviorAnalyticsAspect.trackViewClick(view);
		Intent intent = null;
		switch (view.getId()) {
			case R.id.homelink: {
				new AppFlavor();
				Intent homeIntent = new Intent(this, HomeActivity.class);
				// SINGLE_TOP brings back an existing login screen at the top instead of stacking a
				// new one.
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(homeIntent);
				break;
			}

			case R.id.contactUsLink:
				new AppFlavor();
				intent = new Intent(this, AppFlavor.getContactUsActivityClass());
				break;

			case R.id.online_disclosure_button:
			case R.id.enroll:
				PreferencesHelper.disableDualLogin();
				intent = new Intent(this, EnrollmentActivity.class);
				break;

			case R.id.findbranches_textview:
				intent = new Intent(this, FindBranchActivity.class);
				break;

			case R.id.reset:
				getApplication();
				intent = new Intent(this, ResetPasswordActivity.class);
				break;

			case R.id.new_user_button:
				PreferencesHelper.disableDualLogin();
				showNewUserLayout();
				showMobileInitEvents();
				break;

			// Login: the user id is trimmed, the required fields for the current mode are checked,
			// the password field is masked, and only valid input is saved and sent to LoginTask.
			case R.id.loginButton: {
				userIdEditText.restoreLoginPosition();
				CoreUtil.clearCookies(this);
				String userId = userIdEditText.getText().toString();
				String password = passwordEditText.getText().toString();
				String token = null;
				String secondToken = null;
				hideKeyboard();
				if (!userId.trim().equals(userId)) {
					userId = userId.trim();
					userIdEditText.setText(userId);
				}
				// Empty user id or password is an error; second-token mode also needs both tokens,
				// and token mode needs the token.
				boolean showError = (StringUtil.isEmpty(userId)) || (StringUtil.isEmpty(password));
				if (showSecondToken) {
					token = tokenEditText.getText().toString();
					secondToken = secondTokenEditText.getText().toString();
					if (!StringUtil.isEmpty(token) && !StringUtil.isEmpty(secondToken)) {
						tokenEditText.setText("");
						secondTokenEditText.setText("");
					} else {
						showError = true;
					}
				} else if ((tokenUserCheckBox != null) && (tokenUserCheckBox.isChecked())) {
					token = tokenEditText.getText().toString();
					showError = showError || StringUtil.isEmpty(token);
					tokenEditText.setText("");
				}
				// The password field shows one asterisk per character, so "abc" becomes "***", and
				// the real text is no longer on screen while a dialog may appear.
				char[] temp = new char[passwordEditText.getText().length()];
				Arrays.fill(temp, '*');
				String passwordHash = String.valueOf(temp);
				passwordEditText.setText(passwordHash);

				// The message depends on the mode: second-token mode wins, then a visible token
				// field, then the plain user and password message.
				if (showError) {
					int messageId = tokenEditText != null && tokenEditText.getVisibility() == View.VISIBLE
							? R.string.login_no_username_password_token_alert
							: R.string.login_no_username_password_alert;
					UiHelper.showErrorDialog(this, showSecondToken ? R.string.login_no_username_password_token1_token2_alert : messageId);
					break;
				}

				// The user id is remembered or forgotten only for valid input, following the
				// remember checkbox.
				saveUserId(userId, saveUserCheckBox.isChecked());
				getApplication();

				// The user id stays so it does not have to be typed again if the system clears the task
				passwordEditText.setText("");
				if (showSecondToken) {
					tokenEditText.setText("");
					secondTokenEditText.setText("");
				}

				// LoginTask always receives four values. token and secondToken stay null unless a token
				// mode filled them.
				executeTask(LoginTask.class, new String[]{userId, password, token, secondToken});
				break;
			}

			case R.id.home_item:
				// Opens managed content whose document id and title come from string resources.
				new AppFlavor();
				intent = new Intent(getBaseContext(),
						ManagedContentActivity.class);

				intent.putExtra("documentId",
						getString(R.string.account_preview_settings_text_4));
				intent.putExtra("viewTitle",
						R.string.account_preview_settings_text_2);
				break;

			case R.id.privacyLink: {
				Context baseContext = getBaseContext();
				ChaseApplication.getInstance();
				Class<?> privacyActivityClass = "PBD".equals("MOD")
						? PrivacyNoticesActivity.class : PrivacyOptionsActivity.class;
				intent = new Intent(baseContext, privacyActivityClass);
				break;
			}

			case R.id.new_disclosure_link_text:
				showDialog("dialogAppInformation");
				break;

			default:
				break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	// Blocks the app only when the mobile init data requires a root check for MOD and the score on
	// the application reports threshold 1 or tamperStatus 1; with no score the device is not
	// treated as rooted.
	static boolean isRootCheckRequired(ChaseApplication application) {
		ChaseApplication.getInstance();
		if (application.mobileInitData == null) {
			WhiteListUtil.loadMobileInitData((MobileInitData) null);
		}
		boolean isAppBlocked = application.mobileInitData.isRootCheckRequiredForChannel(MOD_EVENT);
		boolean isDeviceRooted;
		if (application.inAuthScore != null) {
			InAuthScore score = application.inAuthScore;
			isDeviceRooted = score.threshold == 1 || score.tamperStatus == 1;
		} else {
			isDeviceRooted = false;
		}
		return isAppBlocked && isDeviceRooted;
	}

	@Override
	protected void onDestroy() {
		splashHandler = null;
		ImageView ImageView = (ImageView) findViewById(R.id.header);
		ImageView.setImageDrawable(null);

		super.onDestroy();
	}

	// Synchronized and guarded by hasAnimated, so the delayed runnable, onPostResume and
	// RetrieveAppImageryTask can all call it and the intro still runs once, after the padding is
	// set.
	protected final synchronized void startLogoAnimation() {
		if (!hasAnimated) {
			updateLoginPadding();
			toggleImage.startAnimation(animationSet);

			hasAnimated = true;
		}
	}

	// Adds the dialog by tag only when none with that tag exists; commitAllowingStateLoss lets
	// task callbacks show dialogs after onSaveInstanceState without throwing.
	protected final void showDialog(String dialogId) {
		if ((JPDialogFragment) getFragmentManager().findFragmentByTag(
				dialogId) == null) {
			HomeActivityDialog dialogfragment = HomeActivityDialog
					.newInstance(dialogId);
			FragmentTransaction fragmenttransaction = getFragmentManager()
					.beginTransaction();
			fragmenttransaction.add(dialogfragment, dialogId);
			fragmenttransaction.commitAllowingStateLoss();
		}
	}

	private boolean isSyncAuthTokens() {
		return getIntent().getBooleanExtra("sync_auth_tokens", false);
	}

	// Remembering encrypts the user id into secure storage and writes it only when encryption gave
	// a non-empty result; not remembering clears the user id field. The token checkbox state is
	// stored when the checkbox exists.
	private void saveUserId(String userId, boolean rememberUserId) {
		SharedPreferences chaseSaver = getSharedPreferences("chase", MODE_PRIVATE);

		SharedPreferences.Editor chaseSaverEditor = chaseSaver.edit();

		if (rememberUserId) {
			SecureStorage storage = this.secureStorage;
			String encryptedUserId = storage.encrypt(userId, "user_id_encrypted");
			if (encryptedUserId != null && !encryptedUserId.isEmpty()) {
				storage.preferences.edit().putString("user_id_encrypted", encryptedUserId).commit();
			}
		} else {
			chaseSaverEditor.remove("user_id_encrypted");
			userIdEditText.setText("");
		}
		if (tokenUserCheckBox != null) {
			chaseSaverEditor.putBoolean("token_user",
					tokenUserCheckBox.isChecked());
		}

		chaseSaverEditor.commit();
	}

	@Override
	public final void onLoginResultReceived() {
		ChaseApplication application = ((ChaseApplication) getApplication());
		if (application.getSession() != null && ((ChaseApplication) getApplication()).getSession().authentication != null) {
			switch (((ChaseApplication) getApplication()).getSession().authentication.getStatus()) {
				// Success: second-token mode ends, user preferences load, the cpcLogo flag is kept
				// only with a profile, the first login is recorded, and the landing screen opens
				// unless a notification flow starts instead.
				case Authentication.STATUS_SUCESS: {
					appUpdateDialogShown = false;
					BehaviorAnalyticsAspect.getInstance();
					BehaviorAnalyticsAspect.aspectOf();
					String userId = userIdEditText.getText().toString().trim();
					if (showSecondToken) {
						showSecondToken = false;
					}
					UserPreferenceHelper.loadUserPreference(userId);
					SharedPreferences.Editor editor = getSharedPreferences("chase", MODE_PRIVATE).edit();
					IProfile profile = ((ChaseApplication) getApplication()).getSession().profile;
					boolean shouldShowCpcLogo = shouldShowCpcLogo();
					if (profile != null && shouldShowCpcLogo) {
						editor.putBoolean("cpcLogo", shouldShowCpcLogo);
					} else {
						editor.remove("cpcLogo");
					}
					PreferencesHelper.setHasLoggedIn(true);
					editor.commit();

					new AppFlavor();
					// When no notification flow started, the landing activity opens with CLEAR_TOP
					// and the intercept flag, and this screen finishes.
					boolean startedNotificationFlow = startIfNotificationFlow(
							AppFlavor.getLandingActivityClass());
					if (!startedNotificationFlow) {
						new AppFlavor();
						Intent intent = new Intent(this,
								AppFlavor.getLandingActivityClass());
						new AppFlavor();
						intent.putExtra(SHOW_INTERCEPT, true);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						this.startActivity(intent);
						HomeActivity.this.finish();
					}

					try {
						// The profile name is attached to crash reports; failures there are
						// ignored.
						if (profile != null) {
							DmfCrashAnalytics.getInstance().addCustomData(PROFILE_ID_KEY,
									profile.getName());
						}
					} catch (DmfCaxException e) {
						e.getMessage();
					}
					return;
				}

				// A missing device code fetches one-time password contacts and then opens the
				// device code screen.
				case Authentication.STATUS_DEVICE_CODE_REQUIRED:
					executeTask(RetrieveContactDetailsTask.class, new Void[0]);
					return;

				// Setting showSecondToken before the dialog means the next setSecondTokenMode
				// call, such as the one in onResume, builds the two-token layout.
				case Authentication.STATUS_SECOND_AUTH_CODE_REQUIRED:
					showSecondToken = true;
					showDialog("dialogAlertRSASecondaryTokenEntry");
					return;

				// A locked account with a SHA-1 password gets its own dialog; other locks get the
				// too-many-attempts dialog.
				case Authentication.STATUS_LOCKED:
					if (((ChaseApplication) getApplication()).getSession().authentication.isPasswordSha1()) {
						showDialog("dialogForSha1Locked");
						return;
					}

					ChaseDialogFragment.show(
							LoginDialogUtil.createTooManyAttemptsDialog(), this);
					return;

				case Authentication.STATUS_SUSPEND:
					showDialog("dialogForAuthUserSuspended");
					return;

				case Authentication.STATUS_INACTIVE:
					showDialog("dialogForAuthUserInactive");
					return;

				case Authentication.STATUS_FRAUD:
					showDialog("dialogForAuthUserFraud");
					return;

				case Authentication.STATUS_SUSPICIOUS:
					showDialog("dialogForAuthUserSuspicious");
					return;

				// An expired token starts GetCustomerStatusTask, which may lead on to
				// GetPrimaryContactTask and enrollment.
				case Authentication.STATUS_TOKEN_EXPIRED:
					new AppFlavor();
					executeTask(GetCustomerStatusTask.class, new Void[0]);
					return;

				// Other statuses show a bad-credentials message that names the fields of the
				// current mode and empty the token fields for the next try.
				default:
					if (getIntent().getBooleanExtra("sync_auth_tokens", false)) {
						UiHelper.showErrorDialogWithTitleRes(this, R.string.login_error_dialog_title,
								R.string.login_failed_bad_user_pass_token1_token2);
						tokenEditText.setText("");
						secondTokenEditText.setText("");
						return;
					}

					if ((tokenUserCheckBox != null) && (tokenUserCheckBox.isChecked())) {
						UiHelper.showErrorDialogWithTitleRes(this, R.string.login_error_dialog_title,
								(showSecondToken ? R.string.login_failed_bad_user_pass_token1_token2 :
										R.string.login_failed_bad_user_pass_token));

						tokenEditText.setText("");
						return;
					}
					UiHelper.showErrorDialogWithTitleRes(this, R.string.login_error_dialog_title,
							R.string.login_failed_bad_user_pass);
					return;
			}
		}
	}

	// Returns null when no cached configuration is valid or when it cannot be parsed.
	private static GeoImageryResponse getGeoImageryResponse() {
		String geoImageryResponseString = getImageryConfigJson();
		try {
			return Json.fromJson(geoImageryResponseString, GeoImageryResponse.class);
		} catch (Exception ex) {
			return null;
		}
	}

	// The cached imagery configuration is valid for 24 hours after it was stored: one saved at
	// 09:00 is used until 09:00 the next day. A date of -1 means nothing was stored, and null is
	// returned.
	private static String getImageryConfigJson() {
		SharedPreferences preferences = ChaseApplication.getInstance().getSharedPreferences("application.preferences", MODE_PRIVATE);
		long configDate = preferences.getLong("platform_imagery_config_date", -1L);

		String geoImageryResponseString = null;
		if (configDate != -1L) {
			Calendar cacheExpiration = Calendar.getInstance();
			cacheExpiration.setTimeInMillis(configDate);
			cacheExpiration.add(Calendar.HOUR, HOURS_PER_DAY);
			Calendar now = Calendar.getInstance();
			if (now.before(cacheExpiration)) {
				geoImageryResponseString = preferences.getString("platform_imagery_configuration", null);
			}
		}
		return geoImageryResponseString;
	}

	public final String getBackgroundImagePath() {
		new AppFlavor();
		GeoImageryResponse geoImageryResponse = getGeoImageryResponse();

		if (geoImageryResponse == null)
			return null;
		String currentBackgroundImageUrl = geoImageryResponse
				.getCurrentBackgroundImageUrl(this, lastKnownLocation,
						ChaseApplication.useSmallImages());

		if (currentBackgroundImageUrl != null) {
			// The relative URL is prefixed with the environment value named "cq5", the same form
			// used as the key in backgroundImageMap.
			currentBackgroundImageUrl = ChaseApplication
					.getInstance().getEnvironmentValue("cq5")
					+ currentBackgroundImageUrl;
		}
		if (currentBackgroundImageUrl == null)
			return null;
		FileReferenceMap map = backgroundImageMap;
		String backgroundImagePath;
		if (map.fileNames.get(currentBackgroundImageUrl) != null)
			backgroundImagePath = map.key + "/" + (String) map.fileNames.get(currentBackgroundImageUrl);
		else
			backgroundImagePath = null;
		if (backgroundImagePath == null)
			backgroundImageMissing = true;
		return backgroundImagePath;
	}

	@Override
	public void onBackPressed() {
		if ((isTaskRoot()) || (hasStack)) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onDown(MotionEvent event) {
		this.lastDownEvent = event;
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent start, MotionEvent end, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {
	}

	@Override
	public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
		if (PreferencesHelper.getQbEnrolled() != 1) {
			return true;
		}
		if (start == null) {
			start = lastDownEvent;
		}
		if (start != null && end != null) {
			// A swipe to the right opens the account preview
			if (end.getX() - start.getX() > 150.0F) {
				final boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
				final Display display = getWindowManager().getDefaultDisplay();
				AnimationSet set = new AnimationSet(true);
				Animation slideAnimation;
				// Portrait slides the footer down by the display height, landscape slides it right
				// by the width, both over 500 ms.
				if (isPortrait) {
					slideAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, display.getHeight());
				} else {
					slideAnimation = new TranslateAnimation(0.0F, display.getWidth(), 0.0F, 0.0F);
				}
				slideAnimation.setDuration(500L);
				final HomeActivity homeActivity = this;
				slideAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						Animation fadeOut = new AlphaAnimation(1.0F, 0.0F);
						fadeOut.setDuration(400L);
						fadeOut.setFillAfter(true);
						if (!homeActivity.isSmallScreen() && homeActivity.getSplitLayoutView().getVisibility() == View.VISIBLE) {
							homeActivity.findViewById(R.id.new_split_layout_container).startAnimation(fadeOut);
						}
						if (homeActivity.toggleImage.getVisibility() == View.VISIBLE) {
							homeActivity.toggleImage.startAnimation(fadeOut);
						}
						if (isPortrait) {
							Animation slideDown = new TranslateAnimation(0.0F, 0.0F, 0.0F, display.getHeight());
							slideDown.setDuration(500L);
							slideDown.setFillAfter(true);
							homeActivity.getLoginBox().startAnimation(slideDown);
							return;
						}
						Animation zoom = new ScaleAnimation(1.0F, 2.0F, 1.0F, 2.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F);
						zoom.setDuration(500L);
						zoom.setFillAfter(true);
						homeActivity.headerImage.startAnimation(zoom);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						homeActivity.finishIntroAnimation(false);
						if (isPortrait) {
							homeActivity.findViewById(R.id.footer_links).setVisibility(View.GONE);
							homeActivity.getLoginBox().setVisibility(View.GONE);
							homeActivity.toggleImage.setVisibility(View.GONE);
							return;
						}
						homeActivity.findViewById(R.id.new_footer_links).setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
				set.addAnimation(slideAnimation);
				set.setFillAfter(true);
				findViewById(isPortrait ? R.id.footer_links : R.id.new_footer_links).startAnimation(set);
				// accountPreviewOpen is set before the dialog opens, so onResume and the ad box
				// already treat the preview as open.
				accountPreviewOpen = true;
				View adBox = findViewById(R.id.ad_box_container);
				if (adBox != null) {
					adBox.setVisibility(View.GONE);
				}
				showDialog(ACCOUNT_PREVIEW_DIALOG_KEY);
				return true;
			}
			return true;
		}
		return false;
	}

	// After a language change the preview is closed and the cached response dropped. Otherwise a
	// response younger than 400000 ms is shown again: one loaded at elapsed time 1,000,000 is
	// reused until 1,400,000. Older or missing responses log in again with the stored refresh
	// token.
	public final void loadAccountPreview() {
		if (deviceLocale != null && !deviceLocale.equalsIgnoreCase(Locale.getDefault().getLanguage())) {
			deviceLocale = Locale.getDefault().getLanguage();
			getApplication();
			ChaseApplication.detachSessionTimer();
			JPDialogFragment fragment = (JPDialogFragment) getFragmentManager().findFragmentByTag(ACCOUNT_PREVIEW_DIALOG_KEY);
			if ((fragment != null ? fragment.getDialog() : null) != null) {
				JPDialogFragment previewFragment = (JPDialogFragment) getFragmentManager().findFragmentByTag(ACCOUNT_PREVIEW_DIALOG_KEY);
				(previewFragment != null ? previewFragment.getDialog() : null).cancel();
			}
			accountPreviewResponse = null;
			return;
		}
		if (AccountPreviewHelper.isAccountPreviewOn()) {
			long timeStamp = -1L;
			if (accountPreviewResponse != null) {
				timeStamp = accountPreviewResponse.getTimeStamp();
			}
			// Reuse a recently loaded preview instead of logging in again
			if (timeStamp > 0L && SystemClock.elapsedRealtime() - timeStamp <= 400000L) {
				if (accountPreviewResponse != null) {
					showAccountPreview(accountPreviewResponse);
					return;
				}
				executeTask(AccountPreviewProfileTask.class, new Dialog[0]);
				return;
			}
			startLoginWithRefreshToken(PreferencesHelper.getQbTokenId(), false, false);
		}
	}

	// An empty token does nothing. The login is skipped while a refresh-token login or preview
	// task is already running, so repeated swipes do not queue duplicates. The flags travel as
	// strings that the task parses back.
	private void startLoginWithRefreshToken(String refreshToken, boolean rememberMe, boolean useFingerPrint) {
		if (StringUtil.isNotEmpty(refreshToken)) {
			List tasks = taskContext.getRunningTasks();
			for (int i = 0; i < tasks.size(); i++) {
				if (tasks.get(i) instanceof LoginWithAuthRefreshTokenTask
						|| tasks.get(i) instanceof AccountPreviewProfileTask) {
					tasks.get(i);
					return;
				}
			}
			executeTask(LoginWithAuthRefreshTokenTask.class,
					new String[]{refreshToken, String.valueOf(rememberMe), String.valueOf(useFingerPrint)});
		}
	}

	// Detaches the session timer and cancels the preview dialog if it is showing; the tasks call
	// this after errors.
	public final void cancelAccountPreviewDialog() {
		getApplication();
		ChaseApplication.detachSessionTimer();
		JPDialogFragment fragment = (JPDialogFragment) getFragmentManager().findFragmentByTag(ACCOUNT_PREVIEW_DIALOG_KEY);
		if ((fragment != null ? fragment.getDialog() : null) != null) {
			JPDialogFragment previewFragment = (JPDialogFragment) getFragmentManager().findFragmentByTag(ACCOUNT_PREVIEW_DIALOG_KEY);
			(previewFragment != null ? previewFragment.getDialog() : null).cancel();
		}
	}

	// Fills the open preview dialog and does nothing when it is not showing. Accounts of all
	// customers go into one list, and each customer's header starts at the running account count:
	// customers with 2 and 3 accounts give sections at 0 and 2. Index 0 is written before the
	// loop, so the response must hold at least one customer.
	protected final void showAccountPreview(AccountPreviewProfileResponse response) {
		JPDialogFragment fragment = (JPDialogFragment) getFragmentManager().findFragmentByTag(ACCOUNT_PREVIEW_DIALOG_KEY);
		if ((fragment != null ? fragment.getDialog() : null) == null) {
			return;
		}
		AccountPreviewCardAdapter adapter = this.accountPreviewAdapter;
		adapter.accounts.clear();
		adapter.sections = new String[0];
		adapter.sectionPositions = new int[0];
		adapter.notifyDataSetChanged();
		List<ICustomer> customers = response.getCustomers();
		int size = customers.size();
		String[] sectionNames = new String[size];
		int[] sectionIndices = new int[size];
		sectionIndices[0] = 0;
		for (int i = 0; i < size; i++) {
			ICustomer customer = customers.get(i);
			sectionNames[i] = customer.getCustomerName();
			List accounts = customer.getAccountList();
			int accountCount = accounts.size();
			int j;
			for (j = 0; j < accountCount; j++) {
				this.accountPreviewAdapter.accounts.add((IAccount) accounts.get(j));
			}
			if (i + 1 < size) {
				sectionIndices[i + 1] = sectionIndices[i] + j;
			}
		}
		// A single customer without a name gets no section header
		if (size != 1 || !StringUtil.isEmpty(sectionNames[0])) {
			this.accountPreviewAdapter.sections = sectionNames;
			this.accountPreviewAdapter.sectionPositions = sectionIndices;
		}
		this.accountPreviewAdapter.notifyDataSetChanged();
		JPDialogFragment previewFragment = (JPDialogFragment) getFragmentManager().findFragmentByTag(ACCOUNT_PREVIEW_DIALOG_KEY);
		Dialog dialog = previewFragment != null ? previewFragment.getDialog() : null;
		TextView asOfDateView = (TextView) dialog.findViewById(R.id.as_of_date_view);
		Date asOfDate = StringUtil.parseDate(response.getAsOfDate());
		asOfDateView.setText(StringUtil.formatDate(asOfDate));
		asOfDateView.setVisibility(View.VISIBLE);
		TextView balanceLabelView = (TextView) dialog.findViewById(R.id.balance_label_view_2);
		// The time text is rewritten so lowercase "a.m." and "p.m." appear as "AM" and "PM" in the
		// balance label.
		String asOfTime = StringUtil.formatTime(asOfDate).replaceAll("p.m.", "PM").replaceAll("a.m.", "AM");
		balanceLabelView.setText(String.format(getString(R.string.home_text_4), asOfTime, response.getBalanceLabel()));
		balanceLabelView.setVisibility(View.VISIBLE);
		dialog.findViewById(R.id.home_view_5).setVisibility(View.VISIBLE);
		final HomeActivity homeActivity = this;
		// The listener removes itself, so it runs on the first draw only. Visible card rows then
		// slide in 150 ms apart, row 2 starting at 300 ms, and transient state keeps each row from
		// being recycled until its animation ends.
		accountListView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				homeActivity.accountListView.getViewTreeObserver().removeOnPreDrawListener(this);
				ListView list = homeActivity.accountListView.getWrappedList();
				int firstVisiblePosition = list.getFirstVisiblePosition();
				// Cards slide in one after another the first time the preview opens
				if (!homeActivity.accountPreviewWasOpen && firstVisiblePosition == 0) {
					for (int i = 0; i < list.getChildCount(); i++) {
						final View child = list.getChildAt(i);
						if (child.findViewById(R.id.home_view_4) != null) {
							Animation animation = AnimationUtils.loadAnimation(homeActivity, R.anim.anim_animation);
							ViewCompat.setHasTransientState(child, true);
							animation.setStartOffset((firstVisiblePosition + i) * 150);
							animation.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									ViewCompat.setHasTransientState(child, false);
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}
							});
							child.startAnimation(animation);
						}
					}
					return true;
				}
				return true;
			}
		});
		getApplication();
		ChaseApplication.logScreenView(this);
	}

	// The new split layout gets a bottom margin for normal, large and xlarge screens; other sizes
	// are left unchanged. The given fade runs only when the compact layout is gone.
	private void applyLayoutMargins(AlphaAnimation animation) {
		new AppFlavor();
		int paddingResource;
		switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				paddingResource = com.braletec.sig.android.quickpay.R.dimen.large_padding;
				break;
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				paddingResource = com.braletec.sig.android.quickpay.R.dimen.preview_large_screen_padding;
				break;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				paddingResource = com.braletec.sig.android.quickpay.R.dimen.preview_xlarge_screen_padding;
				break;
			default:
				return;
		}
		LinearLayout layout = (LinearLayout) findViewById(R.id.new_split_layout_container);
		boolean splitLayoutHidden = View.GONE == findViewById(R.id.split_layout_container).getVisibility();
		if (animation != null && splitLayoutHidden) {
			layout.startAnimation(animation);
		}
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
		layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(paddingResource));
		layout.setLayoutParams(layoutParams);
	}

	// SplashTask runs from both onCreateScreen and onResume, so a first start fetches the splash
	// twice. The login box layout follows the alternate login setting for the channel.
	private void initSplashAndLayout() {
		executeTask(SplashTask.class, new String[0]);
		new AppFlavor();
		if (PreferencesHelper.isAlternateLoginEnabled(ChaseApplication.getInstance().getChannelId())) {
			showAlternateLoginLayout();
		} else {
			showNewUserLayout();
		}
		PreferencesHelper.setAppVersionName(((ChaseApplication) getApplication()).getString(R.string.home_text));
	}

	// Alternate login shows the new login box and hides the old box, the disclosure button and
	// home_view.
	private void showAlternateLoginLayout() {
		findViewById(R.id.login_box).setVisibility(View.GONE);
		findViewById(R.id.new_login_box).setVisibility(View.VISIBLE);
		findViewById(R.id.online_disclosure_button).setVisibility(View.GONE);
		findViewById(R.id.home_view).setVisibility(View.GONE);
		findViewById(R.id.home_item).setVisibility(View.VISIBLE);
		findViewById(R.id.home_view_11).setVisibility(View.VISIBLE);
	}

	private void showNewUserLayout() {
		findViewById(R.id.login_box).setVisibility(View.VISIBLE);
		findViewById(R.id.new_login_box).setVisibility(View.GONE);
		new AppFlavor();
		findViewById(R.id.online_disclosure_button).setVisibility(View.VISIBLE);
		findViewById(R.id.home_view).setVisibility(View.VISIBLE);
		findViewById(R.id.home_item).setVisibility(View.VISIBLE);
		findViewById(R.id.home_view_11).setVisibility(View.VISIBLE);
	}

	// Returns whichever login box the alternate login setting makes visible, so the animations
	// move the box on screen.
	final View getLoginBox() {
		new AppFlavor();
		if (PreferencesHelper.isAlternateLoginEnabled(ChaseApplication.getInstance().getChannelId())) {
			return findViewById(R.id.new_login_box);
		}
		return findViewById(R.id.login_box);
	}

	// Switches the form between one and two tokens. It always empties the password and token
	// fields. Second-token mode zeroes the box bottom margin, hides the token checkbox, the logo
	// in portrait, and two views, and resets the moved flags. The token field is shown when either
	// mode needs it, and the keyboard actions are rewired at the end.
	public final void setSecondTokenMode(boolean showSecondToken) {
		new AppFlavor();
		getApplication();
		passwordEditText.setText("");
		this.showSecondToken = showSecondToken;
		if (showSecondToken) {
			RelativeLayout loginBox = (RelativeLayout) findViewById(R.id.login_box);
			RelativeLayout.LayoutParams loginBoxParams = (RelativeLayout.LayoutParams) loginBox.getLayoutParams();
			loginBoxParams.bottomMargin = 0;
			loginBox.setLayoutParams(loginBoxParams);
			loginBox.requestLayout();
		}
		findViewById(R.id.home_view_2).setVisibility(showSecondToken ? View.VISIBLE : View.GONE);
		findViewById(R.id.home_view_3).setVisibility(showSecondToken ? View.VISIBLE : View.GONE);
		tokenEditText = (HomeEditText) findViewById(R.id.token1);
		tokenEditText.setVisibility(!showSecondToken && !tokenUserCheckBox.isChecked() ? View.GONE : View.VISIBLE);
		tokenEditText.setText("");
		tokenEditText.setHint(getString(showSecondToken ? R.string.home_text_3 : R.string.login_token_hint));
		tokenUserCheckBox.setVisibility(showSecondToken ? View.GONE : View.VISIBLE);
		boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		if (showSecondToken) {
			if (isPortrait) {
				toggleImage.clearAnimation();
				toggleImage.setVisibility(View.INVISIBLE);
			}
			findViewById(R.id.home_view_9).setVisibility(View.GONE);
			findViewById(R.id.home_view_10).setVisibility(View.GONE);
			userIdEditText.setLoginMoved(false);
			passwordEditText.setLoginMoved(false);
			tokenEditText.setLoginMoved(false);
		} else {
			toggleImage.setVisibility(View.VISIBLE);
			if (findViewById(R.id.home_view_9) != null) {
				findViewById(R.id.home_view_9).setVisibility(View.VISIBLE);
			}
			if (findViewById(R.id.home_view_10) != null) {
				findViewById(R.id.home_view_10).setVisibility(View.VISIBLE);
			}
		}
		secondTokenEditText = (EditText) findViewById(R.id.second_token_edit_text);
		secondTokenEditText.setVisibility(showSecondToken ? View.VISIBLE : View.GONE);
		setupEditorActions();
	}

	// Buttons are told apart by dialog tag. Fingerprint critical and new enrollment dialogs
	// disable fingerprint login; the others open agreements, close the app, reset the password,
	// open settings or follow an ad link.
	@Subscribe
	public void onPositiveButtonClick(AlertDialogPositiveEvent event) {
		String tag = event.tag;
		if (tag.contentEquals("dialogUpdateUserRecord")) {
			openColsaAgreements();
			return;
		}
		if (tag.contentEquals("dialogOSNotSupported")) {
			finish();
			return;
		}
		if (!tag.contentEquals("dialogForFingerprintCritical") && !tag.contentEquals("dialogForNewFingerprintEnrollment")) {
			if (tag.contentEquals("dialogForToManyLoginAttempts")) {
				startActivity(new Intent(this, ResetPasswordActivity.class));
				return;
			}
			if (tag.contentEquals("dialogStoragePermissionRequired")) {
				PermissionsUtil.openAppSettings(this);
				finish();
				return;
			}
			if (tag.contentEquals(AD_PREVIEW_DIALOG_KEY) && event.intent != null) {
				startActivity(event.intent);
			}
			return;
		}
		executeTask(FingerPrintSettingsActivity.FingerPrintDisableTask.class, new Void[0]);
	}

	// The too-many-attempts dialog only closes; refusing storage permission finishes the activity.
	@Subscribe
	public void onNegativeButtonClick(AlertDialogNegativeEvent event) {
		String tag = event.tag;
		if (tag.contentEquals("dialogForToManyLoginAttempts")) {
			event.dialog.dismiss();
			return;
		}
		if (tag.contentEquals("dialogStoragePermissionRequired")) {
			finish();
		}
	}

	@Subscribe
	public void onNeutralButtonClick(AlertDialogNeutralEvent event) {
		if (event.tag.contentEquals("dialogForToManyLoginAttempts")) {
			getResources();
			dialPhone(Uri.parse(String.format("tel:%s", "1-800-555-0199")), "", false);
		}
	}

	@Subscribe
	public void onCancelDialog(DialogCancelEvent event) {
		if (event.tag.contentEquals("dialogUpdateUserRecord")) {
			logout(false);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_WRITE_EXTERNAL_STORAGE:
				checkStoragePermission = false;
				// A denied storage permission shows a dialog whose
				// positive button opens the app settings and finishes the activity, and whose
				// negative button only finishes it.
				if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED && grantResults[0] == PackageManager.PERMISSION_DENIED) {
					ChaseDialogFragment.show(JPActivityDialogUtil.createActivityDialog(this,
							"dialogStoragePermissionRequired",
							String.format(getString(R.string.home_text_5), getString(R.string.home_text_2))), this);
				}
				return;
			case REQUEST_FINE_LOCATION:
				checkLocationPermission = false;
				return;
			default:
				return;
		}
	}

	// Last location used for the header image; it is saved across recreation and updated by
	// RetrieveAppImageryTask.
	private Location lastKnownLocation;
	private boolean backgroundImageMissing;
	private FileReferenceMap backgroundImageMap;

	// Fetches the account preview with a lazily created service in the shared registry. Errors
	// clear the stored token for code "3956", show the errors and close the preview. A success is
	// cached with an elapsedRealtime stamp for loadAccountPreview's reuse window, then shown.
	public static class AccountPreviewProfileTask extends CancelablePleaseWaitTask {
		@Override
		protected final Object runInBackground(Object[] parameters) {
			((HomeActivity) activity).getApplication();
			JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
			Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
			ChaseApplication application = ChaseApplication.getInstance();
			if (registry.accountPreviewService == null) {
				registry.accountPreviewService = new AccountPreviewService(applicationContext, application);
			}
			return registry.accountPreviewService.fetchAccountPreview();
		}

		@Override
		protected final void onTaskComplete(Object result) {
			AccountPreviewProfileResponse response = (AccountPreviewProfileResponse) result;
			super.onTaskComplete(response);
			if (response.hasErrors()) {
				if (response.hasErrorCode("3956")) {
					PreferencesHelper.setQbTokenId(null);
				}
				UiHelper.showErrorListDialog((HomeActivity) activity, response.getErrors());
				((HomeActivity) activity).cancelAccountPreviewDialog();
				return;
			}
			((HomeActivity) activity).accountPreviewResponse = response;
			((HomeActivity) activity).accountPreviewResponse.setTimeStamp(SystemClock.elapsedRealtime());
			((HomeActivity) activity).showAccountPreview(response);
		}
	}

	// The splash URL is cleared before the fetch, so LoginTask redirects only when the new
	// response sets one. Fingerprint is enabled only when the response's blocked components allow
	// it, and disabled otherwise.
	public static class SplashTask extends CancelablePleaseWaitTask {
		@Override
		protected final Object runInBackground(Object[] inParameters) {
			PreferencesHelper.setSplashUrl(null);
			HomeActivity.getFlavor();
			SplashService splashService = AppFlavor.getSplashService();
			return splashService != null ? splashService.getSplash() : null;
		}

		@Override
		protected final void onTaskComplete(Object result) {
			JPResponse response = (JPResponse) result;
			super.onTaskComplete(response);
			if (response instanceof SplashResponse) {
				SplashResponse splashResposne = (SplashResponse) response;
				((ChaseApplication) ((HomeActivity) activity).getApplication()).splashResponse = splashResposne;
				if ((!splashResposne.hasErrors())) {
					PreferencesHelper.setSplashUrl(splashResposne.getSplashUrl());
					if (splashResposne.getComponentsBlocked() != null && splashResposne.getComponentsBlocked().isSplashFingerprintEnabled()) {
						PreferencesHelper.setAndroidFingerprintEnabled(splashResposne.getComponentsBlocked().isSplashFingerprintEnabled());
					} else {
						PreferencesHelper.setAndroidFingerprintEnabled(false);
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {
			((HomeActivity) activity).getApplication();
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	// Loads the whitelist and asks whether an update is forced.
	public static class AppInitializationTask extends PleaseWaitTask {
		@Override
		protected final Object runInBackground(Object[] inParameters)
		{
			WhiteListUtil.loadWhiteList();
			((HomeActivity) activity).getApplication();
			ChaseApplication.getServiceRegistry();
			ForcedUpdateService updateService = JPServiceRegistry.createForcedUpdateService(ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance());
			HomeActivity.getFlavor();
			return updateService.checkForcedUpdate();

		}

		/**
		 * Refreshes the ad box, then stops at the first of these that applies: a rooted device, an
		 * error or empty response, an unsupported OS, or an update message. Otherwise it refetches
		 * the splash for fingerprint users, may prompt for a rating after a timeout, and requests
		 * at most one permission.
		 */
		@Override
		protected final void onTaskComplete(Object result)
		{
			GenericResponse response = (GenericResponse)result;
			HomeActivity owner = (HomeActivity)activity;

			((HomeActivity) activity).showMobileInitEvents();
			boolean showInterceptMsgDialog = isRootCheckRequired(ChaseApplication.getInstance());
			if (showInterceptMsgDialog) {
				UiHelper.showErrorFinishActivityResDialog(((HomeActivity) activity), R.string.jbm_error_jailbroken_device_message);
				return;
			}
			if ((response.hasErrors()) || (response.getExtras() == null)) {
				return;
			}
			Bundle extras = response.getExtras();
			String upgradeRecommendedMessage = extras.getString("extra_upgrade_recommended");
			String upgradeUrl = extras.getString("extra_upgrade_url");
			boolean showUpgradeRequired = extras.getBoolean("extra_upgrade_required");
			boolean showOSNotSupported = extras.getBoolean("extra_os_not_supported");
			if (showOSNotSupported) {
				ChaseDialogFragment.show(
						CoreDialogUtil.createOkDialog(activity, "dialogOSNotSupported", null, upgradeRecommendedMessage, false),
						activity);
				return;
			}
			if (StringUtil.isNotEmpty(upgradeUrl) && StringUtil.isNotEmpty(upgradeRecommendedMessage)) {
				owner.appUpdateUrl = upgradeUrl;
				owner.appUpdateMessage = upgradeRecommendedMessage;
				if (showUpgradeRequired) {
					FingerprintUtil.dismissFingerprintFragments(((HomeActivity) activity).getFragmentManager());
					owner.showDialog("dialogAppUpdateRequired");
					return;
				}
				owner.showDialog("dialogAppUpdateOptional");
				return;
			}
			Intent startedIntent = owner.getIntent();

			Bundle data = null;
			if (startedIntent != null) {
				data = startedIntent.getExtras();
			}

			if (FingerprintUtil.isFingerprintAvailable(activity) && FingerPrintHelper.isFingerprintEnabled()) {
				((HomeActivity) activity).executeTask(SplashTask.class, new String[0]);
			}

			// The timeout extra is removed so the rating prompt is offered once for that timeout.
			if ((data != null) && (data.containsKey("SESSION_TIMED_OUT"))) {
				startedIntent.removeExtra("SESSION_TIMED_OUT");
				JPActivity.getFlavor();
				if (AppFlavor.shouldShowRatingPrompt()) {
					ChaseDialogFragment.show(
							JPActivityDialogUtil.rateAppDialog(owner), owner);
				}
			}
			HomeActivity permissionOwner = (HomeActivity) activity;
			if (permissionOwner.checkLocationPermission &&
					!PermissionsUtil.hasPermission(permissionOwner,
							"android.permission.ACCESS_FINE_LOCATION")) {
				PermissionsUtil.requestPermission(
						permissionOwner, "android.permission.ACCESS_FINE_LOCATION",
						REQUEST_FINE_LOCATION);
			} else if (permissionOwner.checkStoragePermission &&
					!PermissionsUtil.hasPermission(permissionOwner,
							"android.permission.WRITE_EXTERNAL_STORAGE")) {
				PermissionsUtil.requestPermission(
						permissionOwner, "android.permission.WRITE_EXTERNAL_STORAGE",
						REQUEST_WRITE_EXTERNAL_STORAGE);
			}
		}
	}

	// Logs in with user id, password and up to two tokens; the array from onClick always holds
	// four entries, and the size checks also accept shorter arrays.
	public static class LoginTask extends CancelablePleaseWaitTask {
		private static final int ARRAY_SIZE_THREE = 3;

		private static final int ARRAY_SIZE_FOUR = 4;

		@Override
		protected final Object runInBackground(Object[] parameters) {
			String[] values = (String[]) parameters;
			// With a splash URL set, the splash page opens instead of logging in and null is
			// returned; onTaskComplete then returns without doing anything.
			if (StringUtil.isNotEmpty(PreferencesHelper.getSplashUrl())) {
				Intent intent = new Intent(((HomeActivity) activity).getBaseContext(), ManagedContentActivity.class);
				intent.putExtra("webUrl", PreferencesHelper.getSplashUrl());
				((HomeActivity) activity).startActivity(intent);
				return null;
			}
			String userId = values[0];
			String password = values[1];
			String tokenId = (values.length >= ARRAY_SIZE_THREE) ? values[2] : null;
			String secondTokenId = (values.length == ARRAY_SIZE_FOUR) ? values[3] : null;
			HomeActivity.getFlavor();
			LoginService loginservice = AppFlavor.getLoginService();
			// The session and cookies are cleared before the login call so nothing from a previous
			// user is sent.
			loginservice.applicationInfo.setSession(null);
			loginservice.applicationInfo.getCookieManager().getCookieStore().removeAll();
			String acceptOTAA = "2";
			return loginservice.login(userId, password, null,
					null, tokenId, secondTokenId, null, null, acceptOTAA, true, false);
		}

		/**
		 * Fatal errors show a list, except code "2034", which opens an error screen with the code
		 * and message. A good login then checks for a pending agreement dialog and the mobile
		 * deposit prompt before it hands the result to onLoginResultReceived.
		 */
		@Override
		protected final void onTaskComplete(Object result) {
			JPResponse response = (JPResponse) result;
			if (StringUtil.isNotEmpty(PreferencesHelper.getSplashUrl()) || response == null) {
				return;
			}
			GenericResponse loginResponse = (GenericResponse) response;
			if (loginResponse.hasFatalErrors()) {
				if (loginResponse.hasErrorCode("2034")) {
					IServiceError error = loginResponse.getErrorWithCode("2034");
					Intent intent = new Intent(activity, ECDStandInActivity.class);
					intent.putExtra("ecd_error",
							new StringBuilder(String.valueOf(error.getCode())).append("\n")
									.append(error.getMessage()).toString());
					((HomeActivity) activity).startActivity(intent);
					return;
				}
				UiHelper.showErrorListDialog(((HomeActivity) activity),
						loginResponse.getErrorMessages());
				return;
			}
			ChaseApplication mainApplication = (ChaseApplication) ((HomeActivity) activity).getApplication();
			IProfile profile = mainApplication.getSession().profile;
			HomeActivity.getFlavor();
			if (profile != null) {
				// The preview-disabled-for-all flag is set from the profile's isBillPayEnabled
				// value.
				PreferencesHelper.setAccountPreviewDisabledForAllUsers(profile.isBillPayEnabled());
			}
			if ((profile != null) && (profile.getAgreement() != null)) {
				HomeActivity.getFlavor();
				ChaseDialogFragment.show(
						DialogUtil.userRecordUpdateDialog(profile.getAgreement().getInfoText()), activity);
				return;
			}
			if ((profile != null) && (profile.isMobileDepositEnabled()) && ((ChaseApplication) ((HomeActivity) activity).getApplication())
					.getSharedPreferences("application.preferences", Context.MODE_PRIVATE).getBoolean("show_jpm_upgrade_prompt", true)) {
				((HomeActivity) activity).showDialog("dialogForJPMBranded");
				return;
			}
			((HomeActivity) activity).appUpdateDialogShown = true;
			((HomeActivity) activity).onLoginResultReceived();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			ChaseApplication application = ChaseApplication.getInstance();
			application.setSession((Session) null);
			application.cookieManager.getCookieStore().removeAll();
			CustomerTransactionManager.endTransaction();
		}
	}

	// Logs in with a refresh token; the parameters are the token and the strings for remember-me
	// and fingerprint use. Errors show a list and close the preview.
	public static class LoginWithAuthRefreshTokenTask extends
			CancelablePleaseWaitTask {

		private boolean fingerPrintLogin = false;

		@Override
		protected final Object runInBackground(Object[] parameters) {

			String refreshToken = ((String[]) parameters)[0];
			boolean rememberMeBool = false;
			String rememberMe = ((String[]) parameters)[1];
			if (rememberMe != null) {
				rememberMeBool = Boolean.valueOf(rememberMe);
			}
			String useFingerPrint = ((String[]) parameters)[2];
			if (useFingerPrint != null) {
				this.fingerPrintLogin = Boolean.valueOf(useFingerPrint);
			}
			((HomeActivity) activity).getApplication();
			JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
			Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
			ChaseApplication application = ChaseApplication.getInstance();
			// The login service and the profile service it needs are created once in the shared
			// registry.
			if (registry.loginService == null) {
				if (registry.profileService == null) {
					registry.profileService = new ProfileService(applicationContext, application);
				}
				ProfileService profileService = registry.profileService;
				registry.loginService = new LoginService(applicationContext, application, profileService);
			}
			LoginService loginservice = registry.loginService;
			boolean fingerPrint = this.fingerPrintLogin;
			loginservice.applicationInfo.setSession(null);
			loginservice.applicationInfo.getCookieManager().getCookieStore().removeAll();
			return loginservice.login(null, null, null, null, null, null,
					refreshToken, null, null, rememberMeBool, fingerPrint);
		}

		@Override
		protected final void onTaskComplete(Object result) {
			JPResponse loginResponse = (JPResponse) result;
			if (loginResponse.hasErrors()) {
				UiHelper.showErrorListDialog(((HomeActivity) activity),
						loginResponse.getErrorMessages());
				((HomeActivity) activity).cancelAccountPreviewDialog();
				return;
			}
			// A response without errors is taken to have set the session and its authentication.
			switch (((ChaseApplication) ((HomeActivity) activity)
					.getApplication()).getSession().authentication.getStatus()) {
				// A fingerprint success continues as a normal login; a preview success fetches the
				// account preview.
				case Authentication.STATUS_SUCESS:
					if (this.fingerPrintLogin) {
						((ChaseApplication) ((HomeActivity) activity)
								.getApplication()).getSession().fingerprintLogin = true;
						((HomeActivity) activity).onLoginResultReceived();
						return;
					}
					((HomeActivity) activity).executeTask(
							AccountPreviewProfileTask.class, new Dialog[0]);
					return;

				// These statuses show the fingerprint critical dialog only for fingerprint logins;
				// preview logins get nothing more.
				case Authentication.STATUS_SUSPEND:
				case Authentication.STATUS_INACTIVE:
				case Authentication.STATUS_FRAUD:
				case Authentication.STATUS_SUSPICIOUS:
					if (this.fingerPrintLogin) {
						ChaseDialogFragment.show(
								LoginDialogUtil
										.createFingerprintCriticalDialog(),
								activity);
					}
					break;
				case Authentication.STATUS_PASSWORD:
					((HomeActivity) activity).showDialog(PASSWORD_CHANGED_DIALOG_KEY);
					return;
				case Authentication.STATUS_EXPIRED:
					((HomeActivity) activity).showDialog(ACCOUNT_EXPIRED_DIALOG_KEY);
					return;
				case Authentication.STATUS_TOKEN_EXPIRED:
					if (this.fingerPrintLogin) {
						((HomeActivity) activity).showDialog(FP_TOKEN_EXPIRED_DIALOG);
						return;
					}
					((HomeActivity) activity).showDialog(TOKEN_EXPIRED_DIALOG_NAME);
					return;
				case Authentication.STATUS_CRITICAL:
					if (this.fingerPrintLogin) {
						ChaseDialogFragment.show(
								LoginDialogUtil
										.createFingerprintCriticalDialog(),
								activity);
						return;
					}
					((HomeActivity) activity).showDialog("dialogForCritical");
					return;
				default:
					break;
			}
		}
	}

	// Checks the customer status after an expired token. No response shows a dialog that finishes
	// the screen; service errors show a list; an accepted ECD shows the SHA-1 expired dialog;
	// otherwise the primary contacts are fetched.
	public static class GetCustomerStatusTask extends PleaseWaitTask {
		@Override
		protected final Object runInBackground(Object[] parameters) {

			((HomeActivity) activity).getApplication();
			JPServiceRegistry sr = ChaseApplication.getServiceRegistry();
			Context ctx = ChaseApplication.getInstance().getApplicationContext();
			ChaseApplication app = ChaseApplication.getInstance();
			if (sr.customerStatusService == null) {
				sr.customerStatusService = new CustomerStatusService(ctx, app);
			}
			return sr.customerStatusService.fetchCustomerStatus();
		}

		@Override
		protected final void onTaskComplete(Object result) {
			CustomerStatusResponse customerResponse = (CustomerStatusResponse) result;
			HomeActivity owner = (HomeActivity) activity;
			if (customerResponse == null) {
				UiHelper.showErrorFinishActivityResDialog(owner, com.braletec.sig.android.fingerprint.R.string.error_unable_to_connect);
				return;
			}
			if (customerResponse.hasErrors()) {
				UiHelper.showServiceErrorsDialog(owner,
						customerResponse.getErrorMessages());
				return;
			}
			if (customerResponse.isAnyECDAccepted()) {
				owner.showDialog("dialogForSha1Expired");
				return;
			}
			owner.executeTask(GetPrimaryContactTask.class, new Void[0]);
		}
	}

	// Loads the primary contacts, attaches the session user id, which is empty when there is no
	// authentication, and opens enrollment with them.
	public static class GetPrimaryContactTask extends PleaseWaitTask {
		@Override
		protected final Object runInBackground(Object[] parameters) {

			((HomeActivity) activity).getApplication();
			JPServiceRegistry sr = ChaseApplication.getServiceRegistry();
			Context ctx = ChaseApplication.getInstance().getApplicationContext();
			ChaseApplication app = ChaseApplication.getInstance();
			if (sr.enrollmentUpdateContactsService == null) {
				sr.enrollmentUpdateContactsService = new EnrollmentUpdateContactsService(
						ctx, app);
			}
			return sr.enrollmentUpdateContactsService.getPrimaryContacts();
		}

		@Override
		protected final void onTaskComplete(Object result) {
			PrimaryContactsResponse primaryContactResponse = (PrimaryContactsResponse) result;
			HomeActivity owner = (HomeActivity) activity;
			if (primaryContactResponse == null) {
				UiHelper.showErrorFinishActivityResDialog(owner, com.braletec.sig.android.fingerprint.R.string.error_unable_to_connect);
				return;
			}
			if (primaryContactResponse.hasErrors()) {
				UiHelper.showServiceErrorsDialog(
						owner,
						primaryContactResponse.getErrorMessages());
				return;
			}
			PrimaryContacts primaryContacts = primaryContactResponse
					.getPrimaryContacts();
			Intent intent = new Intent(owner, EnrollmentActivity.class);
			String userId = "";
			if (((ChaseApplication) owner.getApplication()).getSession() != null
					&& ((ChaseApplication) owner.getApplication()).getSession().authentication != null) {
				userId = ((ChaseApplication) owner.getApplication()).getSession().authentication
						.getUserId();
			}

			primaryContacts.setUserId(userId);
			intent.putExtra("primary_contacts", primaryContacts);
			owner.startActivity(intent);
		}
	}

	// Makes blurred portrait and landscape copies of the header image off the main thread. On
	// success it enables the login button and records the source file name, which
	// RetrieveAppImageryTask compares to avoid blurring the same image again.
	private class BlurAndSaveHeaderImageTask extends AsyncTask {
		private HomeActivity homeActivity;

		@Override
		protected Object doInBackground(Object[] params) {
			return blurAndSaveHeaderImage();
		}

		@Override
		protected void onPostExecute(Object result) {
			String fileName = (String) result;
			if (fileName != null) {
				homeActivity.findViewById(R.id.loginButton).setEnabled(true);
				SharedPreferences prefs = ((ChaseApplication) homeActivity.getApplication())
						.getSharedPreferences("application.preferences", MODE_PRIVATE);

				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("blurred_image_filename", fileName != null ? fileName : "");
				editor.commit();
			}
		}

		/**
		 * A bounds-only decode sets the sample size for the screen width in dp, such as 1080 px /
		 * 3.0 = 360. The image, or the bundled background when no file exists, is decoded once
		 * scaled to the width and once to the height, blurred, and saved under fixed names. Any
		 * error gives null.
		 */
		private String blurAndSaveHeaderImage() {
			String currentBgImageFilename = String.format("%s/%s",
					new Object[] { this.homeActivity.getFilesDir(),
							this.homeActivity.getBackgroundImagePath() });
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				DisplayMetrics metrics = this.homeActivity.getApplicationContext().getResources().getDisplayMetrics();
				boolean hasBackgroundImage = this.homeActivity.fileExists(this.homeActivity.getBackgroundImagePath());
				if (hasBackgroundImage) {
					BitmapFactory.decodeFile(currentBgImageFilename, options);
					options.inSampleSize = ImageBlurUtil.calculateInSampleSize(options,
							(int) (metrics.widthPixels / metrics.density));
				} else {
					BitmapFactory
							.decodeResource(this.homeActivity
									.getApplicationContext().getResources(),
									R.drawable.iphone_dock_background_396x408,
									options);
				}
				this.homeActivity.getApplicationContext().getResources()
						.getDisplayMetrics();
				options.inSampleSize = ImageBlurUtil.calculateInSampleSize(
						options, (int) (metrics.widthPixels / metrics.density));

				options.inJustDecodeBounds = false;
				options.inDither = false;

				options.inScaled = false;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inPurgeable = true;
				Bitmap decodedBitmap = hasBackgroundImage ?
						BitmapFactory.decodeFile(currentBgImageFilename, options) :
						BitmapFactory.decodeResource(
								this.homeActivity.getApplicationContext().getResources(),
								R.drawable.iphone_dock_background_396x408,
								options
						);
				Bitmap scaledPortraitBitmap = ImageBlurUtil.scaleToScreenWidth(decodedBitmap,
						this.homeActivity.getApplicationContext());

				Bitmap blurredBitmap = ImageBlurUtil.applyBlur(scaledPortraitBitmap);
				ImageBlurUtil.saveBitmap(blurredBitmap,
						"blurredDockPicturePortrait", this.homeActivity
								.getApplicationContext());
				blurredBitmap.recycle();
				blurredBitmap = ImageBlurUtil.applyBlur(ImageBlurUtil
						.scaleToScreenHeight(hasBackgroundImage ?
										BitmapFactory.decodeFile(currentBgImageFilename, options)
										:
										BitmapFactory
												.decodeResource(
														this.homeActivity.getApplicationContext().getResources(),
														R.drawable.iphone_dock_background_396x408,
														options),
								this.homeActivity.getApplicationContext()));
				ImageBlurUtil.saveBitmap(blurredBitmap,
						"blurredDockPictureLandscape", this.homeActivity
								.getApplicationContext());
				blurredBitmap.recycle();
			} catch (OutOfMemoryError e) {
				System.gc();
				currentBgImageFilename = null;
			} catch (Throwable e) {
				currentBgImageFilename = null;
			}

			return currentBgImageFilename;
		}

		private BlurAndSaveHeaderImageTask() {
			this.homeActivity = HomeActivity.this;
		}
	}

	// Finds a location, gets the imagery configuration, and downloads the header image for that
	// place when it is not stored yet. The result is true only when the image is now available.
	public static class RetrieveAppImageryTask extends ActivityTask {

		@Override
		protected final Object runInBackground(Object[] parameters) {

			location = null;

			boolean retrievedAppImagery = false;
			Location givenLocation = null;
			ChaseApplication application = ChaseApplication.getInstance();
			if (parameters != null && parameters.length > 0) {
				givenLocation = ((Location[]) parameters)[0];
			}
			Location currentKnownLocation = null;
			// A given location older than two minutes is replaced by a new lookup: a fix taken
			// three minutes ago triggers one, while a fix from one minute ago is used as is.
			if (givenLocation != null) {
				Calendar lastKnownLocationTime = Calendar.getInstance();
				lastKnownLocationTime.setTimeInMillis(givenLocation.getTime());
				Calendar cutOffTime = Calendar.getInstance();
				cutOffTime.add(Calendar.MINUTE, -2);

				if (lastKnownLocationTime.before(cutOffTime))
					currentKnownLocation = findCurrentLocation();
				else
					currentKnownLocation = givenLocation;
			} else
				currentKnownLocation = findCurrentLocation();

			if (currentKnownLocation == null) {
				return Boolean.valueOf(false);
			}
			boolean imageryConfigExists = getImageryConfigJson() != null;

			// With no given location the location counts as changed; otherwise any difference in
			// latitude or longitude does.
			boolean locationChanged = givenLocation == null || givenLocation.getLatitude() != currentKnownLocation.getLatitude()
					|| givenLocation.getLongitude() != currentKnownLocation.getLongitude();

			// Nothing to download when neither the configuration nor the location changed and the image is present
			if (imageryConfigExists && !locationChanged) {
				if (activity != null && !((HomeActivity) activity).backgroundImageMissing)
					return Boolean.valueOf(false);

			}

			GeoImageryResponse imageryResponse = fetchGeoImageryResponse();
			if (imageryResponse == null) {
				return Boolean.valueOf(false);
			}
			String currentBackgroundImageUrl = imageryResponse.getCurrentBackgroundImageUrl(activity, currentKnownLocation, ChaseApplication.useSmallImages());
			if (currentBackgroundImageUrl == null)
				return Boolean.valueOf(false);

			String url = (new StringBuilder(String.valueOf(application
					.getEnvironmentValue("cq5"))))
					.append(currentBackgroundImageUrl).toString();
			if (activity == null) {
				return Boolean.valueOf(false);
			}
			// Files older than one month are deleted from the backgrounds folder before the map is
			// checked for the URL.
			FileReferenceMap mapper = ((HomeActivity) activity).backgroundImageMap;
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.MONTH, -1);
			File directory = new File(((HomeActivity) activity).getFilesDir() + "/backgrounds");

			mapper.deleteFilesOlderThan(directory, calendar);

			retrievedAppImagery = mapper.fileNames.containsKey(url);

			// A missing image is saved under a random UUID name with the imagery configuration URL
			// as Referer, and the updated map is stored as JSON under "fileReferenceMap-" plus the
			// map key.
			if (!retrievedAppImagery) {
				String imageName = UUID.randomUUID().toString();
				ChaseApplication chaseApplication2 = ChaseApplication.getInstance();
				JPServiceRegistry serviceRegistry = ChaseApplication.getServiceRegistry();
				Context context = chaseApplication2.getApplicationContext();
				if (serviceRegistry.contentService == null) {
					serviceRegistry.contentService = new ContentService(
							context, chaseApplication2);
				}

				ContentService contentService = serviceRegistry.contentService;
				HashMap<String, String> properties = new HashMap<String, String>(1);

				HomeActivity.getFlavor();
				properties.put("Referer", contentService.getCq5Url("path_geolocated_imagery_configuration"));
				if ((retrievedAppImagery = DownloadFileUtil.downloadFile(url, properties,
						imageName, BACKGROUND_IMAGE_PATH, mapper))) {
					mapper.fileNames.put(url, imageName);
					SharedPreferences.Editor editor = mapper.sp.edit();
					editor.putString("fileReferenceMap-" + mapper.key, Json.toJson(mapper.fileNames));
					editor.commit();
				}
			}
			return Boolean.valueOf(retrievedAppImagery);
		}

		/**
		 * Saves any new location, shows the stored image or the bundled one, rescales it, starts
		 * blurring when the recorded blurred file belongs to another image, and then starts the
		 * intro animation.
		 */
		@Override
		protected final void onTaskComplete(Object result)
		{
			if(location != null)
			{
				((HomeActivity)activity).lastKnownLocation = location;
			}
			HomeActivity owner = (HomeActivity)activity;
			String backgroundImagePath = owner.getBackgroundImagePath();
			PreferencesHelper.setGeoBackgroundImageUrl(backgroundImagePath);
			ImageView ImageView = (ImageView) owner.findViewById(R.id.header);
			if(backgroundImagePath != null && owner.fileExists(backgroundImagePath))
			{
				try
				{
					FileInputStream is = new FileInputStream(owner.getFilesDir() + "/" + backgroundImagePath);
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						ImageView.setImageBitmap(BitmapFactory.decodeStream(is, null, options));
					} finally {
						try {
							is.close();
						} catch (IOException closeException) {
						}
					}
				}
				catch (FileNotFoundException e)
				{
					ImageView.setImageResource(R.drawable.iphone_dock_background_396x408);
				}
			} else
			{
				ImageView.setImageResource(R.drawable.iphone_dock_background_396x408);
			}
			owner.updateHeaderImageMatrix();
			new AppFlavor();
			String currentBgImageFilename = String.format("%s/%s", new Object[] {
					owner.getFilesDir(), owner.getBackgroundImagePath()
			});
			String currentBlurredBackgroundFilename = ((ChaseApplication) owner
					.getApplication()).getSharedPreferences(
					"application.preferences", MODE_PRIVATE)
					.getString("blurred_image_filename", null);
			boolean blurredImageExistsForCurrentImage = currentBlurredBackgroundFilename != null && currentBlurredBackgroundFilename.equals(currentBgImageFilename);
			if(!blurredImageExistsForCurrentImage)
				owner.new BlurAndSaveHeaderImageTask().execute(new Void[0]);
			((HomeActivity) activity).startLogoAnimation();
		}

		/**
		 * Uses the cached configuration when valid; otherwise it fetches one, sorts its regions,
		 * and stores it with the current time so the 24-hour cache applies. Any error gives null.
		 */
		private static GeoImageryResponse fetchGeoImageryResponse() {
			String geoImageryResponseString = getImageryConfigJson();
			ChaseApplication application = ChaseApplication.getInstance();
			JPServiceRegistry sr = ChaseApplication.getServiceRegistry();
			Context context = application.getApplicationContext();
			if (sr.contentService == null) {
				sr.contentService = new ContentService(context, application);
			}
			ContentService contentService = sr.contentService;
			try {
				GeoImageryResponse geoImageryResponse = null;
				if (geoImageryResponseString == null) {
					HomeActivity.getFlavor();
					geoImageryResponse = (GeoImageryResponse) Json.fromJson(contentService.fetchRawResponse("path_geolocated_imagery_configuration"), GeoImageryResponse.class);
					Collections.sort(geoImageryResponse.getRegions());
					SharedPreferences.Editor editor = application.getSharedPreferences("application.preferences", MODE_PRIVATE).edit();
					editor.putString("platform_imagery_configuration", Json.toJson(geoImageryResponse));
					editor.putLong("platform_imagery_config_date", System.currentTimeMillis());
					editor.commit();
				} else {
					geoImageryResponse = (GeoImageryResponse) Json.fromJson(geoImageryResponseString, GeoImageryResponse.class);
				}
				return geoImageryResponse;
			} catch (Exception ex) {
				return null;
			}
		}

		/**
		 * Reset to null at the start of each run and set only by findCurrentLocation, so
		 * onTaskComplete saves only a newly found location.
		 */
		private Location location;

		private Location findCurrentLocation()
		{
			ChaseApplication chaseapplication = ChaseApplication.getInstance();
			JPServiceRegistry serviceregistry = ChaseApplication.getServiceRegistry();
			Context context = chaseapplication.getApplicationContext();
			if(serviceregistry.currentLocationFinder == null)
				serviceregistry.currentLocationFinder = new CurrentLocationFinder(context);
			return location = serviceregistry.currentLocationFinder.getCurrentLocation(15000, 8000F, true);
		}
	}

	// Fetches one-time password contacts and opens the device code screen with them, keeping the
	// notification flow flag. A service exception becomes a generic fatal error in the response,
	// so onTaskComplete shows it as an error list.
	public static class RetrieveContactDetailsTask extends PleaseWaitTask {
		private OneTimePasswordContactsResponse contactsResponse = new OneTimePasswordContactsResponse();

		@Override
		protected final Object runInBackground(Object[] parameters) {
			return fetchContacts();
		}

		@Override
		protected final void onTaskComplete(Object result) {
			OneTimePasswordContactsResponse response = (OneTimePasswordContactsResponse) result;
			if (response.hasErrors()) {
				UiHelper.showErrorListDialog((HomeActivity) activity, response.getErrorMessages());
			} else {
				HomeActivity owner = (HomeActivity) activity;
				ArrayList<OneTimePasswordContact> contacts = response.getContacts();
				Intent intent = new Intent(owner, DeviceCodeNotFoundActivity.class);
				intent.putExtra("otp_contacts", (Serializable) contacts);
				boolean fromNotification = (owner.getIntent() != null)
						&& (owner.getIntent().hasExtra(NOTIFICATION_FLOW));
				if (fromNotification) {
					intent.putExtra(NOTIFICATION_FLOW, true);
				}
				owner.startActivity(intent);
			}
		}

		private OneTimePasswordContactsResponse fetchContacts() {
			((HomeActivity) activity).getApplication();
			JPServiceRegistry sr = ChaseApplication.getServiceRegistry();
			Context ctx = ChaseApplication.getInstance().getApplicationContext();
			ChaseApplication app = ChaseApplication.getInstance();
			if (sr.oneTimePasswordService == null) {
				sr.oneTimePasswordService = new OneTimePasswordService(ctx,
						app);
			}
			OneTimePasswordService oneTimePasswordService = sr.oneTimePasswordService;
			try {
				contactsResponse = oneTimePasswordService
						.getContacts(((ChaseApplication) ((HomeActivity) activity).getApplication()).getSession());
			} catch (ChaseException e) {
				contactsResponse.addGenericFatalError(e,
						"Unable to get OTP contacts.", activity,
						ChaseApplication.getInstance());
			}
			return contactsResponse;
		}
	}

	private static final int HOURS_PER_DAY = 24;
	private static final String PASSWORD_CHANGED_DIALOG_KEY = "dialogPasswordChanged";
	private static final String ACCOUNT_EXPIRED_DIALOG_KEY = "dialogAccountExpired";
	private static final String TOKEN_EXPIRED_DIALOG_NAME = "dialogTokenExpired";
	private static final String NOTIFICATION_FLOW = "notification_flow";
	private static final String FP_TOKEN_EXPIRED_DIALOG = "dialogFingerPrintTokenExpired";
	private static final String ACCOUNT_PREVIEW_DIALOG_KEY = "dialogAccountPreview";
	private static final String AD_PREVIEW_DIALOG_KEY = "dialogAdPreview";
	private static final String RETURNING_TO_LOGON_DIALOG_TAG = "dialogSimpleReturningToLogon";
	private static final String EULA_DIALOG_TAG = "dialogEULA";
	private static final String ACCEPTED_EULA_PREFS_KEY = "eula.accepted";
	private static final String EULA_PREFS_FILE_KEY = "eula";

	// Set by the second-auth status, cleared by a successful login and by setSecondTokenMode, and
	// saved across recreation.
	boolean showSecondToken;
	private boolean hasStack;
	ImageView headerImage;
	ImageView toggleImage;
	private AnimationSet animationSet;
	// Login box top used in the last slider layout; it starts at 0, so the first showPreviewSlider
	// with the box placed always lays out.
	private int loginBoxTop;
	HomeEditText userIdEditText;
	private HomeEditText passwordEditText;
	private HomeEditText tokenEditText;

	private CheckBox saveUserCheckBox;
	private CheckBox tokenUserCheckBox;

	// True once the slider shows; showMobileInitEvents then keeps the ad box hidden.
	public boolean loginSliderShown;
	private EditText secondTokenEditText;

	// Set when the intro starts and saved, so it plays once per screen including after recreation.
	protected boolean hasAnimated = false;
	// Set by a right swipe and saved; onResume then hides the login form and the header keeps its
	// preview scale.
	protected boolean accountPreviewOpen = false;

	// Last preview response with its elapsedRealtime stamp; it is saved across recreation and
	// dropped on a language change or a new intent while the preview is closed.
	protected AccountPreviewProfileResponse accountPreviewResponse;
	StickyListHeadersListView accountListView;
	protected String appUpdateMessage;
	protected String appUpdateUrl;
}
