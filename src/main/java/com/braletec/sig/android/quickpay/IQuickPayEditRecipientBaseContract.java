/*
 * Hooks for a recipient-editing screen: the contact, payee and confirm activity classes to
 * navigate to, writing a recipient into intent extras, setting the recipient or payee, adding a
 * recipient view, validating and resetting the form, formatting a label, and showing a validation
 * error.
 */
package com.braletec.sig.android.quickpay;

import android.content.Intent;
import android.widget.LinearLayout;

import com.braletec.sig.android.domain.quickpay.QuickPayPayee;
import com.braletec.sig.android.domain.quickpay.QuickPayRecipient;

public interface IQuickPayEditRecipientBaseContract {

    Class getContactActivityClass();

    Class getPayeeActivityClass();

    Class getConfirmActivityClass();

    void putRecipientExtras(Intent intent, QuickPayRecipient recipient);

    void setRecipient(QuickPayRecipient recipient);

    void addRecipientView(LinearLayout view);

    boolean isFormValid();

    void resetRecipientForm();

    String formatRecipientLabel(String string);

    void setPayee(QuickPayPayee payee);

    void showValidationError(String errorMessage);

}
