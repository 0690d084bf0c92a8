package com.braletec.sig.android.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.Display;
import android.view.WindowManager;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.task.CancelablePleaseWaitTask;
import com.braletec.sig.android.domain.ImageResponse;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.service.DepositTransactionDetailsService;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.SplashResponse;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.util.imagebrowser.BitmapUtil;

/**
 * This access point can be used by application components to control the image download tasks and access image meta data locally.
 * 
 */
public class CheckImageDownloader
{

	/** Our cache storage */
	private static LruCache<String, IImageData> cache;

	/** Singleton instance */
	private static volatile CheckImageDownloader instance;

	/**
	 * This default constructor is private to prevent instantiation from outside the class.
	 */
	private CheckImageDownloader()
	{
	}

	/**
	 * Get the singleton instance.
	 * 
	 * @return CheckImageDownloader singleton object.
	 */
	public static CheckImageDownloader getInstance()
	{
		// Double-checked locking: the field is volatile so a second thread never sees a half-built
		// instance, and the lock is taken only while the instance is still null.
		if (instance == null)
		{
			synchronized (CheckImageDownloader.class)
			{
				if (instance == null)
				{
					instance = new CheckImageDownloader();
				}
			}
		}
		return instance;
	}

	/**
	 * Runs when the class loads, so ChaseApplication.getInstance() must already return a live
	 * application before any member here is first touched.
	 */
	static
	{
		initCache();
	}

	/**
	 * Configure our cache. We allocate 1/4 of the allotted heap space.
	 */
	private static void initCache()
	{
		ActivityManager am = (ActivityManager) ChaseApplication.getInstance()
				.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		// getMemoryClass reports megabytes and 1 << 10 << 10 is 1,048,576, so a 64 MB class gives
		// 67,108,864 and a maximum cache size of 16,777,216.
		int cacheSize = (1 << 10 << 10) * am.getMemoryClass();
		cache = new LruCache<String, IImageData>(cacheSize / 4)
		{
			@Override
			protected int sizeOf(String key, IImageData value)
			{
				BitmapDrawable drawable = value.getDrawable();
				return (drawable != null && drawable.getBitmap() != null) ? drawable.getBitmap().getByteCount() : 1;
			}
		};
	}

	/**
	 * Can be used to query a check image item from the cache. If no entry was found then an empty check image data object will be returned instead.
	 * 
	 * @param key the cache key
	 * @return check image data object, never null
	 */
	public static IImageData getImageData(String key)
	{
		// The cache is re-created lazily whenever it is null, so callers never need to initialise
		// it first.
		if (cache == null)
		{
			initCache();
		}
		@SuppressWarnings("unchecked")
		IImageData<?> data = cache.get(key);
		// Never returns null: a miss yields an empty CheckImageData whose drawable and meta data
		// are both null.
		return (data != null ? data : new CheckImageData());
	}

	/**
	 * Clear all cache items.
	 */
	public static void clearCache()
	{
		if (cache != null)
		{
			cache.evictAll();
		}
	}

	/**
	 * Forgets the singleton and the cache; both are made again on next use.
	 */
	public static void reset()
	{
		instance = null;
		cache = null;
	}

	/**
	 * Call to initiate an asynchronous download task to retrieve check image data. If the data exists in the cache, then the 'onImageLoaded' method will
	 * be invoked on the task. Otherwise, the image data will be queried from the server.
	 * 
	 * @param activity calling activity.
	 * @param task download task to execute.
	 * @param accountId account ID the check image belongs to
	 * @param amountStr the check amount as string format
	 * @param currentSide the side of the check being viewed (front or back).
	 */
	public static void startDownload(JPActivity activity,
			Class<? extends DownloadImageTask> task, String accountId,
			String accountNickname, String encryptedCheckNumber,
			String amountStr, String imageId, String transactionDate,
			String payee, String memo, String frontImageMissing,
			String backImageMissing, String tranCode, String currentSide)
	{
		ChaseApplication application = ((ChaseApplication) activity.getApplication());
		// A missing session is replaced with a new one so the field reads below cannot fail on
		// null.
		if (application.session == null)
		{
			application.session = new Session();
		}
		// A limited session is refused before any task starts, so no request is sent.
		if (application.session.limitedQasReference)
		{
			UiHelper.showSimpleDialog(activity, activity.getString(R.string.check_images_qas_limited_error));
			return;
		}

		ChaseApplication application2 = ((ChaseApplication) activity.getApplication());
		if (application2.session == null)
		{
			application2.session = new Session();
		}
		SplashResponse splashResponse = application2.session.splashResponse;
		// With no splash response, a default SplashResponse decides whether check images are
		// blocked.
		if ((splashResponse != null ? splashResponse : new SplashResponse())
				.isCheckImagesBlocked())
		{
			ChaseApplication application3 = ((ChaseApplication) activity.getApplication());
			if (application3.session == null)
			{
				application3.session = new Session();
			}
			SplashResponse splashResponse3 = application3.session.splashResponse;
			UiHelper.showSimpleDialog(activity,
					(splashResponse3 != null ? splashResponse3 : new SplashResponse())
							.getCheckImagesMessage());
			return;
		}
		// The array order is a contract: doInBackground40 reads these values by position, 0
		// through 11.
		activity.executeTask(task, new String[]
		{ accountId, accountNickname, encryptedCheckNumber, amountStr, imageId, transactionDate, payee, memo, frontImageMissing, backImageMissing,
				tranCode, currentSide });
	}

	/**
	 * Parcelable holder for all of the data describing a downloaded check image.
	 * 
	 */
	public static class CheckImageMetaData implements Parcelable
	{

		/**
		 * Android needs this static CREATOR to rebuild the object from a Parcel.
		 */
		public static final Parcelable.Creator<CheckImageMetaData> CREATOR = new Parcelable.Creator<CheckImageMetaData>()
		{
			public CheckImageMetaData createFromParcel(Parcel in)
			{
				return new CheckImageMetaData(in);
			}

			public CheckImageMetaData[] newArray(int size)
			{
				return new CheckImageMetaData[size];
			}
		};

		String accountNumber;
		String routingNumber;
		String checkNumber;
		String amount;
		String cacheKey;
		String issueDate;
		String payee;
		String memo;
		String frontImageId;
		String backImageId;
		String imageType;
		String imageSide;

		public CheckImageMetaData()
		{
		}

		public CheckImageMetaData(String accountNumber, String routingNumber,
				String checkNumber, String amount, String cacheKey,
				String issueDate, String payee, String memo,
				String frontImageId, String backImageId, String imageType,
				String imageSide)
		{
			this.accountNumber = accountNumber;
			this.routingNumber = routingNumber;
			this.checkNumber = checkNumber;
			this.amount = amount;
			this.cacheKey = cacheKey;
			this.issueDate = issueDate;
			this.payee = payee;
			this.memo = memo;
			this.frontImageId = frontImageId;
			this.backImageId = backImageId;
			this.imageType = imageType;
			this.imageSide = imageSide;
		}

		/**
		 * Must read fields in exactly the order writeToParcel writes them, since parcel strings
		 * carry no names.
		 */
		protected CheckImageMetaData(Parcel in)
		{
			accountNumber = in.readString();
			routingNumber = in.readString();
			checkNumber = in.readString();
			amount = in.readString();
			cacheKey = in.readString();
			issueDate = in.readString();
			payee = in.readString();
			memo = in.readString();
			frontImageId = in.readString();
			backImageId = in.readString();
			imageType = in.readString();
			imageSide = in.readString();
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			// Keep in step with the Parcel constructor; reordering or adding a field here breaks
			// unparcelling.
			dest.writeString(accountNumber);
			dest.writeString(routingNumber);
			dest.writeString(checkNumber);
			dest.writeString(amount);
			dest.writeString(cacheKey);
			dest.writeString(issueDate);
			dest.writeString(payee);
			dest.writeString(memo);
			dest.writeString(frontImageId);
			dest.writeString(backImageId);
			dest.writeString(imageType);
			dest.writeString(imageSide);
		}
	}

	/**
	 * Interface which can be used to pass check image data around.
	 * 
	 * 
	 */
	public static interface IImageData<T> extends Parcelable
	{
		/**
		 * Get the check image drawable.
		 * 
		 * @return the check image drawable
		 */
		BitmapDrawable getDrawable();

		/**
		 * Get the optional meta data for the image.
		 * 
		 * @return meta data or null if it doesn't exist.
		 */
		T getMetaData();
	}

	/**
	 * Default implementation of the <code>IImageData</code> interface
	 */
	public static class CheckImageData implements IImageData<CheckImageMetaData>
	{
		private BitmapDrawable drawable;
		private CheckImageMetaData metaData;

		/**
		 * @see com.braletec.sig.android.activity.CheckImageDownloader.IImageData#getMetaData()
		 */
		@Override
		public final CheckImageMetaData getMetaData()
		{
			return metaData;
		}

		/**
		 * @see com.braletec.sig.android.activity.CheckImageDownloader.IImageData#getDrawable()
		 */
		@Override
		public final BitmapDrawable getDrawable()
		{
			return drawable;
		}

		public CheckImageData()
		{
		}

		public CheckImageData(BitmapDrawable drawable, CheckImageMetaData metaData)
		{
			this.drawable = drawable;
			this.metaData = metaData;
		}

		protected CheckImageData(Parcel in)
		{
			// Reads the drawable first and then the meta data, matching the write order in
			// writeToParcel.
			this.drawable = (BitmapDrawable) in.readValue(Bitmap.class.getClassLoader());
			this.metaData = (CheckImageMetaData) in.readValue(CheckImageMetaData.class.getClassLoader());
		}

		public static final Parcelable.Creator<CheckImageData> CREATOR = new Parcelable.Creator<CheckImageData>()
		{
			public CheckImageData createFromParcel(Parcel in)
			{
				return new CheckImageData(in);
			}

			public CheckImageData[] newArray(int size)
			{
				return new CheckImageData[size];
			}
		};

		/**
		 * @see android.os.Parcelable#describeContents()
		 */
		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags)
		{
			out.writeValue(this.drawable);
			out.writeValue(this.metaData);
		}
	}

	/**
	 * The base download task that should be extended for use outside this class.
	 * 
	 * 
	 */
	public static abstract class DownloadImageTask extends CancelablePleaseWaitTask
	{
		/**
		 * Shows an error dialog for a failed download, otherwise hands the meta data to the subclass.
		 */
		@Override
		protected final void onTaskComplete(Object imageResponseWrapper)
		{
			ImageResponseWrapper wrapper = (ImageResponseWrapper) imageResponseWrapper;
			if (wrapper == null)
			{
				UiHelper.showErrorDialog(activity, R.string.check_images_generic_error);
				return;
			}
			ImageResponse imageResponse = wrapper.response;
			CheckImageMetaData metaData = wrapper.metaData;
			if (imageResponse != null)
			{
				if (imageResponse.hasErrors())
				{
					// Error code "404" gets its own message; every other error shows the generic
					// one.
					if (imageResponse.hasErrorCode("404"))
					{
						UiHelper.showErrorDialog(activity, R.string.check_images_no_longer_available_error);
					}
					else
					{
						UiHelper.showErrorDialog(activity, R.string.check_images_generic_error);
					}
					return;
				}
			}
			else
			{
				UiHelper.showErrorDialog(activity, R.string.check_images_generic_error);
				return;
			}

			onImageLoaded(metaData);
		}

		/**
		 * Real background logic to fetch check image data.
		 */
		@Override
		protected final Object runInBackground(Object... params)
		{
			ImageResponseWrapper wrapper = new ImageResponseWrapper();

			try
			{
				String accountId = (String) params[0];
				String accountNickname = (String) params[1];
				String encryptedCheckNumber = (String) params[2];
				String amountStr = (String) params[3];
				String imageId = (String) params[4];
				String transactionDate = (String) params[5];
				String payee = (String) params[6];
				String memo = (String) params[7];
				String frontImageMissing = (String) params[8];
				String backImageMissing = (String) params[9];
				String tranCode = (String) params[10];
				String currentSide = (String) params[11];

				// verify the image request data is valid
				boolean errors = false;
				String[] criticals = new String[]
				{ accountId, accountNickname, amountStr, imageId };
				for (String item : criticals)
				{
					// Any critical value for which StringUtil.C returns true marks the request
					// invalid, and the loop stops at the first one.
					if (StringUtil.isBlank(item))
					{
						errors = true;
						break;
					}
				}

				// Only when StringUtil.C holds for both the check number and the tran code is the
				// request rejected; either one alone is enough.
				errors = (errors ? errors : (StringUtil.isBlank(encryptedCheckNumber) && StringUtil.isBlank(tranCode)));

				if (!errors)
				{
					// Cache entries are keyed by imageId only.
					IImageData imageData = CheckImageDownloader.getImageData(imageId);
					BitmapDrawable drawable = null;
					CheckImageMetaData metaData = null;
					if (imageData != null)
					{
						metaData = (CheckImageMetaData) imageData.getMetaData();
						drawable = imageData.getDrawable();
					}
					// validate enough parameters are the same to assume the same
					if (drawable != null && metaData != null
							&& TextUtils.equals(encryptedCheckNumber, metaData.checkNumber)
							&& amountStr.equals(metaData.amount))
					{
						// we already have it in the cache, don't do anything
						// else
						wrapper.response = new ImageResponse();
						wrapper.metaData = metaData;
					}
					else
					{
						activity.getApplication();
						JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
						Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
						ChaseApplication chaseApplication = ChaseApplication.getInstance();
						// The service is created once and then reused through the registry.
						if (registry.depositTransactionDetailsService == null)
						{
							registry.depositTransactionDetailsService = new DepositTransactionDetailsService(applicationContext, chaseApplication);
						}

						// we don't have it, download the image
						ImageResponse response = registry.depositTransactionDetailsService.fetchDepositImage(accountId,
								accountNickname, encryptedCheckNumber, amountStr, imageId,
								tranCode);

						if (!response.hasErrors())
						{
							// decode the image scaled to the screen size
							Display display = ((WindowManager) ChaseApplication.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
							Point size = new Point();
							display.getSize(size);

							int width = size.x;
							int height = size.y;

							byte[] imageBytes = response.getImageContent();

							// Decoding is sampled to the screen size to keep the bitmap small in
							// memory.
							Bitmap bitmap = BitmapUtil.decodeSampledBytes(imageBytes, width, height);
							// The constructor is positional: accountNickname lands in
							// routingNumber, imageId in cacheKey, transactionDate in issueDate,
							// frontImageMissing and backImageMissing in the image id fields, and
							// tranCode in imageType.
							metaData = new CheckImageMetaData(accountId, accountNickname,
									encryptedCheckNumber,
									amountStr, imageId, transactionDate, payee, memo,
									frontImageMissing, backImageMissing, tranCode, currentSide);

							if (cache == null)
							{
								initCache();
							}
							// Only successful responses are cached, so a failed fetch leaves any
							// earlier entry in place.
							cache.put(imageId, new CheckImageData(new BitmapDrawable(activity.getResources(), bitmap), metaData));
						}
						// On an error response, metaData still holds whatever the cache lookup
						// gave; onPostExecute40 returns before using it.
						wrapper.response = response;
						wrapper.metaData = metaData;
					}
				}
			}
			catch (Throwable t)
			{
				Log.e("CheckImageDownloader", "Check image download failed", t);
			}
			// Failed validation or any Throwable leaves response null, which onPostExecute40 shows
			// as the generic error.
			return wrapper;
		}

		/**
		 * Callback for handling when the image has been loaded and is ready to be displayed. If any error occurs it is reported in the main activity.
		 * 
		 * @param metaData the image meta data containing all of the information required for display.
		 */
		protected abstract void onImageLoaded(CheckImageMetaData metaData);
	}

	/**
	 * An internal container class only used to wrap up the response from a service request and the image meta data (key and other data).
	 * 
	 * 
	 */
	public static class ImageResponseWrapper
	{
		ImageResponse response;
		CheckImageMetaData metaData;
	}
}
