/*
 * The form step where the user enters an amount and check images for one deposit account, filling
 * in the hooks of QuickDepositAbstractForm. onCreate reads the QDTransaction argument and requests
 * camera permission unless a saved state says it was already refused. onCreateView builds the
 * account, disclaimer, amount, location and button views. onResume restores the QuickDeposit from
 * the activity intent or creates a new one, shows the limit tray and refreshes the images. onPause
 * saves the amount and the success message so the next onResume can restore them. Dialog button
 * events, matched by tag, dismiss the disclaimer, open the app settings or finish the activity.
 */
package com.braletec.sig.android.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.activity.QuickDepositCaptureActivity;
import com.braletec.sig.android.domain.QuickDeposit;
import com.braletec.sig.android.domain.QuickDepositAccount;
import com.braletec.sig.android.domain.QuickDepositTransaction;
import com.braletec.sig.android.fragment.dialogs.JPActivityDialogUtil;
import com.braletec.sig.android.fragment.dialogs.TransfersDialogUtil;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.service.quickdeposit.QuickDepositCompleteResponse;
import com.braletec.sig.android.service.quickdeposit.QuickDepositVerifyResponse;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.event.AlertDialogNegativeEvent;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.util.PermissionsUtil;
import com.braletec.sig.android.uicore.view.AmountView;
import com.braletec.sig.android.util.Cast;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;
import com.squareup.otto.Subscribe;

public class QuickDepositFormEntryFragment extends QuickDepositAbstractForm {

    /**
     * Comes from the arguments and supplies the deposit account, the limits and the tray texts;
     * several methods dereference it directly.
     */
    private QuickDepositTransaction transaction;
    /**
     * Stays true until the user refuses the camera with no rationale to show; it is kept in the
     * saved state so that recreating the fragment does not ask again.
     */
    private boolean checkCameraPermission = true;
    /**
     * The success text captured in onPause, put back on screen in onResume.
     */
    private String pendingMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("QDTransaction")) {
            this.transaction = (QuickDepositTransaction) getArguments().getSerializable("QDTransaction");
        }

        if (savedInstanceState != null) {
            // onSaveInstanceState always writes this key, so a restored state carries the last
            // value.
            checkCameraPermission = savedInstanceState.getBoolean("check_camera_permission");
        }

        if (checkCameraPermission) {
            // Request code 100 is the case that onRequestPermissionsResult handles.
            PermissionsUtil.requestPermission(getActivity(), Manifest.permission.CAMERA, 100);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        String limitTrayMsg = transaction.getLimitsTrayMessage();
        Dollar daily = transaction.getDepositAccount().getAuthorization().getDailyDepositLimit();
        Dollar month = transaction.getDepositAccount().getAuthorization().getMonthlyDepositLimit();
        // Each placeholder is replaced by the matching limit formatted without decimals; for
        // example, a daily limit of 2500 fills @{dailyDepositLimit} with that amount and no cents.
        // A null tray message gives empty text.
        String errText = limitTrayMsg != null ? limitTrayMsg.replace("@{dailyDepositLimit}", daily.formattedWithoutDecimals()).replace("@{monthlyDepositLimit}", month.formattedWithoutDecimals()) : "";
        ((QuickDepositAbstractForm.ParentComponentInteractor) getActivity()).showMessage(transaction.getLimitsTrayTitle(), errText);

        Intent launchingIntent = getActivity().getIntent();
        // When the flag is set, the deposit from the intent is submitted at once, and the flag is
        // then cleared so a later resume does not submit again.
        boolean launchedFromReview = launchingIntent.getBooleanExtra("qdLauchStartAddCall", false);
        if (launchedFromReview) {
            deposit = Cast.cast(getActivity().getIntent().getExtras().getSerializable("quick_deposit"));
            submitDeposit();
            Intent startAddIntent = getActivity().getIntent();
            startAddIntent.putExtra("qdLauchStartAddCall", false);
            // Reads the same extra again and, when it is present, copies its front and back images
            // onto deposit.
            QuickDeposit newDeposit = (QuickDeposit) getActivity().getIntent().getExtras().getSerializable("quick_deposit");
            if (newDeposit != null) {
                deposit.setCheckImageFront(newDeposit.getCheckImageFront());
                deposit.setCheckImageBack(newDeposit.getCheckImageBack());
            }

            // Writing the deposit back with setIntent makes later reads of the activity intent see
            // the cleared flag and the current deposit.
            startAddIntent.putExtra("quick_deposit", deposit);
            getActivity().setIntent(startAddIntent);
        } else if (getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().containsKey("quick_deposit")) {
            this.deposit = Cast.cast(getActivity().getIntent().getExtras().getSerializable("quick_deposit"));
            this.deposit.isCheckImageChanged();
        } else {
            // A fresh deposit is used when the intent carries none.
            this.deposit = new QuickDeposit();
        }

        // Runs after deposit is chosen, so the shown images match that deposit.
        refreshCheckImages(rootView);

        if (getActivity().getIntent().getExtras() != null) {
            // getBoolean returns false when the key is absent, so the form resets only on request.
            Boolean shouldReset = getActivity().getIntent().getExtras().getBoolean("reset_qd_verify_form");
            if (shouldReset) {
                AmountView amount = getAmountView();
                // The watchers are detached before the field is cleared so the empty text is not
                // reported to amountTextWatcher; they are attached again afterwards.
                amount.removeTextChangedListener(amount.textWatcher);
                amount.externalWatcher = null;

                getAmountView().setText("");
               AmountView amount1 = getAmountView();
                amount1.externalWatcher = amountTextWatcher;
                amount1.addTextChangedListener(amount1.textWatcher);
            }
        }
        // Restores the saved amount with two decimals, overriding any reset above.
        if (deposit.getAmount() != null) {
            getAmountView().setText(deposit.getAmount().toPlainStringWithTwoDecimals());
        }
        if (StringUtil.isNotBlank(pendingMessage)) {
            ((TextView) rootView.findViewById(R.id.successMessageTextView)).setText(pendingMessage);
            rootView.findViewById(R.id.successMessageTextView).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.quick_deposit_form_entry_root_view, container, false);

        // The account row is filled only when the arguments supplied a transaction.
        if (transaction != null) {
            populateAccountView(rootView, transaction.getDepositAccount());
        }
        showRemainingDailyBalance(rootView);
        final String trayContent = transaction.getTrayContent();
        // The disclaimer shows only for non-blank tray content; tapping it opens the same text in
        // a dialog.
        if (!StringUtil.isBlank(trayContent)) {
            TextView message = (TextView) rootView.findViewById(R.id.disclaimerMessage);
            message.setVisibility(View.VISIBLE);
            message.setText(trayContent);
            message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					BehaviorAnalyticsAspect.getInstance().trackViewClick(v);
                    ChaseDialogFragment.show(TransfersDialogUtil.disclaimerMessageDialog(trayContent), getActivity());
                }
            });
        }

        setupAmountView(rootView);
        setupLocationSpinner();

        View chooseAccount = rootView.findViewById(R.id.chooseAccount);
        // Choosing another account is left to the host activity.
        chooseAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((QuickDepositAbstractForm.ParentComponentInteractor) getActivity()).onChooseAccountClicked();
            }
        });

        setupButtons(rootView);
        // Drawn here from the current deposit; onResume draws them again after it reloads the
        // deposit.
        refreshCheckImages(rootView);

        BehaviorAnalyticsAspect.getInstance().trackViewTree(rootView);
        return rootView;
    }

    /**
     * Plays the verify animation, then opens the review for the front side key; the back listener
     * does the same with the back key.
     */
    @Override
    protected final View.OnClickListener getFrontImageListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BehaviorAnalyticsAspect.getInstance().trackViewClick(v);
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_qd_verify));
                showReviewImage("qd_check_front_image");
            }
        };
    }

    @Override
    protected final View.OnClickListener getBackImageListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BehaviorAnalyticsAspect.getInstance().trackViewClick(v);
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_qd_verify));
                showReviewImage("qd_check_back_image");
            }
        };

    }

    /**
     * Completion is not handled in this fragment.
     */
    @Override
    protected final void onDepositComplete(QuickDepositCompleteResponse response, QuickDeposit deposit) {}

    /**
     * Forwards the verify response to the host together with the current deposit.
     */
    @Override
    protected final void onVerifySuccess(QuickDepositVerifyResponse response) {
        ((QuickDepositAbstractForm.ParentComponentInteractor) getActivity()).onDepositVerified(response, deposit);
    }

    @Override
    protected final void onSubmitClicked() {
        submitDeposit();
    }

    /**
     * The capture screen receives the deposit and the side key. FLAG_ACTIVITY_NO_HISTORY keeps it
     * off the back stack once it is left.
     */
    @Override
    protected final void captureFrontImage() {
        Intent intent = new Intent(getActivity(), QuickDepositCaptureActivity.class);
        intent.putExtra("qd_image_side", "qd_check_front_image");
        intent.putExtra("quick_deposit", deposit);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    @Override
    protected final QuickDepositAccount getDepositAccount() {
        return transaction.getDepositAccount();
    }

    /**
     * The count set by the account selection step, which covers every listed account.
     */
    @Override
    protected final int getDepositAccountSize() {
        return transaction.getDepositAccountSize();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 100 is the camera request made in onCreate.
        switch (requestCode) {
            case 100: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] != PackageManager.PERMISSION_GRANTED
                        && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // When Android says a rationale should be shown, the activity just finishes.
                    // Otherwise no more requests are made, and a dialog tagged
                    // "dialogCameraPermissionRequired" points the user to settings.
                    if(ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                        getActivity().finish();
                    } else {
                        checkCameraPermission = false;
                        String message = String.format(getString(R.string.quick_deposit_form_entry_text), getString(2130230863 + 1000000));
                        ChaseDialogFragment.show(JPActivityDialogUtil.createActivityDialog(getActivity(), "dialogCameraPermissionRequired", message), getActivity());
                    }
                    return;
                }
                return;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the permission flag across recreation; onCreate reads it back.
        outState.putBoolean("check_camera_permission", checkCameraPermission);
    }

    /**
     * A positive click on the disclaimer dialog dismisses it. A positive click on the camera
     * dialog opens the app settings and finishes the activity.
     */
    @Subscribe
    public void onPositiveButtonClick(AlertDialogPositiveEvent positiveEvent) {
        String activeDialogId = positiveEvent.dialogTag;
        if (activeDialogId.contentEquals("DialogDisclaimerTextMessage")) {
            positiveEvent.dialog.dismiss();
        } else if (activeDialogId.contentEquals("dialogCameraPermissionRequired")) {
            PermissionsUtil.openAppSettings(getActivity());
            getActivity().finish();
        }
    }

    /**
     * Declining the camera dialog closes the activity, because the form cannot capture images.
     */
    @Subscribe
    public void onNegativeButtonClick(AlertDialogNegativeEvent negativeEvent) {
        String activeDialogId = negativeEvent.dialogTag;
        if (activeDialogId.contentEquals("dialogCameraPermissionRequired")) {
            getActivity().finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The amount text is stored on the deposit as a Dollar, and onResume shows it again with
        // two decimals.
        deposit.setAmount(new Dollar(getAmountView().getText().toString()));
        TextView successMessageTextView = (TextView) rootView.findViewById(R.id.successMessageTextView);
        pendingMessage = successMessageTextView.getText().toString();
    }
}
