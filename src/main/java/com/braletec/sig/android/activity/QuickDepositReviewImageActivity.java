/*
 * Shows a captured check image, decoded from the "image_data" bytes, for review and sends the user
 * on to the next step. onCreateScreen sets up the toolbar, the title and the continue and
 * flash-button handlers. onResume decodes the image and, unless review-only mode is set, shows and
 * wires the Retake and Next buttons. Retake and the back key return to the capture screen through
 * startCaptureActivity. Next stores the image as the front or back side of the QuickDeposit
 * carried in the "quick_deposit" extra. The edit menu item, the flash button and the back key
 * switch between the overview layout and the check-to-front layout.
 */
package com.braletec.sig.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.QuickDeposit;
import com.braletec.sig.android.util.Cast;

@MoveMoneyFlow
public class QuickDepositReviewImageActivity extends JPActivity {
	/**
	 * Read from "qd_review_only_mode" in onResume, defaulting to false; when true the Retake/Next
	 * bar is neither shown nor wired here.
	 */
	private boolean reviewOnlyMode = false;
	/**
	 * Only "qd_check_front_image" counts as the front side; updateTitleForSide treats any other
	 * non-null value as the back.
	 */
	private String imageSide;
	/**
	 * A constant variable, so it can be the case label in onOptionsItemSelected;
	 * onCreateOptionsMenu registers the item under the same id.
	 */
	private final int editMenuId = 2;
	private ImageView checkImageView;
	private ImageView continueImageView;

	@Override
	public final void onCreateScreen(Bundle savedInstanceState) {
		setContentView(R.layout.quick_deposit_check_image);

		// updateTitleForSide calls equals on this value, so "qd_image_side" must be supplied.
		imageSide = this.getIntent().getExtras()
				.getString("qd_image_side");

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar2);
		toolbar.setTitleTextColor(Color.WHITE);

		checkImageView = (ImageView) findViewById(R.id.quick_deposit_check_image);

		// Installing the toolbar first makes the getSupportActionBar calls below configure this
		// toolbar.
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setIcon(
				getResources().getDrawable(R.drawable.ic_logo));

		updateTitleForSide();
		continueImageView = (ImageView) findViewById(R.id.continueButton);
		final QuickDepositReviewImageActivity activity = this;
		continueImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BehaviorAnalyticsAspect.getInstance().trackViewClick(v);
				// Read again from this screen's intent on each click, so the deposit is the one
				// this screen was launched with.
				QuickDeposit qd = (QuickDeposit) Cast.cast(activity
						.getIntent().getExtras()
						.getSerializable("quick_deposit"));
				Intent intent = new Intent(activity,
						QuickDepositActivity.class);
				intent.putExtra("quick_deposit", qd);
				// not a start to add call
				intent.putExtra("qdLauchStartAddCall", false);
				// REORDER_TO_FRONT brings an existing QuickDepositActivity in the task forward
				// instead of stacking a new one, and finish drops this review screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				activity.startActivity(intent);
				activity.finish();

			}
		});
		// Set up btn click
		ImageView flashBtn = (ImageView) findViewById(R.id.cd_flashbutton);
		flashBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BehaviorAnalyticsAspect.getInstance().trackViewClick(v);
				// Does the same as the back key and the edit item when the overview is showing:
				// hide the overview, show the check image and restore the side-specific title.
				View overView = activity
						.findViewById(R.id.quickdeposit_overview_layout);
				View checkToFrontView = activity
						.findViewById(R.id.quickdeposit_checktofront_layout);
				activity.updateTitleForSide();
				overView.setVisibility(View.GONE);
				checkToFrontView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Sets the title and the image's content description from imageSide: "qd_check_front_image"
	 * gives the front strings, and "qd_check_back_image" or any other value gives the back
	 * strings.
	 */
	private void updateTitleForSide() {
		if (imageSide.equals("qd_check_front_image")) {
			setTitle(R.string.review_check_front_title);
			checkImageView
					.setContentDescription(getResources().getString(
							R.string.qd_front_image_cd));
		} else {
			setTitle(R.string.review_check_back_title);
			checkImageView
					.setContentDescription(getResources().getString(
							R.string.qd_back_image_cd));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		reviewOnlyMode = getIntent()
				.getExtras()
				.getBoolean("qd_review_only_mode",
						false);
		QuickDeposit.fromIntent(getIntent());

		byte[] imageBytes = this.getIntent()
				.getExtras()
				.getByteArray("image_data");
		// The "image_data" extra must be present because its length is read; if the bytes cannot
		// be decoded, BitmapFactory returns null and the image view is cleared.
		Bitmap checkImageFront = BitmapFactory.decodeByteArray(imageBytes, 0,
				imageBytes.length);

		// setOnClickListener replaces any earlier listener, so wiring again on every resume does
		// not stack handlers.
		if (!reviewOnlyMode) {
			// Set up the dialog buttons
			findViewById(R.id.buttonLayout).setVisibility(View.VISIBLE);
			final QuickDepositReviewImageActivity activity = this;
			Button retakeBtn = (Button) findViewById(R.id.retakeButton);
			retakeBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					BehaviorAnalyticsAspect.getInstance().trackViewClick(v);

					QuickDeposit qd = (QuickDeposit) Cast.cast(activity
							.getIntent().getExtras()
							.getSerializable("quick_deposit"));
					// Flags the image as changed, then recaptures the same side with the
					// endorsement hint off.
					qd.setCheckImageChanged(true);
					startCaptureActivity(qd, imageSide, false);
				}
			});
			Button nextBtn = (Button) findViewById(R.id.nextButton);
			nextBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					BehaviorAnalyticsAspect.getInstance().trackViewClick(v);

					QuickDeposit qd = (QuickDeposit) Cast.cast(activity
							.getIntent()
							.getExtras()
							.getSerializable("quick_deposit"));

					// The side is re-read from the intent rather than taken from the field.
					if ("qd_check_front_image"
							.equals(getIntent()
									.getExtras()
									.getString(
											"qd_image_side"))) {
						qd.setCheckImageFront(getIntent().getExtras()
								.getByteArray(
										"image_data"));

						// After the front is stored, capture continues with the back side, with
						// the endorsement hint on.
						startCaptureActivity(qd,
								"qd_check_back_image", true);
					} else {
						qd.setCheckImageBack(getIntent().getExtras()
								.getByteArray(
										"image_data"));
						Intent intent = new Intent(activity,
								QuickDepositActivity.class);
						intent.putExtra("quick_deposit", qd);
						// Return to the QDActivity and start a call
						intent.putExtra("qdLauchStartAddCall", true);
						// Reuses the existing deposit screen and closes this one; unlike the
						// continue button, this path sets the add-call flag to true.
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						activity.startActivity(intent);
						activity.finish();
					}

				}
			});
			imageSide = getIntent().getExtras().getString(
					"qd_image_side");
		}

		checkImageView.setImageBitmap(checkImageFront);
	}
	
	@Override
	protected final void setupActionBarIcon(){
		getSupportActionBar();

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setIcon(
				getResources().getDrawable(R.drawable.ic_logo));
	}

	@Override
	public void onBackPressed() {
		// The back key checks three cases in order: if the overview is visible it switches back to
		// the image; if the screen was opened from the form entry screen it only finishes;
		// otherwise it recaptures the current side. A null or non-front side is recaptured as the
		// back.
		if (findViewById(R.id.quickdeposit_overview_layout).getVisibility() == View.VISIBLE) {
			View overView = findViewById(R.id.quickdeposit_overview_layout);
			View checkToFrontView = findViewById(R.id.quickdeposit_checktofront_layout);
			updateTitleForSide(); // set title
			overView.setVisibility(View.GONE);
			checkToFrontView.setVisibility(View.VISIBLE);
		} else if (getIntent()
				.getBooleanExtra(
						"qd_review_from_form_entry_screen",
						false)) {
			finish();
		} else {
			QuickDeposit qd = (QuickDeposit) Cast.cast(getIntent().getExtras()
					.getSerializable("quick_deposit"));
			if (imageSide != null
					&& imageSide.equals("qd_check_front_image")) {
				startCaptureActivity(qd,
						"qd_check_front_image", true);
			} else {
				startCaptureActivity(qd,
						"qd_check_back_image", false);
			}
		}
	}

	/**
	 * The QuickDeposit extra is omitted when qd is null. "quickDepositNoFrontCheck" is copied
	 * through from this screen's intent, and FLAG_ACTIVITY_NO_HISTORY keeps the capture screen off
	 * the back stack once it is left. This screen then finishes.
	 */
	private void startCaptureActivity(QuickDeposit qd, String imageSide,
			boolean showBackEndorsement) {
		Intent intent = new Intent(this, QuickDepositCaptureActivity.class);
		if (qd != null) {
			intent.putExtra("quick_deposit", qd);
		}
		intent.putExtra("qd_image_side", imageSide);
		intent.putExtra("quickDepositShowBackCheckEndorsement",
				showBackEndorsement);
		intent.putExtra("quickDepositNoFrontCheck", this
				.getIntent().getBooleanExtra(
						"quickDepositNoFrontCheck", false));
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Registers the edit item under editMenuId and forces it to show as an action.
		menu.add(0, editMenuId, 0,
				R.string.cd_edit_button).setIcon(R.drawable.ic_action_person);
		MenuItemCompat.setShowAsAction(menu.findItem(editMenuId), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {


		View overView = findViewById(R.id.quickdeposit_overview_layout);

		// The edit item toggles the layouts: with the overview visible it shows the check image
		// under the side title; otherwise it shows the overview under cd_title. Every case still
		// falls through to super.
		switch (item.getItemId()) {

		case editMenuId:
			if (overView.getVisibility() == View.VISIBLE) {
				View cd = findViewById(R.id.quickdeposit_overview_layout);
				View cf = findViewById(R.id.quickdeposit_checktofront_layout);
				updateTitleForSide(); // set title
				cd.setVisibility(View.GONE);
				cf.setVisibility(View.VISIBLE);
			} else {
				View checkToFrontView = findViewById(R.id.quickdeposit_overview_layout);
				View endorse = findViewById(R.id.quickdeposit_checktofront_layout);
				setTitle(R.string.cd_title);
				checkToFrontView.setVisibility(View.VISIBLE);
				endorse.setVisibility(View.GONE);
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
