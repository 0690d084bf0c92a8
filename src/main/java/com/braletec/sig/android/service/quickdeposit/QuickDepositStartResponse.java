/*
 * Holds the outcome of the start-deposit call. QuickDepositService.startDeposit sets only the
 * approval flag and the two error flags from the reply; it does not set the min, max or delta
 * amounts.
 */
package com.braletec.sig.android.service.quickdeposit;

import com.braletec.sig.android.service.JPResponse;
import com.braletec.sig.android.util.Dollar;

public class QuickDepositStartResponse extends JPResponse {

  /**
   * Defaults to false, and optBoolean also gives false for a missing key, so a reply without that
   * key reads as not approved.
   */
  private boolean isApprovedForDeposit;
  private boolean hasErrorWithAmount;
  private boolean hasErrorWithDepositAccount;
  private Dollar maxAmount;
  private Dollar minAmount;
  private Dollar DeltaAmount;

  public Dollar getDeltaAmount() {
    return DeltaAmount;
  }

  public void setDeltaAmount(Dollar deltaAmount) {
    DeltaAmount = deltaAmount;
  }

  public boolean hasErrorWithAmount() {
    return hasErrorWithAmount;
  }

  public void setHasErrorWithAmount(boolean hasErrorWithAmount) {
    this.hasErrorWithAmount = hasErrorWithAmount;
  }

  public boolean hasErrorWithDepositAccount() {
    return hasErrorWithDepositAccount;
  }

  public void setHasErrorWithDepositAccount(boolean hasErrorWithDepositAccount) {
    this.hasErrorWithDepositAccount = hasErrorWithDepositAccount;
  }

  public boolean isApprovedForDeposit() {
    return isApprovedForDeposit;
  }

  public void setApprovedForDeposit(boolean isApprovedForDeposit) {
    this.isApprovedForDeposit = isApprovedForDeposit;
  }

  public Dollar getMaxAmount() {
    return maxAmount;
  }

  public void setMaxAmount(Dollar maxAmount) {
    this.maxAmount = maxAmount;
  }

  public Dollar getMinAmount() {
    return minAmount;
  }

  public void setMinAmount(Dollar minAmount) {
    this.minAmount = minAmount;
  }

}
