/*
 * Shows one move-money transaction and lets the user cancel or edit it. After the base class loads
 * the details, onDetailsLoaded shows the cancel and edit buttons according to the transaction's
 * flags. Each button opens a dialog whose choices depend on whether the transaction is one-time or
 * a repeating series, and editing may skip the dialog and go straight to the next activity.
 * Cancelling runs CancelPendingTransactionTask, which sends a cancel request through the
 * subclass's MoveMoneyService in the background, then refreshes the session profile and opens the
 * cancel activity with the transaction and an alert type.
 */
package com.braletec.sig.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.AppFlavor;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.domain.Transaction;
import com.braletec.sig.android.domain.ui.TabletDrawerState;
import com.braletec.sig.android.fragment.dialogs.TransfersDialogUtil;
import com.braletec.sig.android.service.ProfileService;
import com.braletec.sig.android.service.movemoney.MoveMoneyService;
import com.braletec.sig.android.service.movemoney.ServiceResponse;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.detail.DetailView;

@MoveMoneyFlow
public abstract class AbstractDetailActivity<T extends Transaction> extends AbstractTransactionDisplayActivity<T> {
    /**
     * Held per activity; onAuthenticatedCreate sets it from this activity's intent, and it
     * decides getSessionId for this activity only.
     */
    private String listedActivityStatus = null;

    protected abstract MoveMoneyService<T> getMoveMoneyService();

    protected abstract Class<? extends JPActivity> getCancelActivityClass();

    public abstract int getButtonText(DetailResource resource);

    protected abstract void populateDetailView(DetailView view, T transaction);

    protected abstract Class<? extends JPActivity> getNextActivityClass();

    public Bundle extras = null;

    @Override
    public void onAuthenticatedCreate(Bundle bundle) {
        extras = getIntent().getExtras();
        listedActivityStatus = (String) BundleUtil.getValue(extras, "STATUS_OF_LISTED_ACTIVITY");
    }

    @Override
    protected final void displayTransaction(boolean hasOneTimeWarningMessage) {
        populateDetailView((DetailView) findViewById(R.id.transaction_detail_view), transaction);
    }

    @Override
    protected void onDetailsLoaded() {
        final Button cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setVisibility(transaction.isCancellable() ? View.VISIBLE : View.GONE);

        final AbstractDetailActivity activity = this;
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackViewClick(view);
                activity.getApplication();
                // One-time transactions, and series that can't be cancelled as a whole, get the
                // single-cancel dialog. Other repeating transactions get a dialog with skip,
                // no-change and cancel-all choices.
                if (transaction.isOneTime() || !transaction.isRepeatingSeriesCancelable()) {
                    ChaseDialogFragment.show(TransfersDialogUtil.oneTimeCancelOptionsDialog(
                        getButtonText(DetailResource.CANCEL_SINGLE_WARNING),
                        getButtonText(DetailResource.CANCEL_DIALOG_POSITIVE_BUTTON_TEXT),
                        getButtonText(DetailResource.DO_NOT_CANCEL_BUTTON_TEXT)), activity);
                } else {
                    ChaseDialogFragment.show(TransfersDialogUtil.repeatingCancelOptionsDialog(
                        getButtonText(DetailResource.CANCEL_REOCURRING_WARNING),
                        getButtonText(DetailResource.SKIP_BUTTON_TEXT),
                        getButtonText(DetailResource.MAKE_NO_CHANGES_BUTTON_TEXT),
                        getButtonText(DetailResource.CANCEL_ALL_BUTTON_TEXT)), activity);
                }
            }
        });

        cancelButton.setText(getButtonText(DetailResource.CANCEL_BUTTON_TEXT));
        // isShown is true only if the button and all its ancestors are visible, so the bottom
        // button area appears only when a cancel is offered.
        if (cancelButton.isShown()) {
            findViewById(R.id.bottom_button).setVisibility(View.VISIBLE);
        }

        final Button editButton = (Button) findViewById(R.id.edit_button);
        editButton.setText(getButtonText(DetailResource.EDIT_BUTTON_TEXT));
        editButton.setVisibility(transaction.isEditable() ? View.VISIBLE : View.GONE);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackViewClick(view);
                activity.getApplication();
                // This is the same split as for cancel: a one-time transaction or a non-updatable
                // series is edited as a single occurrence with no dialog, while an updatable
                // series first asks whether to edit one occurrence or all.
                if (transaction.isOneTime() || !transaction.isRepeatingSeriesUpdatable()) {
                    startEditActivity(true);
                } else {
                    ChaseDialogFragment.show(TransfersDialogUtil.editRepeatingDialog(
                        getButtonText(DetailResource.EDIT_REPEATING_MESSAGE),
                        getButtonText(DetailResource.EDIT_ONE),
                        getButtonText(DetailResource.MAKE_NO_CHANGES_BUTTON_TEXT),
                        getButtonText(DetailResource.EDIT_ALL)), activity);
                }
            }
        });
    }

    /**
     * Must be executed with a Boolean array whose first element says whether the whole series is
     * cancelled, and the activity must be an AbstractDetailActivity with its transaction already
     * loaded.
     */
    public static abstract class CancelPendingTransactionTask<T extends Transaction> extends PleaseWaitTask {
        private boolean hideFrequency;

        @Override
        protected final Object runInBackground(Object... params) {
            boolean cancelAll = ((Boolean[]) params)[0];
            T t = ((AbstractDetailActivity<T>) activity).transaction;

            // Example: a repeating transfer with cancelAll false gives hideFrequency false and
            // alertType 13. The same transfer with cancelAll true gives true and 12, after its
            // payment model token is cleared. A one-time transaction with cancelAll true gives
            // true and 0.
            hideFrequency = t.isOneTime() || cancelAll;
            if (!cancelAll) {
                ((AbstractDetailActivity<T>) activity).alertType = 13;
            } else if (t.isOneTime()) {
                ((AbstractDetailActivity<T>) activity).alertType = 0;
            } else {
                // The token is cleared only when a whole repeating series is cancelled, and before
                // the request is built from t.
                t.setPaymentModelToken(null);

                ((AbstractDetailActivity<T>) activity).alertType = 12;
            }

            MoveMoneyService<T> moveMoneyService = ((AbstractDetailActivity<T>)activity).getMoveMoneyService();
            // The request carries the signed-in user's id from the service's session and goes to
            // the service's cancel URL. The returned object reaches onTaskComplete, which casts it
            // to ServiceResponse.
            return moveMoneyService.executeRequest(moveMoneyService.requestGenerator.buildCancelRequest(t,
                moveMoneyService.applicationInfo.getSession().authentication.getUserId()),
                    moveMoneyService.serviceUrl.cancelUrl);
        }

        @Override
        protected final void onTaskComplete(Object data) {
            ServiceResponse response = ((ServiceResponse) data);
            // On errors the user stays on this screen with the error list, and neither the profile
            // nor navigation is touched.
            if (response.hasErrors()) {
                UiHelper.showErrorListDialog((AbstractDetailActivity) activity, response.getErrorMessages());
            } else {
                AbstractDetailActivity abstractActivity = (AbstractDetailActivity) activity;
                JPActivity.getFlavor();
                ProfileService profileService = AppFlavor.getProfileService();
                ChaseApplication.getInstance().getApplicationContext();
                ChaseApplication application = (ChaseApplication) abstractActivity.getApplication();
                // A missing session is replaced with a new one so that refreshProfile has
                // something to act on.
                if (application.session == null) {
                    application.session = new Session();
                }
                application.session.refreshProfile(true, profileService);

                // The extras give the cancel screen the alert type and hideFrequency worked out in
                // runInBackground, plus the transaction and its id.
                Intent i = new Intent(activity, ((AbstractDetailActivity) activity).getCancelActivityClass());
                i.putExtra("alert_type", ((AbstractDetailActivity<T>) activity).alertType);
                i.putExtra("hideFrequency", hideFrequency);
                i.putExtra("cancelTransfer", true);
                i.putExtra("paymentId", ((AbstractDetailActivity<T>) activity).transaction.getTransactionId());
                i.putExtra("transaction_object", ((AbstractDetailActivity<T>) activity).transaction);
                ((AbstractDetailActivity) activity).startActivity(i);
            }
        }
    }

    public void startEditActivity(boolean isSingle)
    {
        Intent i = new Intent(getBaseContext(), getNextActivityClass());

        i.putExtra("edit_single", isSingle);
        i.putExtra("transaction_object", transaction);

        String drawerKey = this.drawerKey;
        String childKey = getNavChildKey(false);

        // On tablets the drawer state for the current drawer and child keys travels with the
        // intent to the next screen; phones skip it.
        if (!CoreUtil.isPhoneScreen()) {
            TabletDrawerState state = createDrawerState(drawerKey, childKey);
            i.putExtra(drawerStateIntentKey, state);
        }

        startActivity(i);
    }

    /**
     * Picks the screen detail name depending on whether listedActivityStatus is set.
     */
    @Override
    public final String getSessionId() {
        ScreenDetail details = getClass().getAnnotation(ScreenDetail.class);
        String[] screenDetails = details == null ? null : details.values();

        // A non-empty status returns the second annotation value and otherwise the first, so the
        // subclass's ScreenDetail needs at least two values.
        if (StringUtil.isNotEmpty(listedActivityStatus)) {
            return screenDetails[1];
        } else {
            return screenDetails[0];
        }
    }
}
