/*
 * Shows an edited wire transfer, passed in the launch intent, as a read-only detail list, and lets
 * the user confirm or cancel it. onAuthenticatedCreate reads the transaction, renders it through
 * showTransaction, then relabels the buttons. displayTransaction binds the "previous" button: a
 * transfer-enabled profile gets an agreement warning dialog, any other profile submits at once
 * through SubmitWireEditTask. Dialog button clicks arrive as Otto events in the @Subscribe
 * handlers. The positive button shows a cancel warning, and the neutral button shows the agreement
 * text, fetching it first when none is held. agreementMessage is the only state kept across
 * recreation.
 */
package com.braletec.sig.android.activity.wire;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.CustomerTransactionManager;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.AbstractEditVerifyActivity;
import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.activity.MoveMoneyFlow;
import com.braletec.sig.android.activity.listeners.RequestTransactionCancelListener;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.domain.Transaction;
import com.braletec.sig.android.domain.WireTransaction;
import com.braletec.sig.android.fragment.dialogs.TransfersDialogUtil;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.movemoney.MoveMoneyService;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.event.AlertDialogNegativeEvent;
import com.braletec.sig.android.uicore.event.AlertDialogNeutralEvent;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.detail.AccountNameMaskDetailRow;
import com.braletec.sig.android.view.detail.DetailRow;
import com.braletec.sig.android.view.detail.DetailView;
import com.squareup.otto.Subscribe;

import java.util.Locale;

@MoveMoneyFlow
public class WireEditVerifyActivity extends AbstractEditVerifyActivity<WireTransaction>
{

  /**
   * Empty subclass that binds the generic edit-submit task to WireTransaction, so executeTask can
   * name it by class.
   */
  public static class SubmitWireEditTask extends AbstractEditVerifyActivity.SubmitTransactionEditTask<WireTransaction>
  {
  }

  /**
   * Binds the shared agreement-fetching task to this activity type, so executeTask can run it from
   * the neutral-button handler.
   */
  public static class ShowWireEditAgreementTask extends WireAgreementHelper.ShowWireAgreementTask<WireEditVerifyActivity>
  {
  }

  /**
   * Agreement text shown by the neutral button. Null or empty means it must be fetched first, and
   * it is saved under "WIRE_AGREEMENT_MESSAGE" when the activity is recreated.
   */
  private String agreementMessage;

  @Override
  protected void onSaveInstanceState(Bundle savedInstanceState)
  {
    super.onSaveInstanceState(savedInstanceState);
    // Only non-empty text is stored, so the key is present on restore only when there was
    // something to show.
    if (StringUtil.isNotEmpty(this.agreementMessage))
      savedInstanceState.putString("WIRE_AGREEMENT_MESSAGE", this.agreementMessage);
  }

  @Override
  public final void onAuthenticatedCreate(Bundle savedInstanceState)
  {
    setTitle(R.string.title_wire_edit_verify);
    inflateContentWithToolbar(R.layout.activity_transfer_edit_verify);
    // The intent must carry a WireTransaction under "transaction_object". Any other type fails the
    // cast with a ClassCastException.
    showTransaction((WireTransaction)getIntent().getExtras().getSerializable("transaction_object"), true);
    onDetailsLoaded();
    ((Button)findViewById(R.id.cancel)).setText(R.string.button_cancel);
    ((Button)findViewById(R.id.previous)).setText(R.string.wire_add_verify_text_2);
    // Restores text saved by onSaveInstanceState, so a neutral click after rotation shows it
    // without running the fetch task again.
    if (BundleUtil.hasKey(savedInstanceState, "WIRE_AGREEMENT_MESSAGE"))
      this.agreementMessage = savedInstanceState.getString("WIRE_AGREEMENT_MESSAGE");
  }

  @Override
  protected final void displayTransaction(boolean isSubmitted)
  {
    // The rows are, in order: recipient, from account, amount, deliver-by date, frequency,
    // remaining instances, the two messages and the memo. Frequency and remaining instances are
    // both hidden when shouldHideFrequency is true. A remaining count of exactly "Unlimited" is
    // replaced by a localized string.
    WireTransaction wire = this.transaction;
    ((DetailView)findViewById(R.id.detail_view_4)).setRows(new AccountNameMaskDetailRow(getString(com.braletec.sig.android.quickpay.R.string.recipient), wire.getPayeeNickName(), wire.getToAccountMask()).withSeparator(), new AccountNameMaskDetailRow(getString(R.string.label_pay_from), wire.getFromAccountNickname(), wire.getFromAccountMask()).withSeparator(), new DetailRow(getString(R.string.label_amount), wire.getAmount().formatted()).withSeparator(), new DetailRow(getString(R.string.label_memo), StringUtil.formatDate(wire.getDeliverByDate())).withSeparator(), new DetailRow(getString(R.string.frequency_label_id), getFrequencyLabel(wire.getFrequency())).hideIf(shouldHideFrequency()).withSeparator(), new DetailRow(getString(R.string.label_memo_2), wire.getRemainingInstances().equals("Unlimited") ? getString(R.string.remaining) : wire.getRemainingInstances()).hideIf(shouldHideFrequency()).withSeparator(), new DetailRow(getString(R.string.label_memo_4), wire.getRecipientMessage()).withSeparator(), new DetailRow(getString(R.string.label_memo_3), wire.getBankMessage()).withSeparator(), new DetailRow(getString(com.braletec.sig.android.quickpay.R.string.memo), wire.getMemo()).withSeparator());
    ChaseApplication app = (ChaseApplication)getApplication();
    // Makes sure a session object exists before its profile is read on the next line.
    if (app.session == null)
      app.session = new Session();
    if (app.session.profile.isTransferEnabled())
    {
      View.OnClickListener agreementAction = new View.OnClickListener()
      {
        @Override
        public void onClick(View clicked)
        {
          String fallBackUsername = WireEditVerifyActivity.this.getString(R.string.fall_back_username);
          String username = fallBackUsername;
          // Compares the language code case-insensitively. A device set to Spanish passes a
          // different string as the dialog's username argument.
          String locale = Locale.getDefault().getLanguage();
          if (locale.equalsIgnoreCase("ES"))
          {
            username = WireEditVerifyActivity.this.getString(R.string.positive_text);
          }
          // The wire agreement text is indented by WireAgreementHelper before it is placed in the
          // warning dialog.
          ChaseDialogFragment.show(TransfersDialogUtil.agreementWarningDialog(String.valueOf(WireAgreementHelper.createIndentedText(WireEditVerifyActivity.this.getString(R.string.wire_add_verify_text))), username), WireEditVerifyActivity.this);
        }
      };
      View previous = findViewById(R.id.previous);
      if (previous != null)
        previous.setOnClickListener(agreementAction);
    }
    else
    {
      // Without the transfer flag there is no warning step: the "previous" button submits the edit
      // directly.
      View.OnClickListener submissionFunction = new View.OnClickListener()
      {
        @Override
        public void onClick(View clicked)
        {
          WireEditVerifyActivity.this.executeTask(WireEditVerifyActivity.SubmitWireEditTask.class, new Void[0]);
        }
      };
      View previous = findViewById(R.id.previous);
      if (previous != null)
        previous.setOnClickListener(submissionFunction);
    }
    // The cancel button goes through RequestTransactionCancelListener, which is given a
    // money-movement cancel listener for this activity.
    RequestTransactionCancelListener cancelListener = new RequestTransactionCancelListener(this, new JPActivity.MoneyMovementCancelListener(this));
    View cancel = findViewById(R.id.cancel);
    if (cancel != null)
      cancel.setOnClickListener(cancelListener);
  }

  @Subscribe
  public void onPositiveButtonClick(AlertDialogPositiveEvent event)
  {
    // Every dialog's positive click reaches this handler, so the tag restricts it to the agreement
    // warning.
    if (event.tag.contentEquals("AgreementWarningDialog"))
    {
      CustomerTransactionManager.showCancelWarning(this);
    }
  }

  /**
   * Only the agreement warning's negative button submits the edit.
   */
  @Subscribe
  public void onNegativeButtonClick(AlertDialogNegativeEvent event)
  {
    if (event.tag.contentEquals("AgreementWarningDialog"))
    {
      executeTask(SubmitWireEditTask.class, new Void[0]);
    }
  }

  @Subscribe
  public void onNeutralButtonClick(AlertDialogNeutralEvent event)
  {
    // There is no tag check, so a neutral click from any dialog shown here lands in this branch.
    if (StringUtil.isEmpty(this.agreementMessage))
    {
      executeTask(ShowWireEditAgreementTask.class, new Void[0]);
      return;
    }
    ChaseDialogFragment.show(TransfersDialogUtil.wireAgreementDialog(this.agreementMessage), this);
  }

  @Override
  protected final MoveMoneyService<WireTransaction> getMoveMoneyService()
  {
    getApplication();
    ChaseApplication.getInstance();
    // Builds a new wire service on each call, from the application context and the application
    // instance.
    return JPServiceRegistry.createWireService(ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance());
  }

  @Override
  protected final Class<WireCompleteActivity> getActivityClass()
  {
    // Class handed to the base activity as the completion screen for this flow.
    return WireCompleteActivity.class;
  }
}
