/*
 * Holds the result of uploading check images for verification. It carries per-field error flags,
 * the flags for whether routing number, account number and amount are editable, the amount read
 * from the check, the item sequence number and a foot note for display.
 * QuickDepositService.verifyDeposit fills it from the JSON reply, where each boolean comes from
 * optBoolean and so is false when its key is missing.
 */
package com.braletec.sig.android.service.quickdeposit;

import com.braletec.sig.android.service.JPResponse;
import com.braletec.sig.android.util.Dollar;

import java.io.Serializable;

public class QuickDepositVerifyResponse extends JPResponse implements
    Serializable {

  private static final long serialVersionUID = 1L;

  private boolean hasErrorWithAmount;
  /**
   * Set from the reply's single hasErrorWithCheckImages key.
   */
  private boolean hasErrorWithCheckFrontImage;
  private boolean hasErrorWithRoutingNumber;
  private boolean hasErrorWithAccountNumber;
  private boolean isAmountEditable;
  private boolean isRoutingNumberEditable;
  private boolean isAccountNumberEditable;
  /**
   * Read with an explicit false default, so a reply without success counts as failed.
   */
  private boolean success;
  /**
   * Stays null unless the reply has a non-empty readAmount.
   */
  private Dollar readAmount;
  /**
   * verifyDeposit stores this only here, while completeDeposit reads the sequence number from the
   * QuickDeposit.
   */
  private String itemSequenceNumber;
  /**
   * Built as the reply's title, a blank line, then its content.
   */
  private String footNote;

  public boolean hasErrorWithAmount() {
    return hasErrorWithAmount;
  }

  public void setHasErrorWithAmount(boolean hasErrorWithAmount) {
    this.hasErrorWithAmount = hasErrorWithAmount;
  }

  public boolean hasErrorWithCheckFrontImage() {
    return hasErrorWithCheckFrontImage;
  }

  public void setHasErrorWithCheckFrontImage(boolean hasErrorWithCheckFrontImage) {
    this.hasErrorWithCheckFrontImage = hasErrorWithCheckFrontImage;
  }

  public boolean hasErrorWithCheckBackImage() {
    return hasErrorWithCheckFrontImage;
  }

  public boolean hasErrorWithRoutingNumber() {
    return hasErrorWithRoutingNumber;
  }

  public void setHasErrorWithRoutingNumber(boolean hasErrorWithRoutingNumber) {
    this.hasErrorWithRoutingNumber = hasErrorWithRoutingNumber;
  }

  public boolean hasErrorWithAccountNumber() {
    return hasErrorWithAccountNumber;
  }

  public void setHasErrorWithAccountNumber(boolean hasErrorWithAccountNumber) {
    this.hasErrorWithAccountNumber = hasErrorWithAccountNumber;
  }

  public boolean isAmountEditable() {
    return isAmountEditable;
  }

  public void setAmountEditable(boolean isAmountEditable) {
    this.isAmountEditable = isAmountEditable;
  }

  public boolean isRoutingNumberEditable() {
    return isRoutingNumberEditable;
  }

  public void setRoutingNumberEditable(boolean isRoutingNumberEditable) {
    this.isRoutingNumberEditable = isRoutingNumberEditable;
  }

  public boolean isAccountNumberEditable() {
    return isAccountNumberEditable;
  }

  public void setAccountNumberEditable(boolean isAccountNumberEditable) {
    this.isAccountNumberEditable = isAccountNumberEditable;
  }

  public Dollar getReadAmount() {
    return readAmount;
  }

  public void setReadAmount(Dollar readAmount) {
    this.readAmount = readAmount;
  }

  public void setSuccess(boolean success) {
    this.success = success;
  }

  public boolean isSuccess() {
    return success;
  }

  public String getItemSequenceNumber() {
    return itemSequenceNumber;
  }

  public void setItemSequenceNumber(String itemSequenceNumber) {
    this.itemSequenceNumber = itemSequenceNumber;
  }

  public String getFootNote() {
    return footNote;
  }

  public void setFootNote(String footNote) {
    this.footNote = footNote;
  }

}
