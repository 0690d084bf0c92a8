/*
 * Shows a captured bill image so the user can retake it or send it for a payee search. The bytes
 * arrive in the intent, are decoded on each resume and are placed into a ScrollImage view. The
 * gesture listener switches on tap between a stretched fit-to-view mode and a scroll mode, and
 * moves the visible window on drag. ImageSearchPayeeTask sends the raw bytes to the payee search
 * service and, depending on the result and flow indicator, opens the search results, a retake
 * dialog or an error dialog. Dialog answers arrive through otto @Subscribe handlers that open the
 * capture, add-payee or manual search screens, each given selectedAccountId.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.IProfile;
import com.braletec.sig.android.domain.ImageCaptureData;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.fragment.dialogs.BillPayDialogUtil;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.billpay.BillPayPayeeSearchResponse;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.event.AlertDialogNegativeEvent;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.squareup.otto.Subscribe;

import java.io.Serializable;

/**
 * This allows user to move image forward for api call or retake image
 */

public class BillPayPayeeImageReviewActivity extends AuthenticatedNavDrawerActivity {
	private IProfile profile;
	/**
	 * accountId is passed from the intent to every screen launched here; message holds the retake
	 * dialog text.
	 */
	String message, accountId;
	private TextView titleView;
	private TextView subtitleView;
	/**
	 * Raw encoded bytes kept so the same image can be sent to the search task.
	 */
	private byte[] imageData;
	private ScrollImage scrollImage;
	/**
	 * Mirrors the view's fit flag and starts true to match setFitImageInView(true) in
	 * onAuthenticatedCreate; each single tap flips it.
	 */
	private boolean fitImageInView = true;
	/**
	 * Set only on a manualFlow search error and forwarded to the add-payee screen when that dialog
	 * is accepted.
	 */
	ImageCaptureData capturedData;

	@Override
	public final void onAuthenticatedCreate(final Bundle savedInstanceState) {
		setContentView(R.layout.activity_bill_pay_payee_image_review);

		Bundle bundle = getIntent().getExtras();
		// With no extras, accountId stays null and is forwarded as null.
		if (bundle != null) {
			accountId = bundle.getString("selectedAccountId");
		}

		final ChaseApplication application = (ChaseApplication) getApplication();
		// Creates an empty Session when none exists, so the profile lookup below has an object to
		// call.
		if (application.getSession() == null) {
			application.setSession(new Session());
		}

		profile = application.getSession().getProfile();
		titleView = (TextView) findViewById(com.braletec.mob.dmf.cax.R.id.title);
		titleView.setText(getString(R.string.bill_pay_payee_image_review_text_2));

		subtitleView = (TextView) findViewById(R.id.subtitle);
		subtitleView.setText(R.string.bill_pay_payee_image_review_text);

		findViewById(R.id.backToSearchButton).setVisibility(View.INVISIBLE);
		findViewById(R.id.payeeImageReviewNextButton).setVisibility(View.GONE);

		final FrameLayout imageFrame = (FrameLayout) findViewById(R.id.content_frame);
		// The detector is fed from the view's touch listener. The view is added at index 0 so the
		// frame's other children draw on top of it.
		final GestureDetector gestureDetector = new GestureDetector(gestureListener);
		scrollImage = new ScrollImage(this);
		scrollImage.setFitImageInView(true);
		final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		scrollImage.setLayoutParams(layoutParams);
		scrollImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View view, final MotionEvent motionEvent) {
				BehaviorAnalyticsAspect.getInstance().trackTouchEvent(view, motionEvent);
				return gestureDetector.onTouchEvent(motionEvent);
			}
		});

		imageFrame.addView(scrollImage, 0);
	}

	@Override
	protected final void onAuthenticatedResume() {
		// The image is decoded again on every resume, not only on create.
		imageData = getIntent().getExtras().getByteArray("image_data");
		Bitmap mybitmap = decodeImage(imageData);

		findViewById(R.id.uploadImageLinearLayout).setVisibility(View.VISIBLE);

		Button retakeImageButton = (Button) findViewById(R.id.retakeImageButton);
		retakeImageButton.setVisibility(View.VISIBLE);
		retakeImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				BehaviorAnalyticsAspect.getInstance().trackViewClick(view);
				Intent intent = new Intent(BillPayPayeeImageReviewActivity.this, BillPayPayeeImageCaptureActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.putExtra("selectedAccountId", accountId);
				startActivity(intent);
			}
		});

		Button useImage = (Button) findViewById(R.id.useImageButton);
		useImage.setVisibility(View.VISIBLE);
		useImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				BehaviorAnalyticsAspect.getInstance().trackViewClick(view);
				// The bytes are wrapped in a byte[][], which the task unwraps at index 0.
				executeTask(ImageSearchPayeeTask.class, new byte[][]{imageData});
			}
		});

		// When decoding fails the view gets no new bitmap, and onDraw returns early while its
		// bitmap is null.
		if (mybitmap != null) {
			scrollImage.setImage(mybitmap);
		}
	}

	/**
	 * Reads only the header on the first pass and decodes the pixels on the second pass, returning
	 * null on an unreadable header or on OutOfMemoryError.
	 */
	private static Bitmap decodeImage(final byte[] imageFileData) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(imageFileData, 0, imageFileData.length, opts);

			// BitmapFactory reports -1 dimensions when it cannot parse the data, so such input
			// yields null without a full decode.
			if (opts.mCancel || opts.outWidth == -1 || opts.outHeight == -1) {
				return null;
			}

			opts.inJustDecodeBounds = false;
			opts.inDither = false;
			opts.inPurgeable = true;
			// RGB_565 uses 2 bytes per pixel, so a 2000x1500 image needs about 6 MB instead of 12
			// MB as ARGB_8888.
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			return BitmapFactory.decodeByteArray(imageFileData, 0, imageFileData.length, opts);

		} catch (OutOfMemoryError e) {
			// not enough memory to decode the image
			return null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycling releases the pixel memory now instead of waiting for garbage collection; the
		// fields are then cleared.
		if (scrollImage.bitmap != null) {
			scrollImage.bitmap.recycle();
		}
		scrollImage.bitmap = null;
		scrollImage = null;
	}

	@Subscribe
	public void onPositiveButtonClick(final AlertDialogPositiveEvent event) {
		String tag = event.dialogTag;

		// The retake tag reopens capture with NO_HISTORY so the capture screen is not kept on the
		// back stack. The partial-data tag opens add-payee with the data stored by the search
		// task.
		if (tag.contentEquals("RetakeImagePayeeDialog")) {
			Intent intent = new Intent(BillPayPayeeImageReviewActivity.this, BillPayPayeeImageCaptureActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putExtra("selectedAccountId", accountId);
			startActivity(intent);
		} else if (tag.contentEquals("partialDataFromImageScan")) {
			Intent intent = new Intent(BillPayPayeeImageReviewActivity.this, BillPayPayeeAddActivity.class);
			intent.putExtra("selectedAccountId", accountId);
			intent.putExtra("image_capture_data", capturedData);
			startActivity(intent);
		}
	}

	/**
	 * Every negative answer, whatever its dialog tag, leads to the manual search screen.
	 */
	@Subscribe
	public void onNegativeButtonClick(final AlertDialogNegativeEvent event) {
		Intent intent = new Intent(BillPayPayeeImageReviewActivity.this, BillPayPayeeSearchManuallyActivity.class);
		intent.putExtra("selectedAccountId", accountId);
		startActivity(intent);
	}

	public static class ImageSearchPayeeTask extends PleaseWaitTask {

		@Override
		protected final Object doInBackground(final Object... params) {
			// params is the byte[][] built in the use-image click handler; element 0 is the image.
			byte[] _imageData = ((byte[][]) params)[0];
			((BillPayPayeeImageReviewActivity) activity).getApplication();
			ChaseApplication.getInstance();
			return JPServiceRegistry.createBillPayPayeeService(ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance()).searchPayeeByImage(_imageData);
		}

		@Override
		protected final void onTaskComplete(final Object response) {
			BillPayPayeeSearchResponse searchResponse = (BillPayPayeeSearchResponse) response;
			// On success the merchant matches, amount due, due date, account id and full captured
			// data are all passed to the results screen.
			if (!searchResponse.hasErrors()) {
				// fire off BillPayPayeeSearchResultActivity
				BillPayPayeeImageReviewActivity activity = (BillPayPayeeImageReviewActivity) this.activity;
				Intent intent = new Intent(activity, BillPayPayeeSearchResultActivity.class);
				intent.putExtra("image_search_results", (Serializable) searchResponse.getMerchantPayees());
				intent.putExtra("scheduled_amount_due", searchResponse.getCapturedData().getAmountDue());
				intent.putExtra("scheduled_due_date", searchResponse.getCapturedData().getDueDate());
				intent.putExtra("selectedAccountId", activity.accountId);
				intent.putExtra("image_capture_data", searchResponse.getCapturedData());
				activity.startActivity(intent);
			} else {

				final BillPayPayeeImageReviewActivity activity = (BillPayPayeeImageReviewActivity) this.activity;
				// Only the retake and manual flows use this first error; any other flow shows the
				// whole error list.
				IServiceError error = searchResponse.getErrorMessages().get(0);
				if ("retakeFlow".equals(searchResponse.getFlowIndicator())) {
					activity.message = error.getMessage();
					ChaseDialogFragment.show(BillPayDialogUtil.retakeImagePayeeDialog(activity.message), activity);
				} else if ("manualFlow".equals(searchResponse.getFlowIndicator())) {
					UiHelper.showNavDrawerErrorDialog(activity, "partialDataFromImageScan", error);
					// This is set right after the dialog is shown; the positive handler reads it
					// when the user taps.
					activity.capturedData = searchResponse.getCapturedData();
				} else {
					UiHelper.showErrorListDialog(activity, searchResponse.getErrorMessages());
				}
			}
		}
	}

	/**
	 * Detects gestures on the image.
	 */
	private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onDown(final MotionEvent motionEvent) {
			// Returning true for the down event makes the touch listener return true, so the view
			// keeps receiving the gesture and the detector can report taps and scrolls.
			return true;
		}

		@Override
		public void onShowPress(final MotionEvent motionEvent) {
		}

		@Override
		public boolean onSingleTapUp(final MotionEvent motionEvent) {
			// toggle fit image in view
			fitImageInView = !fitImageInView;
			// Switches between stretching the whole image and viewing it at full size with
			// scrolling.
			scrollImage.setFitImageInView(fitImageInView);
			return true;
		}

		// The distances are the finger movement since the previous scroll event and are added to
		// the offsets.
		@Override
		public boolean onScroll(final MotionEvent motionEvent, final MotionEvent motionEvent1, final float distanceX, final float distanceY) {
			// calls onDraw
			scrollImage.scroll(distanceX, distanceY);
			return true;
		}

		@Override
		public void onLongPress(final MotionEvent motionEvent) {
		}

		// Flings are consumed without moving the image.
		@Override
		public boolean onFling(final MotionEvent motionEvent, final MotionEvent motionEvent1, final float x, final float y) {
			return true;
		}
	};

	/**
	 * View class to scroll view and image.
	 */
	private static class ScrollImage extends View {
		/**
		 * Package-visible so the activity's onDestroy can recycle it.
		 */
		Bitmap bitmap;
		private int imageWidth;
		private int imageHeight;
		private int maxScrollX;
		private int maxScrollY;
		// if true: the complete image is scaled to fill the view
		private boolean fitImage;
		private final Paint paint = new Paint();
		/**
		 * Offsets into the bitmap in pixels; onDraw clamps them to the valid range before use.
		 */
		int scrollX = 0, scrollY = 0;

		public ScrollImage(final Context context) {
			super(context);
		}

		public void scroll(final float dx, final float dy) {
			// Moves of 4 px or less are ignored. The compound assignment truncates the float, so
			// scrollX 100 with dx -12.6 becomes 87.
			if (Math.abs(dx) > 4) {
				scrollX += dx;
			}
			if (Math.abs(dy) > 4) {
				scrollY += dy;
			}
			// Redrawing runs onDraw, which clamps the new offsets.
			invalidate();
		}

		public void setFitImageInView(final boolean fitImage) {
			this.fitImage = fitImage;
			invalidate();
		}

		@Override
		protected void onDraw(final Canvas canvas) {
			// Drawing nothing before an image is set avoids a division by zero in the scale
			// factors.
			if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
				return;
			}

			if (fitImage) {
				// fit image into canvas

				int bitmapWidth = bitmap.getWidth();
				int bitmapHeight = bitmap.getHeight();
				int canvasHeight = getHeight();
				int canvasWidth = getWidth();

				// Each axis is scaled separately, so the aspect ratio is not kept. For example, a
				// 1000x500 bitmap in a 500x1000 view gets scales 0.5 and 2.0. A scaled copy is
				// created on every draw.
				float scaleWidth = ((float) canvasWidth) / bitmapWidth;
				float scaleHeight = ((float) canvasHeight) / bitmapHeight;

				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);

				Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0,
						bitmapWidth, bitmapHeight, matrix, true);

				canvas.drawBitmap(bitmap2, 0, 0, paint);

			} else {
				// allow to scroll

				maxScrollX = imageWidth - getWidth();
				// The scroll range is the image size minus the view size, floored at 0. For
				// example, a 1200 px wide image in an 800 px view gives 400, and a narrower image
				// gives 0.
				maxScrollY = imageHeight - getHeight();
				maxScrollX = maxScrollX < 0 ? 0 : maxScrollX;
				maxScrollY = maxScrollY < 0 ? 0 : maxScrollY;

				// Offsets are clamped into 0 to max, so scrollX 500 becomes 400 and -20 becomes 0.
				scrollX = Math.min(scrollX, maxScrollX);
				scrollX = Math.max(scrollX, 0);
				scrollY = Math.min(scrollY, maxScrollY);
				scrollY = Math.max(scrollY, 0);

				// The source window is at most the image size, but the destination is the whole
				// canvas. A 300 px wide image in an 800 px view is therefore stretched by 8/3.
				int canvasWidth = imageWidth < getWidth() ? imageWidth : getWidth();
				int canvasHeight = imageHeight < getHeight() ? imageHeight : getHeight();

				Rect src = new Rect(scrollX, scrollY, scrollX + canvasWidth, scrollY + canvasHeight);
				Rect dst = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());

				canvas.drawBitmap(bitmap, src, dst, paint);
			}
		}

		/**
		 * Stores the dimensions that scroll mode uses for its bounds.
		 */
		public void setImage(final Bitmap bitmap) {
			this.bitmap = bitmap;
			imageWidth = bitmap.getWidth();
			imageHeight = bitmap.getHeight();
		}
	}

}
