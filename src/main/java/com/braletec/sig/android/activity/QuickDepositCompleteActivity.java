/*
 * Shows the finished check deposit. It reads the deposit from the launching intent, then shows the
 * amount, a table of detail rows and an optional footnote disclaimer, and in portrait it plays a
 * timed entrance animation. Buttons lead to the receipt, back to accounts, or to another deposit.
 * For another deposit, the nested task fetches the account list and launches QuickDepositActivity
 * with the same account preselected. Dialogs for the check images are filled in through an Otto
 * subscription keyed by dialog tag. The footnote is cached in a field that survives recreation
 * through the saved state.
 */
package com.braletec.sig.android.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.AppFlavor;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.CustomerTransactionManager;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.listeners.StartActivityListener;
import com.braletec.sig.android.activity.task.CancelablePleaseWaitTask;
import com.braletec.sig.android.domain.QuickDeposit;
import com.braletec.sig.android.domain.QuickDepositAccount;
import com.braletec.sig.android.domain.QuickDepositTransaction;
import com.braletec.sig.android.fragment.dialogs.JPActivityDialogUtil;
import com.braletec.sig.android.fragment.dialogs.QuickDepositDialogUtil;
import com.braletec.sig.android.fragment.dialogs.TransfersDialogUtil;
import com.braletec.sig.android.navigation.Navigator;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.quickdeposit.QuickDepositAccountsResponse;
import com.braletec.sig.android.service.quickdeposit.QuickDepositService;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.event.CustomizeViewEvent;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.uicore.util.preferences.PreferencesHelper;
import com.braletec.sig.android.util.ImageUtil;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.detail.AbstractDetailRow;
import com.braletec.sig.android.view.detail.DetailRow;
import com.braletec.sig.android.view.detail.DetailView;
import com.braletec.sig.android.view.detail.IconWithSingleValueDetailRow;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

@MoveMoneyFlow
public class QuickDepositCompleteActivity extends AuthenticatedNavDrawerActivity {
    private QuickDeposit deposit = null; //the deposit passed in with the launching intent
    /**
     * Cached footnote text, written by updateFootnote and carried across recreation under
     * "bundle_key_tray_content". When it is non-blank, the footnote checks skip calling
     * updateFootnote.
     */
    private String mFootnote = null;

    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        inflateContentWithToolbar(R.layout.fragment_qd_completion);
        setTitle(R.string.app_home_quick_deposit);

        // Counting the significant event and offering the rating prompt only on first creation
        // keeps a rotation from counting the same deposit twice.
        if (savedInstanceState == null) {
            PreferencesHelper.incrementSignificantEvents();
            new AppFlavor();
            if(AppFlavor.shouldShowRatingPrompt()) {
                ChaseDialogFragment.show(JPActivityDialogUtil.rateAppDialog(this), this);
            }
        }
        // Runs on every creation, including recreation after rotation.
        CustomerTransactionManager.endTransaction();

        deposit = QuickDeposit.fromIntent(this.getIntent());
        TextView finalAmount = (TextView) findViewById(R.id.amount_deposited);
        finalAmount.setText(deposit.getAmount().formatted());
        updateDetails(this, deposit);
        // The short-circuit means updateFootnote runs only when the cache is blank. Either way the
        // text shown comes from deposit.getFootnote(), not from mFootnote.
        if (StringUtil.isNotBlank(mFootnote) || updateFootnote()) {
            TextView disclaimer = (TextView) findViewById(R.id.disclaimer);
            disclaimer.setText(deposit.getFootnote());
            disclaimer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BehaviorAnalyticsAspect.getInstance();
                    BehaviorAnalyticsAspect.trackViewClick(v);
                    ChaseDialogFragment.show(
                            TransfersDialogUtil.disclaimerMessageDialog(deposit.getFootnote()),
                            QuickDepositCompleteActivity.this
                    );
                }
            });
        }

        View.OnClickListener depositAnotherCheckListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(v);
                // The task instance comes from the inherited task context; execute is skipped
                // while that instance reports RUNNING, so repeated taps during a fetch start
                // nothing new.
                GetDepositAccountsWithLocations task = taskContext.getTask(GetDepositAccountsWithLocations.class);
                if (task.getStatus() != AsyncTask.Status.RUNNING) {
                    task.execute(new QuickDeposit[0]);
                }
            }
        };
        View depositAnother = findViewById(R.id.deposit_another);
        if (depositAnother != null) {
            depositAnother.setOnClickListener(depositAnotherCheckListener);
        }

        StartActivityListener backToAccounts = new StartActivityListener(this, AccountsActivity.class);
        backToAccounts.clearTop = true;
        View backToHome = findViewById(R.id.back_to_home);
        if (backToHome != null) {
            backToHome.setOnClickListener(backToAccounts);
        }

        View.OnClickListener viewReceiptListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(v);
                // QuickDepositReceiptActivity forwards this "quick_deposit" extra to its fragment
                // as arguments.
                Intent intent = new Intent(getBaseContext(), QuickDepositReceiptActivity.class);
                intent.putExtra("quick_deposit", deposit);
                startActivity(intent);
            }
        };
        View viewReceipt = findViewById(R.id.view_deposit_receipt);
        if (viewReceipt != null) {
            viewReceipt.setOnClickListener(viewReceiptListener);
        }

        // The whole animation sequence runs only when the orientation is not landscape; in
        // landscape the views simply appear in their final state.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            AnimationSet successAnimation = new AnimationSet(true);

            // Thank you message: entrance animation plus collapsing its bottom margin
            Animation thankYouEnter = AnimationUtils.loadAnimation(BaseApplication.getInstance(), R.anim.qd_thank_you_enter);
            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) findViewById(R.id.thank_you_message).getLayoutParams();

            ValueAnimator animator = new ValueAnimator();
            // Animates the message's bottom margin from its layout value down to 0. It starts at
            // 1800 ms and ends at 2300 ms, in step with the slide of the completion view below.
            animator = ValueAnimator.ofInt(layoutParams.bottomMargin, 0);
            animator.setStartDelay(1800);
            animator.setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Changing the params object alone does not trigger a relayout, so the params
                    // are set back onto the view on every frame.
                    layoutParams.bottomMargin = (Integer) animation.getAnimatedValue();
                    findViewById(R.id.thank_you_message).setLayoutParams(layoutParams);
                }
            });
            animator.start();
            successAnimation.addAnimation(thankYouEnter);
            findViewById(R.id.thank_you_message).startAnimation(successAnimation);

            // Information row and deposited amount
            Animation infoRowBack = AnimationUtils.loadAnimation(BaseApplication.getInstance(), R.anim.qd_details_row_exit_reverse);
            findViewById(R.id.information_row).startAnimation(infoRowBack);
            findViewById(R.id.amount_deposited).startAnimation(infoRowBack);
            // The default display's width in pixels sets how far the completion view starts below
            // its final place.
            Display display = ((WindowManager) BaseApplication.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int size = point.x;
            // Slide up from below into place
            TranslateAnimation exitRowToTop = new TranslateAnimation(0, 0, size / 2.6f, 0);
            exitRowToTop.setDuration(500);
            exitRowToTop.setStartOffset(1800);
            findViewById(R.id.quick_deposit_complete_view).startAnimation(exitRowToTop);

            // Details table and the view below it
            Animation fadeOutBottom = AnimationUtils.loadAnimation(BaseApplication.getInstance(), R.anim.fade_out_bottom);
            // One Animation instance drives both views, so they fade in step.
            findViewById(R.id.details_table).startAnimation(fadeOutBottom);
            findViewById(R.id.bill_pay_detail_view).startAnimation(fadeOutBottom);
        }
    }

    @Override
    protected final void onAuthenticatedResume() {
        super.onAuthenticatedResume();

        // Sets the footnote again on each resume, using the same short-circuit as creation.
        if (StringUtil.isNotBlank(mFootnote) || updateFootnote()) {

            TextView disclaimer = (TextView)this.findViewById(R.id.disclaimer);
            disclaimer.setText(deposit.getFootnote());
        }
    }

    /**
     * Caches the current footnote in mFootnote and returns true only when it is non-blank.
     */
    private boolean updateFootnote() {
        mFootnote = deposit.getFootnote();
        return deposit != null && StringUtil.isNotBlank(deposit.getFootnote());
    }

    /**
     * Builds rows in a fixed order: front image, back image, destination account, date, and an
     * optional location. The thumbnails are 35dp converted to pixels and truncated; at a density
     * of 3.0 that gives 105 px. Each image row opens a dialog whose tag onCustomizeViewEvent
     * matches in order to fill in the full image.
     */
    private void updateDetails(final QuickDepositCompleteActivity activity, QuickDeposit deposit) {

        DetailView details = (DetailView) findViewById(R.id.details_table);
        List<AbstractDetailRow> rows = new ArrayList<AbstractDetailRow>();
        QuickDepositAccount depositAccount = deposit.getDepositToAccount();
        rows.add(new IconWithSingleValueDetailRow(getString(R.string.qd_verify_detail_label_front),
                deposit.getCheckImageFrontThumbnail((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics()))) //35dp
        .withSeparator(true)
        .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(v);
                ChaseDialogFragment.show(
                        QuickDepositDialogUtil.customDialog("dialogQdCheckViewerFront"),
                        activity
                );
            }
        }));
        rows.add(new IconWithSingleValueDetailRow(getString(R.string.qd_verify_detail_label_back),
                deposit.getCheckImageBackThumbnail((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics()))) //35dp
        .withSeparator(true)
        .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(v);
                ChaseDialogFragment.show(
                        QuickDepositDialogUtil.customDialog("dialogQdCheckViewerBack"),
                        activity
                );
            }
        }));
        // The label is nickname followed by the mask in parentheses, such as "Checking (1234)".
        // String.valueOf turns a null nickname into the text "null".
        rows.add(new DetailRow(getString(R.string.qd_verify_detail_label_deposited_into),
                new StringBuilder(String.valueOf(depositAccount.getNickname())).append(" (").append(depositAccount.getMask()).append(")").toString())
        .withSeparator());
        // The date shown is the current date at the moment the screen is built, not a date taken
        // from the deposit.
        rows.add(new DetailRow(getString(R.string.qd_verify_detail_label_date_deposited),
                StringUtil.formatDate(StringUtil.getCurrentDate())).withSeparator());
        // The location row depends on a non-blank location id, but it displays the location name.
        if (StringUtil.isNotBlank(deposit.getLocationId())) {
            rows.add(new DetailRow(getString(R.string.qd_location_label),
                    deposit.getLocationName()).withSeparator());
        }
        details.setRows(rows.toArray(new AbstractDetailRow[rows.size()]));
    }

    /**
     * Receives the view-customization event posted for a dialog. The tag chooses which check side
     * to decode from the deposit's full image bytes; the image is rotated 90 degrees and scaled,
     * and its accessibility description is set.
     */
    @Subscribe
    public void onCustomizeViewEvent(final CustomizeViewEvent event) {
        String tag = event.tag;

        if (tag.contentEquals("dialogQdCheckViewerFront")) {
            ImageView checkImage = (ImageView) event.view.findViewById(R.id.checkImage);
            checkImage.setImageBitmap(ImageUtil.rotateAndScale(BitmapFactory.decodeByteArray(this.deposit.getCheckImageFront(), 0, this.deposit.getCheckImageFront().length), 90));
            checkImage.setContentDescription(getResources().getString(R.string.qd_check_viewer_side_front));
        } else if (tag.contentEquals("dialogQdCheckViewerBack")) {
            ImageView checkImage = (ImageView) event.view.findViewById(R.id.checkImage);
            checkImage.setImageBitmap(ImageUtil.rotateAndScale(BitmapFactory.decodeByteArray(this.deposit.getCheckImageBack(), 0, this.deposit.getCheckImageBack().length), 90));
            checkImage.setContentDescription(getResources().getString(R.string.qd_check_viewer_side_back));
        }

        // The negative button is wired for every event, whatever the tag. Dismissing also resets
        // the requested orientation to unspecified.
        event.view.findViewById(com.braletec.sig.android.quickpay.R.id.dialog_negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(v);
                event.dialog.dismiss();
                QuickDepositCompleteActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        });
    }

    /**
     * A static nested task, so it refers to the screen only through the inherited activity field.
     * doInBackground creates the shared quick deposit service in the registry on first use and
     * then fetches the accounts off the main thread.
     */
    public static class GetDepositAccountsWithLocations extends CancelablePleaseWaitTask {
        @Override
        protected final Object doInBackground(Object... params) {
            ((QuickDepositCompleteActivity) activity).getApplication();
            JPServiceRegistry serviceRegistry = ChaseApplication.getServiceRegistry();
            Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication systemStateManager = ChaseApplication.getInstance();

            if (serviceRegistry.quickDepositService == null) {
                serviceRegistry.quickDepositService = new QuickDepositService(applicationContext, systemStateManager);
            }
            return serviceRegistry.quickDepositService.fetchAccounts();
        }

        @Override
        protected final void onTaskComplete(Object result) {
            QuickDepositAccountsResponse response = (QuickDepositAccountsResponse) result;
            // A null response or a null account list shows the fetch error. An empty list is
            // checked before hasErrors, so an empty list with errors shows only the no-account
            // message.
            if (response != null && response.getAccounts() != null) {
                if (response.getAccounts().size() == 0) {
                    UiHelper.showErrorDialog((QuickDepositCompleteActivity) activity, R.string.quickdeposit_error_no_deposit_account);
                } else if (response.hasErrors()) {
                    UiHelper.showErrorListDialog((QuickDepositCompleteActivity) activity, response.getErrorMessages());
                } else {
                    Intent intent = new Intent(activity, QuickDepositActivity.class);
                    String depositToAccountId = ((QuickDepositCompleteActivity) activity).deposit.getDepositToAccount().getId();
                    QuickDepositAccount selectedAccount = null;
                    // Looks for the account the finished deposit went into by comparing ids; if
                    // there is no match, selectedAccount stays null.
                    for(QuickDepositAccount account : response.getAccounts()) {
                        if(depositToAccountId.contentEquals(account.getId())) {
                            selectedAccount = account;
                            break;
                        }
                    }

                    // A prepared transaction is attached only for a found and authorized account;
                    // otherwise QuickDepositActivity opens on its account list. The full response
                    // is attached in both cases.
                    if(selectedAccount != null && selectedAccount.getAuthorization().isAuthorized()) {
                        QuickDepositTransaction qdTransaction = new QuickDepositTransaction();
                        qdTransaction.setDepositAccount(selectedAccount);
                        qdTransaction.setTrayContent(response.getTrayContent());
                        qdTransaction.setLimitExceededMessage(response.getLimitExceededMsg());
                        qdTransaction.setLimitsTrayTitle(response.getLimitsTrayTitle());
                        qdTransaction.setLimitsTrayMessage(response.getLimitsTrayMessage());
                        qdTransaction.setDepositAccountSize(response.getAccounts().size());
                        intent.putExtra("quickDepositAnotherCheck", qdTransaction);
                    }
                    intent.putExtra("quickDepositListResponse", response);

                    ((QuickDepositCompleteActivity) activity).startActivity(intent);
                }
            } else {
                UiHelper.showErrorDialog((QuickDepositCompleteActivity) activity, R.string.qd_account_list_fetch_error);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Keeps the cached footnote so that, after recreation, the non-blank cache can stand in
        // for calling updateFootnote.
        savedInstanceState.putString("bundle_key_tray_content", mFootnote);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mFootnote = savedInstanceState.getString("bundle_key_tray_content");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When collapsePanelOnBack reports true, the key is consumed and neither the navigator nor
        // the default handling sees it.
        if(collapsePanelOnBack(keyCode)) return true;
        Navigator.openAccounts(keyCode, this);
        return super.onKeyDown(keyCode, event);
    }
}
