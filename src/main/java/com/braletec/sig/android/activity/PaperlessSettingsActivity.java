/*
 * Shows the paperless settings screen by hosting a PaperlessFragment that reaches back to the
 * activity through a mediator holding only a weak reference to it. On first creation the response
 * comes from the intent extra "paperless_response". On recreation it comes from the saved-state
 * key "paperlessResponse", and the fragment is looked up by its tag instead of being rebuilt. Back
 * and Up both open the same cancel dialog while the fragment has pending changes. Otto dialog
 * events for the language speedbump either clear the inherited speedbump flag or download a sample
 * PDF whose URL comes from the content service.
 */
package com.braletec.sig.android.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MenuItem;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.activity.task.DownloadFileTask;
import com.braletec.sig.android.domain.PaperlessResponse;
import com.braletec.sig.android.fragment.IMediatorPaperless;
import com.braletec.sig.android.fragment.PaperlessFragment;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.content.ContentService;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.event.AlertDialogNegativeEvent;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;

@ScreenDetail(values = "paperless/settings")
public class PaperlessSettingsActivity extends AuthenticatedNavDrawerActivity
{
	/**
	 * May be null if the tag lookup after recreation finds nothing, which is why both navigation
	 * handlers check it before asking about pending changes.
	 */
	private PaperlessFragment paperlessFragment;
	/**
	 * Shared with the fragment through the mediator's getter and setter, and persisted across
	 * recreation by onSaveInstanceState.
	 */
	private PaperlessResponse paperlessResponse;

	@Override
	public final void onAuthenticatedCreate(Bundle savedInstanceState)
	{
		inflateContentWithToolbar(R.layout.paperless_page);
		setTitle(R.string.menu_paperless_settings);

		// The fragment manager restores the fragment itself after recreation, so adding it again
		// here would put a second instance under the same tag.
		if (savedInstanceState == null)
		{
			paperlessResponse = (PaperlessResponse) getIntent().getSerializableExtra("paperless_response");
			paperlessFragment = new PaperlessFragment();
			// Assigned before the transaction is committed, so the mediator is already in place
			// when the fragment attaches.
			paperlessFragment.mediator = new PaperlessMediator(this);

			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.paperless_content, paperlessFragment, "paperless")
					.commit();
		}
		else
		{
			// The key differs from the intent extra's key, so both spellings must stay in step
			// with their writers.
			paperlessResponse = (PaperlessResponse) savedInstanceState.getSerializable("paperlessResponse");
			paperlessFragment = (PaperlessFragment) getSupportFragmentManager().findFragmentByTag("paperless");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Only Up with pending changes is intercepted; returning true consumes the item so the
		// superclass does not navigate.
		if (item.getItemId() == android.R.id.home && paperlessFragment != null && paperlessFragment.hasPendingChanges())
		{
			Bundle dialogOptions = new Bundle();
			// The flag records whether the dialog was opened from Up (true) or from Back (false).
			dialogOptions.putBoolean("shouldNavigateUpOnDismiss", true);
			showDialogFragment("dialogCancelPaperlessSetting", dialogOptions);

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		if (paperlessFragment != null && paperlessFragment.hasPendingChanges())
		{
			Bundle dialogOptions = new Bundle();
			dialogOptions.putBoolean("shouldNavigateUpOnDismiss", false);
			showDialogFragment("dialogCancelPaperlessSetting", dialogOptions);
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putSerializable("paperlessResponse", paperlessResponse);
	}

	@Subscribe
	public void onPositiveButtonClick(AlertDialogPositiveEvent event)
	{
		// Every dialog posts these events on the shared bus, so the tag picks out the speedbump
		// dialog.
		if (event.tag.contentEquals("dialogLanguageSpeedbump"))
		{
			speedbumpActive = false;
		}
	}

	@Subscribe
	public void onNegativeButtonClick(AlertDialogNegativeEvent event)
	{
		if (event.tag.contentEquals("dialogLanguageSpeedbump"))
		{
			getApplication();
			JPServiceRegistry serviceRegistry = ChaseApplication.getServiceRegistry();
			Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
			ChaseApplication application = ChaseApplication.getInstance();
			// The content service is created on first use
			if (serviceRegistry.contentService == null)
			{
				// The new service is stored in the registry, so later calls reuse it.
				serviceRegistry.contentService = new ContentService(applicationContext, application);
			}
			// The sample PDF's URL is looked up by key and passed to the download task as its only
			// argument.
			String sampleFilePath = serviceRegistry.contentService.getCq5Url("path_paperless_sample_pdf");
			executeTask(DownloadFileTask.class, new String[]{sampleFilePath});
		}
	}

	private static class PaperlessMediator implements IMediatorPaperless
	{
		/**
		 * A weak reference keeps the fragment-held mediator from keeping a finished activity
		 * alive.
		 */
		private WeakReference<Activity> activityRef;

		PaperlessMediator(PaperlessSettingsActivity paperlessSettingsActivity)
		{
			activityRef = new WeakReference<Activity>(paperlessSettingsActivity);
		}

		@Override
		public final void setActivity(Activity activity)
		{
			// Lets the fragment point the mediator at a new activity instance.
			this.activityRef = new WeakReference<Activity>(activity);
		}

		@Override
		public final PaperlessResponse getResponse()
		{
			// Reads the activity's own field, so the fragment and the activity see the same
			// response object.
			final PaperlessSettingsActivity activity = activityRef != null ? (PaperlessSettingsActivity) activityRef.get() : null;
			return activity.paperlessResponse;
		}

		@Override
		public final void setPaperlessResponse(PaperlessResponse paperlessResponse)
		{
			final PaperlessSettingsActivity activity = activityRef != null ? (PaperlessSettingsActivity) activityRef.get() : null;
			// Writing into the activity field means onSaveInstanceState persists whatever the
			// fragment last set.
			activity.paperlessResponse = paperlessResponse;
		}

		@Override
		public final String getTitle()
		{
			final PaperlessSettingsActivity activity = activityRef != null ? (PaperlessSettingsActivity) activityRef.get() : null;
			return activity.getString(R.string.details_time_of_service);
		}

		/**
		 * These flags return fixed values whatever the response holds: unchanged, not enrolled,
		 * paperless, not eligible.
		 */
		@Override
		public final boolean isChanged()
		{
			return false;
		}

		@Override
		public final boolean isEnrolled()
		{
			return false;
		}

		@Override
		public final boolean isPaperless()
		{
			return true;
		}

		@Override
		public final void onFinished()
		{
		}

		@Override
		public final void save()
		{
		}

		@Override
		public final void reset()
		{
			final PaperlessSettingsActivity activity = activityRef != null ? (PaperlessSettingsActivity) activityRef.get() : null;
			// Instead of reverting anything, reset only shows a notification dialog on the
			// activity.
			UiHelper.showSimpleDialog(activity, activity.getString(R.string.settings_paperless_notification));
		}

		@Override
		public final boolean isEligible()
		{
			return false;
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		/**
		 * Used only by CREATOR; it leaves activityRef null, so setActivity must run before any
		 * method that reads the activity.
		 */
		protected PaperlessMediator()
		{
		}

		/**
		 * Nothing is written, so a parcel round trip yields a mediator with no activity attached.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
		}

		public static final Parcelable.Creator<PaperlessMediator> CREATOR = new Parcelable.Creator<PaperlessMediator>()
		{
			@Override
			public PaperlessMediator createFromParcel(Parcel in)
			{
				return new PaperlessMediator();
			}

			@Override
			public PaperlessMediator[] newArray(int size)
			{
				return new PaperlessMediator[size];
			}
		};
	}
}
