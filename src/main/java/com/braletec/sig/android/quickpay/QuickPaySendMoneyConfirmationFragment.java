/*
 * Shows the outcome of a submitted send or request. It copies the server's confirmation fields
 * (transaction id, sender code, status, settlement message and type) onto the transaction and
 * marks it submitted, then lets the host activity draw the details. It picks the request, sent or
 * expedited message, formats the confirmed amount, and routes Done to the host. Outside landscape,
 * the check mark, texts, success view and details animate in, with the slide and margin stages
 * starting 1800 ms in.
 */
package com.braletec.sig.android.quickpay;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.quickpay.QuickPaySendTransactionConfirmResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayTransaction;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.fragment.JPFragment;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;

@ScreenDetail(values = {"quickpay/sendmoney/confirmation"})
public class QuickPaySendMoneyConfirmationFragment extends JPFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.qp_confirm, container, false);
		final Bundle args = getArguments();
		// Both serializable arguments are read without a null check, so callers must always supply
		// them.
		final QuickPaySendTransactionConfirmResponse quickPayConfirm = (QuickPaySendTransactionConfirmResponse)args.getSerializable("quickPayConfirm");
		final QuickPayTransaction sendTransaction = (QuickPayTransaction)args.getSerializable("sendTransaction");
		final boolean editOnePayment = args.getBoolean("qp_edit_one_payment", false);
		final boolean sendRequestTransaction = args.getBoolean("quick_pay_send_request_transaction", false);
		// The SMS reason dialog appears only with a non-empty reason, an ineligible and
		// non-editing transaction, and a first creation, so a recreated view does not show it
		// again.
		if (StringUtil.isNotEmpty(sendTransaction.getSmsReason()) && !sendTransaction.isSmsEligible() && !sendTransaction.isEditing() && savedInstanceState == null) {
			UiHelper.showSimpleDialog(getActivity(), sendTransaction.getSmsReason());
		}
		// Server-assigned fields from the confirmation are copied onto the transaction before the
		// host renders it.
		sendTransaction.setIsSubmitted(true);
		sendTransaction.setTransactionId(quickPayConfirm.getTransactionId());
		sendTransaction.setSenderCode(quickPayConfirm.getSenderCode());
		sendTransaction.setStatus(quickPayConfirm.getStatus());
		sendTransaction.setQPSettlementMsgType(quickPayConfirm.getQPSettlementMsgType());
		sendTransaction.setQPSettlementMsg(quickPayConfirm.getQPSettlementMsg());
		// Detail rows are drawn only when the host implements the confirmation contract.
		if (getActivity() instanceof IQuickPaySendMoneyConfirmationContract) {
			((IQuickPaySendMoneyConfirmationContract)getActivity()).showTransactionDetails((LinearLayout)v.findViewById(R.id.qp_detail_main), sendTransaction, editOnePayment);
		}
		
		final View content = v.findViewById(R.id.content);
		content.setVisibility(View.VISIBLE);
		if (sendTransaction.isRequest()) {
			final TextView successMessage = (TextView)v.findViewById(R.id.txn_successful_message);
			successMessage.setText(R.string.qp_request_money_confirmation_text);
		} else {
			final TextView successMessage = (TextView)v.findViewById(R.id.txn_successful_message);
			successMessage.setText(R.string.qp_sent_money_confirmation_text);
		}
		final TextView confirmationAmount = (TextView)v.findViewById(R.id.txt_confirmation_amount);
		// The amount shown is the confirmed amount from the response, formatted through Dollar.
		Dollar amount = new Dollar(quickPayConfirm.getAmount());
		confirmationAmount.setText(amount.formatted());
		// An expedited confirmation overrides the message chosen above and reveals the extra
		// success text.
		if (quickPayConfirm.isExpedited()) {
			((TextView)v.findViewById(R.id.txn_successful_message)).setText(R.string.cxc_transaction_successful_title);
			v.findViewById(R.id.cxc_success_message).setVisibility(View.VISIBLE);
		}
		final Button doneButton = (Button)v.findViewById(R.id.done_button);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof IQuickPaySendMoneyConfirmationContract) {
					final Intent result = new Intent();
					// The send-request flag chooses between onConfirmClicked and finishing with an
					// empty result Intent; a host without the contract ignores the tap.
					if (sendRequestTransaction) {
						((IQuickPaySendMoneyConfirmationContract)getActivity()).onConfirmClicked();
					} else {
						((IQuickPaySendMoneyConfirmationContract)getActivity()).finishWithResult(result);
					}
				}
			}
		});

		// Animations run only when the orientation is not landscape.
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			// show animation
			AnimationSet s = new AnimationSet(true);
			Animation animCheck = AnimationUtils.loadAnimation(BaseApplication.getInstance(), R.anim.confirmation_check);
			final LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams)v.findViewById(R.id.img_confirmation_check).getLayoutParams();
			new ValueAnimator();
			// Shrinks the check image's bottom margin from its layout value to 0 over 500 ms after
			// 1800 ms, reapplying the params on every frame so the layout updates.
			ValueAnimator valueAnimator = ValueAnimator.ofInt(imgParams.bottomMargin, 0);
			valueAnimator.setStartDelay(1800);
			valueAnimator.setDuration(500L);
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					imgParams.bottomMargin = (Integer)valueAnimator.getAnimatedValue();
					v.findViewById(R.id.img_confirmation_check).setLayoutParams(imgParams);
				}
			});
			valueAnimator.start();
			s.addAnimation(animCheck);
			v.findViewById(R.id.img_confirmation_check).startAnimation(s);

			Animation animCheckNumbers = AnimationUtils.loadAnimation(BaseApplication.getInstance(), R.anim.confirmation_text);
			// One animation instance is shared by the three text views so they move together.
			v.findViewById(R.id.txn_successful_message).startAnimation(animCheckNumbers);
			v.findViewById(R.id.cxc_success_message).startAnimation(animCheckNumbers);
			v.findViewById(R.id.txt_confirmation_amount).startAnimation(animCheckNumbers);

			WindowManager wm = (WindowManager)BaseApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			// Absolute pixel offset: on a 1080 px wide display the success view starts 1080 / 2.6
			// ≈ 415 px lower and slides up to 0 in sync with the margin animator.
			TranslateAnimation slide = new TranslateAnimation(0, 0, width / 2.6f, 0);
			slide.setDuration(500);
			slide.setStartOffset(1800);
			v.findViewById(R.id.success_view).startAnimation(slide);

			Animation animInfoLayoutList = AnimationUtils.loadAnimation(BaseApplication.getInstance(), R.anim.confirmation_details);
			// Details and footer share one animation loaded from resources.
			v.findViewById(R.id.qp_detail_main).startAnimation(animInfoLayoutList);
			v.findViewById(R.id.footer_view).startAnimation(animInfoLayoutList);
		}
		return v;
	}
}
