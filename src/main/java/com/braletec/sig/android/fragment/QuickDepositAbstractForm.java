/*
 * Base fragment for a check deposit form: it checks the typed amount against the account's
 * remaining daily balance, tracks the picked location and decides which check image slots and the
 * deposit button are active. Subclasses supply the account, the account count, front capture, the
 * image listeners and the submit action, and must set rootView and call setupAmountView before any
 * amount check runs. refreshCheckImages reruns after every amount edit and location pick.
 * submitDeposit fills the deposit and runs the start-and-add task, whose handler passes the verify
 * response to handleVerifyResponse to reset, count a resubmit or show the read amount.
 */
package com.braletec.sig.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.Editable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.activity.QuickDepositCaptureActivity;
import com.braletec.sig.android.activity.QuickDepositReviewImageActivity;
import com.braletec.sig.android.activity.task.QuickDepositAbstractStartAndAddTask;
import com.braletec.sig.android.domain.QuickDeposit;
import com.braletec.sig.android.domain.QuickDepositAccount;
import com.braletec.sig.android.domain.QuickDepositResponseWrapper;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.service.quickdeposit.QuickDepositCompleteResponse;
import com.braletec.sig.android.service.quickdeposit.QuickDepositStartResponse;
import com.braletec.sig.android.service.quickdeposit.QuickDepositVerifyResponse;
import com.braletec.sig.android.uicore.fragment.JPFragment;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.uicore.view.AmountView;
import com.braletec.sig.android.util.AdapterGenerator;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.SpinnerHintAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class QuickDepositAbstractForm extends JPFragment
{

    /**
     * Incremented each time verification reports error 20452; sent along with the deposit.
     */
    private int submitCounter;

    /**
     * Current deposit being built; it stays null until set elsewhere, and resetImages replaces it
     * with a fresh empty QuickDeposit.
     */
    protected QuickDeposit deposit = null;

    /**
     * Spinner position of the chosen location, or -1 while none is chosen; submitDeposit reads
     * getUlidDetails() at this position.
     */
    protected int selectedLocationIndex = -1;

    private ImageView frontImageView;

    private ImageView backImageView;

    protected View rootView;

    protected abstract void captureFrontImage();

    protected abstract View.OnClickListener getFrontImageListener();

    protected abstract View.OnClickListener getBackImageListener();

    /**
     * Plugged into AmountView as its externalWatcher, so it runs on each amount edit to show or
     * clear the amount error and then refresh the image slots and deposit button.
     */
    protected AmountView.AmountViewTextWatcher amountTextWatcher = new AmountView.AmountViewTextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable editable)
        {
            // remainBal ends up null whenever the remaining balance or its amount is missing; the
            // daily limit comparison below is then skipped.
            BigDecimal remainBal = getDepositAccount().getAuthorization().getRemainingDailyBalance() == null ? null : getDepositAccount()
                    .getAuthorization().getRemainingDailyBalance().getAmount();

            String currentAmountText = editable.toString();
            // A field holding only "$" counts as empty, so it gets the same enter-an-amount error
            // as blank text.
            if (!StringUtil.isNullOrEmpty(currentAmountText) && !currentAmountText.contentEquals("$"))
            {
                // Zero or negative, e.g. "$0.00", is rejected before the limit check.
                if ((new Dollar(currentAmountText).getAmount().floatValue()) <= 0.0)
                {
                    showAmountError(getString(R.string.qd_enter_an_amount));
                }
                else if (remainBal != null && new Dollar(currentAmountText).getAmount().compareTo(remainBal) > 0)
                {
                    showAmountError(getString(R.string.amount_exceeds_daily_limit) + new Dollar(remainBal).formatted());
                }
                else
                {
                    ((TextView) rootView.findViewById(R.id.tv_error_amount)).setText(null);
                    rootView.findViewById(R.id.tv_error_amount).setVisibility(View.GONE);
                }
            }
            else
            {
                showAmountError(getString(R.string.qd_enter_an_amount));
            }
            // Runs after every edit, valid or not, so the camera slots and deposit button follow
            // the current amount.
            refreshCheckImages(rootView);
        }
    };

    protected abstract void onSubmitClicked();

    /**
     * Shows the remaining daily balance label; when the account has no remaining balance the label
     * shows only its prefix text.
     */
    protected final void showRemainingDailyBalance(View fragmentView)
    {
        TextView remainBalance = ((TextView) fragmentView.findViewById(R.id.tv_remaining_balance));
        remainBalance.setVisibility(View.VISIBLE);
        String balanceToDisplay=getDepositAccount().getAuthorization().getRemainingDailyBalance()==null ? "" : getDepositAccount().getAuthorization().getRemainingDailyBalance().formatted();
        String remainBalanceStr = getString(R.string.qd_remaining_balance) + balanceToDisplay;
        remainBalance.setText(remainBalanceStr);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The built-in textWatcher is removed before externalWatcher is swapped and added back
     * afterwards, so it is attached exactly once even when this setup runs again on the same view.
     */
    protected final void setupAmountView(View fragmentView)
    {
        amountView = (AmountView) fragmentView.findViewById(R.id.et_amount);
        amountView.removeTextChangedListener(amountView.textWatcher);
        amountView.externalWatcher = null;
        amountView.externalWatcher = amountTextWatcher;
        amountView.addTextChangedListener(amountView.textWatcher);
        amountView.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
            {
                BigDecimal remainBal = getDepositAccount().getAuthorization().getRemainingDailyBalance() == null ? null : getDepositAccount()
                        .getAuthorization().getRemainingDailyBalance().getAmount();

                String currentAmountText = amountView.getText().toString();
                // Checks run only when the keyboard's Next or Done action is pressed, using the
                // same rules as amountTextWatcher plus an explicit blank check.
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE)
                {
                    if (StringUtil.isNullOrEmpty(currentAmountText))
                    {
                        showAmountError(getString(R.string.qd_enter_an_amount));
                    }
                    else if ((new Dollar(currentAmountText).getAmount().floatValue()) <= 0.0)
                    {
                        showAmountError(getString(R.string.qd_enter_an_amount));
                    }
                    else if (remainBal != null && new Dollar(currentAmountText).getAmount().compareTo(remainBal) > 0)
                    {
                        showAmountError(getString(R.string.amount_exceeds_daily_limit) + new Dollar(remainBal).formatted());
                    }
                    else
                    {
                        ((TextView) rootView.findViewById(R.id.tv_error_amount)).setText(null);
                        rootView.findViewById(R.id.tv_error_amount).setVisibility(View.GONE);
                    }
                }

                // Returning false leaves the keyboard action to the default handling, so Next or
                // Done still moves focus or closes the keyboard.
                return false;
            }
        });
    }

    protected final void setupButtons(final View fragmentView)
    {
        Button submitButton;
        fragmentView.findViewById(R.id.btnCancel).setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View v)
                    {
                        BehaviorAnalyticsAspect.getInstance();
                        BehaviorAnalyticsAspect.trackViewClick(v);

                        ((ParentComponentInteractor) getActivity()).onBack();
                    }
                });

        submitButton = (Button) fragmentView.findViewById(R.id.btnDeposit);
        // The button starts enabled here, and refreshCheckImages then enables or disables it from
        // the form state.
        submitButton.setEnabled(true);
        submitButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(final View v)
            {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(v);

                onSubmitClicked();
            }
        });
    }

    protected final void submitDeposit()
    {
        // Both checks are rerun at submit time rather than trusting the button state.
        boolean isAmountValid = isLocationValid() && isAmountValid();
        boolean doesHaveImage = deposit != null && deposit.hasFrontImage() && deposit.hasBackImage();

        if (isAmountValid && doesHaveImage)
        {
            deposit.setAmount(new Dollar(amountView.getText().toString()));
            // Sends how many times verification has answered with code 20452 since the last reset.
            deposit.setSubmitCounter(submitCounter);
            QuickDepositAccount account = getDepositAccount();
            account.getMask();
            deposit.setDepositToAccount(account);
            deposit.setDepositAccountSize(getDepositAccountSize());

            // With no location chosen (selector hidden because the account has none), the deposit
            // carries "N/A" and a null id.
            if (selectedLocationIndex == -1)
            {
                deposit.setLocationName("N/A");
                deposit.setLocationId(null);
            }
            else
            {
                QuickDepositAccount.Location location = getDepositAccount().getUlidDetails().get(selectedLocationIndex);
                deposit.setLocationId(location.getUlid());
                deposit.setLocationName(location.getUlidName());
            }

            // Runs the start-and-add task on the filled deposit; its handleStartAndAddResponse
            // reports back to this fragment.
            executeTask(QuickDepoisitStartAndAddTask.class, deposit);
        }
    }

    protected AmountView amountView;

    /**
     * Fills the account row with nickname, mask in parentheses and, when present, the available
     * balance.
     */
    protected final void populateAccountView(View fragmentView, QuickDepositAccount account)
    {

        ((TextView) fragmentView.findViewById(R.id.tv_depo_acc_header)).setText(getString(R.string.qd_depo_acc_caps));
        ((TextView) fragmentView.findViewById(R.id.tv_depo_acc_name)).setText(account.getNickname());
        ((TextView) fragmentView.findViewById(R.id.tv_depo_acc_number)).setText(String.format(" (%s)", account.getMask()));
        if (account.getAvailableBalance() != null)
        {
            TextView availBal = (TextView) fragmentView.findViewById(R.id.balanceView);
            availBal.setVisibility(View.VISIBLE);
            availBal.setText(account.getAvailableBalance().formatted());
        }
        // With a single account the row is disabled, greyed and its chevron hidden, matching the
        // click listener that opens selection only for more than one account.
        if (getDepositAccountSize() == 1)
        {
            fragmentView.setEnabled(false);
            ((TextView) fragmentView.findViewById(R.id.tv_depo_acc_name)).setTextAppearance(getActivity(), R.style.qd_disabled_acc_text);
            ((TextView) fragmentView.findViewById(R.id.tv_depo_acc_number)).setTextAppearance(getActivity(), R.style.qd_disabled_acc_text);
            ((TextView) fragmentView.findViewById(R.id.balanceView)).setTextAppearance(getActivity(), R.style.qd_disabled_acc_text);
            fragmentView.findViewById(R.id.textChevron).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Refreshes the check images and the state of the deposit button.
     */
    protected final void refreshCheckImages(View fragmentView)
    {

        // The image views are looked up again on each call, so resetImages uses whichever views
        // this last found.
        frontImageView = (ImageView) fragmentView.findViewById(R.id.imageViewFront);
        backImageView = (ImageView) fragmentView.findViewById(R.id.imageViewBack);

        // 50dp converted to pixels for the thumbnails, e.g. 100px on a screen with density 2.0.
        int thumbnailSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getResources().getDisplayMetrics());

        // A captured front image always wins; otherwise the camera is active only once amount and
        // location are valid, and inactive without a listener.
        if (deposit != null && deposit.hasFrontImage())
        {
            Bitmap frontThumbnail = deposit.getCheckImageFrontThumbnail(thumbnailSize);
            setImageThumbnail(frontImageView, frontThumbnail, getFrontImageListener(), "qd_check_front_image");
        }
        else if ( isAmountValid() && isLocationValid())
        {
            setImagePlaceholder(frontImageView, frontCaptureListener, "qd_check_front_image", getResources().getDrawable(R.drawable.ic_qd_camera_active));
        }
        else
        {
            setImagePlaceholder(frontImageView, null, "qd_check_front_image", getResources().getDrawable(R.drawable.ic_qd_camera_inactive));
        }

        if (deposit != null && deposit.hasBackImage())
        {
            Bitmap backThumbnail = deposit.getCheckImageBackThumbnail(thumbnailSize);
            setImageThumbnail(backImageView, backThumbnail, getBackImageListener(), "qd_check_back_image");
        }
        else if (isAmountValid() && isLocationValid() && deposit != null && deposit.hasFrontImage())
        {
            setImagePlaceholder(backImageView, backCaptureListener, "qd_check_back_image", getResources().getDrawable(R.drawable.ic_qd_camera_active));
        }
        else
        {
            setImagePlaceholder(backImageView, null, "qd_check_back_image", getResources().getDrawable(R.drawable.ic_qd_camera_inactive));
        }
        // Deposit is allowed only with a valid amount, a valid location and both images present.
        if(isLocationValid() && isAmountValid() && deposit != null && deposit.hasFrontImage()
                && deposit.hasBackImage())
            fragmentView.findViewById(R.id.btnDeposit).setEnabled(true);
        else
            fragmentView.findViewById(R.id.btnDeposit).setEnabled(false);
    }

    protected abstract QuickDepositAccount getDepositAccount();

    protected abstract int getDepositAccountSize();

    protected final AmountView getAmountView()
    {
        // Looks the field up in rootView each time instead of returning the cached amountView
        // field.
        return (AmountView) rootView.findViewById(R.id.et_amount);
    }

    /**
     * Set when a verify response carries only non-fatal errors; cleared by resetForm.
     */
    protected boolean hasNonFatalErrors = false;

    /**
     * Front capture is left to the subclass through captureFrontImage.
     */
    private View.OnClickListener frontCaptureListener  = new View.OnClickListener()
   {
       @Override
       public void onClick(View v)
       {
           BehaviorAnalyticsAspect.getInstance();
           BehaviorAnalyticsAspect.trackViewClick(v);
           captureFrontImage();
       }
   };

    private View.OnClickListener backCaptureListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            BehaviorAnalyticsAspect.getInstance();
            BehaviorAnalyticsAspect.trackViewClick(v);
            // Opens the capture screen for the back side with the current deposit; the no-history
            // flag keeps the capture screen off the back stack.
            Intent backIntent = new Intent(getActivity(),
                    QuickDepositCaptureActivity.class);
            backIntent.putExtra("qd_image_side",
                    "qd_check_back_image");
            backIntent.putExtra("quick_deposit", deposit);
            backIntent.putExtra("quickDepositNoFrontCheck", true);
            backIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(backIntent);
        }
    };

    /**
     * Shows a captured image with 3dp rounded corners (not a circle) over a shadow background with
     * 2dp padding; the subclass listener decides what tapping the thumbnail does.
     */
    private void setImageThumbnail(ImageView imageView, Bitmap image, View.OnClickListener listener, String imageType) {
        RoundedBitmapDrawable circularBitmap = RoundedBitmapDrawableFactory.create(getActivity().getResources(), image);
        circularBitmap.setCircular(false);
        circularBitmap.setAntiAlias(true);
        circularBitmap.setCornerRadius(CoreUtil.dpToPx(getActivity(), 3.0F));

        imageView.setImageDrawable(circularBitmap);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.qd_image_shadow));
        imageView.setPadding(CoreUtil.dpToPx(getActivity(), 2.0F), CoreUtil.dpToPx(getActivity(), 2.0F),
                CoreUtil.dpToPx(getActivity(), 2.0F), CoreUtil.dpToPx(getActivity(), 2.0F));
        imageView.setOnClickListener(listener);
        imageView.setContentDescription(getImageDescription(imageType, true));
        imageView.setEnabled(true);
    }

    /**
     * Opens the review screen for one side; any side other than the front constant sends the back
     * image.
     */
    protected final void showReviewImage(String imageSide) {
        Intent reviewIntent = new Intent(getActivity(), QuickDepositReviewImageActivity.class);
        reviewIntent.putExtra("qd_image_side", imageSide);
        if (imageSide.equals("qd_check_front_image")) {
            reviewIntent.putExtra("image_data", deposit.getCheckImageFront());
        } else {
            reviewIntent.putExtra("image_data", deposit.getCheckImageBack());
        }
        reviewIntent.putExtra("quick_deposit", deposit);
        // These two flags tell the review screen it was opened from the form entry screen, not
        // from capture.
        reviewIntent.putExtra("qd_review_from_capture_image", false);
        reviewIntent.putExtra("qd_review_from_form_entry_screen", true);
        reviewIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(reviewIntent);
    }

    /**
     * Accessibility text for an image slot: a resource string when a photo is shown, a capture
     * hint otherwise; an unrecognized type gives an empty string.
     */
    private String getImageDescription(String imageType, boolean includedPhoto)
    {
        String imageDescription = "";
        if ("qd_check_front_image".equalsIgnoreCase(imageType))
        {
            if (includedPhoto)
                imageDescription = getResources().getString(R.string.qd_acc_front_photo);
            else
                imageDescription = "capture front of check";
        }
        if ("qd_check_back_image".equalsIgnoreCase(imageType))
        {
            if (includedPhoto)
                imageDescription = getResources().getString(R.string.qd_acc_back_photo);
            else
                imageDescription = "capture back of check";
        }
        return imageDescription;
    }

    /**
     * A null listener leaves the slot disabled; a previously set click listener is not removed,
     * only disabled.
     */
    private void setImagePlaceholder(ImageView imageView, View.OnClickListener listener, String imageType, Drawable cameraDrawable) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.qd_image_placeholder));
        if (listener != null) {
            imageView.setOnClickListener(listener);
            imageView.setEnabled(true);
        } else {
            imageView.setEnabled(false);
        }
        imageView.setContentDescription(getImageDescription(imageType, false));
        imageView.setImageDrawable(cameraDrawable);
    }

    /**
     * Strips "$" and accepts only a positive amount no larger than the remaining daily balance. An
     * unauthorized account or one with no remaining balance always yields false, so the deposit
     * button stays disabled.
     */
    protected final boolean isAmountValid() {
        String currentAmount;
        currentAmount = amountView.getText().toString().replace("$", "");
        boolean isAmountValid = false;
        if (getDepositAccount().getAuthorization().isAuthorized() &&
                getDepositAccount().getAuthorization().getRemainingDailyBalance() != null) {
            BigDecimal remainBal = getDepositAccount().getAuthorization().getRemainingDailyBalance() == null ? null : getDepositAccount()
                    .getAuthorization().getRemainingDailyBalance().getAmount();
            if (remainBal != null && StringUtil.isNotNullOrEmpty(currentAmount) && new Dollar(currentAmount).getAmount() != null && new Dollar(currentAmount).getAmount().floatValue() > 0.0 && new Dollar(
                    currentAmount).getAmount().compareTo(remainBal) <= 0) {
                isAmountValid = true;
            }
        }
        return isAmountValid;
    }

    /**
     * Valid when a location is chosen, or when the location selector is hidden because the account
     * has no locations.
     */
    private boolean isLocationValid() {
        LinearLayout selectLocationLinearLayout = (LinearLayout) rootView.findViewById(R.id.select_location_linear_layout);
        return selectedLocationIndex != -1 || selectLocationLinearLayout.getVisibility() == View.GONE;
    }

    protected SimpleAdapter locationAdapter;

    /**
     * Builds one row per location, keyed "list_item_name" and bound to tv_list_item_name. With
     * exactly one location a plain adapter is used; otherwise a SpinnerHintAdapter showing "Select
     * a Location".
     */
    private SimpleAdapter createLocationAdapter(Activity activity) {
        ArrayList<Map<String, String>> locationItems = new ArrayList<Map<String, String>>();
        String name = "list_item_name";
        String[] keys = {name};
        int[] views = {R.id.tv_list_item_name};

        for (QuickDepositAccount.Location item : getDepositAccount().getUlidDetails()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put(name, item.getUlidName());
            locationItems.add(map);
        }

        SimpleAdapter adapter;

        List<QuickDepositAccount.Location> ulidDetails = getDepositAccount().getUlidDetails();

        if (ulidDetails != null && !ulidDetails.isEmpty() && ulidDetails.size() == 1) {
            adapter = new SimpleAdapter(activity, locationItems,
                    R.layout.qd_spinner_detail_list_item,
                    keys, views);
        } else {
            adapter = new SpinnerHintAdapter(activity, locationItems,
                    R.layout.qd_spinner_detail,
                    keys, views, "Select a Location");
        }

        return adapter;
    }

    /**
     * Returns true when the verify response reports a failure.
     */
    public final boolean handleVerifyResponse(QuickDepositVerifyResponse response) {

        // Runs before the success check, so a successful response that still carries non-fatal
        // errors sets the flag.
        if (response.hasErrors() && !response.hasFatalErrors()) {
            //set non fatal errors flag
            hasNonFatalErrors = true;
        }

        // Success returns false; every other outcome returns true, and the task then shows any
        // error messages.
        if (response.isSuccess()) {
            return false;
        }

        // Branches are tried in order and at most one runs, so a response with code 20452 and an
        // image error only counts the resubmit and never resets images.
        if (response.hasConnectionError() || response.hasFatalErrors()) {
            // reset the form on fatal errors as well
            resetForm();
        } else if (response.hasErrorCode("20452")) {
            // Each 20452 response raises the counter that submitDeposit sends with the next
            // attempt; only resetForm sets it back to 0.
            submitCounter++;
            if (response.hasErrorWithAmount() && response.getReadAmount() != null) {
                String amountStr = response.getReadAmount().formatted();
                showAmountError(getString(R.string.qd_read_amount_differs_v2) + amountStr);
            }
        } else if (response.hasErrorCode("20100")
                || response.hasErrorCode("20057") || response.hasErrorCode("20358")) {
            resetForm();
        } else if (response.hasErrorWithCheckBackImage() || response.hasErrorWithCheckFrontImage())
        {
            resetImages();
        } else if (response.hasErrorWithAmount() && response.getReadAmount() != null)
        {
            String readAmount = response.getReadAmount().formatted();
            showAmountError(getString(R.string.qd_read_amount_differs_v2) + readAmount);
        }

        return true;
    }

    protected abstract void onDepositComplete(QuickDepositCompleteResponse response, QuickDeposit deposit);

    /**
     * Shows the amount error label, prefixing its accessibility text with an error prefix string.
     */
    protected final void showAmountError(String errorText) {
        TextView amountErrorLabel = (TextView) rootView.findViewById(R.id.tv_error_amount);
        amountErrorLabel.setText(errorText);
        amountErrorLabel.setContentDescription(getString(R.string.qd_acc_error_photo) + errorText);
        amountErrorLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the location selector only when the account has locations, otherwise hides it, which
     * isLocationValid treats as valid.
     */
    protected final void setupLocationSpinner() {
        if (getDepositAccount().getUlidDetails() != null && !getDepositAccount().getUlidDetails().isEmpty()) {
            final View root = rootView;
            final Activity activity = getActivity();

            root.findViewById(R.id.select_location_linear_layout).setVisibility(View.VISIBLE);

            List<QuickDepositAccount.Location> ulidDetails = getDepositAccount().getUlidDetails();
            Spinner spinner = (Spinner) root.findViewById(R.id.spinner_location);

            // First setup: one location gives a fixed, disabled spinner; several with no choice
            // yet give the hint adapter; several with a prior choice give the full list with that
            // choice restored.
            if (locationAdapter == null) {
                if (ulidDetails != null && !ulidDetails.isEmpty() && ulidDetails.size() == 1) {
                    locationAdapter = createLocationAdapter(activity);
                    spinner.setAdapter(locationAdapter);
                    spinner.setEnabled(false);
                } else {
                    if (selectedLocationIndex == -1) {
                        locationAdapter = AdapterGenerator.createQDSpinnerAdapter("Select a Location", activity);
                        spinner.setAdapter(locationAdapter);
                    } else {
                        locationAdapter = createLocationAdapter(activity);
                        spinner.setAdapter(locationAdapter);
                        spinner.setSelection(selectedLocationIndex);
                    }
                    spinner.setEnabled(true);
                }
            } else {
                // An adapter kept from an earlier setup is reused and the stored selection
                // reapplied, so a rebuilt view shows the same location.
                spinner.setAdapter(locationAdapter);
                spinner.setSelection(selectedLocationIndex);
                if (ulidDetails != null && !ulidDetails.isEmpty() && ulidDetails.size() == 1) {
                    spinner.setEnabled(false);
                } else {
                    spinner.setEnabled(true);
                }
            }

            // While the hint adapter is shown, load the full location list when the spinner is touched.
            if (locationAdapter != null && locationAdapter instanceof AdapterGenerator.QDSpinnerHintAdapter) {
                spinner.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        BehaviorAnalyticsAspect.getInstance();
                        BehaviorAnalyticsAspect.trackTouchEvent(v, event);

                        // Swaps in the full list only on the first touch; returning false lets the
                        // spinner still open its dropdown.
                        if (locationAdapter instanceof AdapterGenerator.QDSpinnerHintAdapter) {
                            Spinner spinner = (Spinner) root.findViewById(R.id.spinner_location);
                            locationAdapter = createLocationAdapter(activity);
                            spinner.setAdapter(locationAdapter);
                        }
                        return false;
                    }
                });
            }

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {
                    // ignore selections while the hint adapter is shown
                    if (!(locationAdapter instanceof AdapterGenerator.QDSpinnerHintAdapter)) {
                        selectedLocationIndex = position;
                        refreshCheckImages(root);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } else {
            rootView.findViewById(R.id.select_location_linear_layout).setVisibility(View.GONE);
        }
    }

    /**
     * The watchers are detached and externalWatcher cleared while the text is emptied, so
     * amountTextWatcher does not see the empty text and show the enter-an-amount error. The
     * watchers are attached again afterwards.
     */
    public final void resetForm() {
        amountView.removeTextChangedListener(amountView.textWatcher);
        amountView.externalWatcher = null;
        getAmountView().setText("");
        amountView.externalWatcher = amountTextWatcher;
        amountView.addTextChangedListener(amountView.textWatcher);
        submitCounter = 0;
        resetImages();
        hasNonFatalErrors = false;
    }

    /**
     * Puts both slots back to inactive placeholders and starts a new empty deposit. It also drops
     * "quick_deposit" from the activity intent so the intent no longer carries the previous
     * deposit.
     */
    private void resetImages() {
        final String frontContentDescription = getResources().getString(R.string.front_content_description) + getResources().getString(R.string.qd_add_button);

        final String backContentDescription = getResources().getString(R.string.back_content_description) + getResources().getString(R.string.qd_add_button);

        setImagePlaceholder(frontImageView, null,
                "qd_check_front_image", getResources().getDrawable(R.drawable.ic_qd_camera_inactive));
        setImagePlaceholder(backImageView, null,
                "qd_check_back_image", getResources().getDrawable(R.drawable.ic_qd_camera_inactive));
        deposit = new QuickDeposit();
        getActivity().getIntent().removeExtra("quick_deposit");
    }

    protected abstract void onVerifySuccess(QuickDepositVerifyResponse response);

    /**
     * Callbacks the hosting activity must provide; the cancel button relies on onBack.
     */
    public interface ParentComponentInteractor
    {
        public void showMessage(String title, String message);

        public void onBack();

        void onDepositCompleted(QuickDepositCompleteResponse response, QuickDeposit deposit);

        void onContinue();

        void onDepositVerified(QuickDepositVerifyResponse response, QuickDeposit deposit);

        void onChooseAccountClicked();
    }

    /**
     * Task that sends the deposit to start and add, then hands the combined response back to the
     * form it holds.
     */
    public static class QuickDepoisitStartAndAddTask
            extends QuickDepositAbstractStartAndAddTask<QuickDepositAbstractForm>
    {
        @Override
        protected final void handleStartAndAddResponse(QuickDepositResponseWrapper wrapper)
        {
            QuickDepositStartResponse startResponse = wrapper.getQuickDepositStartResponse();
            // Without a start response nothing is shown or changed.
            if (startResponse == null)
                return;
            // A fatal start error that is not a connection error shows the messages and resets the
            // whole form. A fatal error with a connection error falls through to the branch below.
            if (startResponse.hasFatalErrors() && !startResponse.hasConnectionError())
            {
                UiHelper.showErrorListDialog(fragment.getActivity(), startResponse.getErrorMessages());
                startResponse.hasErrorWithDepositAccount();
                fragment.resetForm();
            }
            else
            {
                if (startResponse.hasErrors())
                {
                    UiHelper.showErrorListDialog(fragment.getActivity(), startResponse.getErrorMessages());
                }
                if (startResponse.hasErrorWithAmount())
                {
                    // An empty message makes the amount error label visible with no text of its
                    // own.
                    fragment.showAmountError("");
                }
                startResponse.hasErrorWithDepositAccount();

                QuickDepositVerifyResponse verifyResponse = wrapper.getQuickDepositVerifyResponse();
                // Without a verify response, any start errors have been shown and nothing more
                // happens.
                if (verifyResponse == null)
                    return;
                // handleVerifyResponse applies the form changes first; error dialogs appear only
                // for failures, and success goes to the subclass.
                if (fragment.handleVerifyResponse(verifyResponse))
                {
                    if (verifyResponse.hasErrors())
                    {
                        UiHelper.showErrorListDialog(fragment.getActivity(), verifyResponse.getErrorMessages());
                    }
                }
                else
                {
                    fragment.onVerifySuccess(verifyResponse);
                }
            }

        }
    }
}
