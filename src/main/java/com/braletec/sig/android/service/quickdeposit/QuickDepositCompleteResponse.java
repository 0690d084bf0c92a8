/*
 * Carries the outcome of the complete-deposit call: balances, up to two delayed amounts with their
 * availability dates, and display texts. QuickDepositService.completeDeposit fills it field by
 * field from the JSON reply, so unlike the accounts response it does not depend on field names
 * matching reply keys.
 */
package com.braletec.sig.android.service.quickdeposit;

import com.braletec.sig.android.service.JPResponse;
import com.braletec.sig.android.util.Dollar;

public class QuickDepositCompleteResponse extends JPResponse {

  private Dollar presentBalance;
  private Dollar availableBalance;
  /**
   * Kept as the raw string from the reply, with no date parsing.
   */
  private String effectiveDate;
  /**
   * The first of two delayed amounts; each pairs with the date field that has the same suffix.
   */
  private Dollar delayedAmount1;
  private String delayedAmountAvailableDate1;
  private Dollar delayedAmount2;
  private String delayedAmountAvailableDate2;
  private String standardBottom;
  private String variableBottom;
  /**
   * completeDeposit fills the title and content with getString, so a missing key makes it stop
   * with a parse error instead of storing anything.
   */
  private String trayContentTitle;
  private String trayContent;
  /**
   * payingBank, onus, standardBottom, variableBottom and largeDollar are filled with optString, so
   * a missing key gives an empty string rather than null.
   */
  private String payingBank;
  private String onus;
  private String largeDollar;

  /**
   * getAvailableDate1, setAvailableDate1 and setDelayedAmountAvailableDate1 all read or write the
   * same field, so whichever setter runs last wins.
   */
  public String getAvailableDate1() {
    return delayedAmountAvailableDate1;
  }

  public void setAvailableDate1(String availableDate1) {
    this.delayedAmountAvailableDate1 = availableDate1;
  }

  /**
   * Same aliasing as the first date, over delayedAmountAvailableDate2.
   */
  public String getAvailableDate2() {
    return delayedAmountAvailableDate2;
  }

  public void setAvailableDate2(String availableDate2) {
    this.delayedAmountAvailableDate2 = availableDate2;
  }

  public Dollar getPresentBalance() {
    return presentBalance;
  }

  public Dollar getDelayedAmount1() {
    return delayedAmount1;
  }

  public Dollar getDelayedAmount2() {
    return delayedAmount2;
  }

  public String getEffectiveDate() {
    return effectiveDate;
  }

  public Dollar getAvailableBalance() {
    return availableBalance;
  }

  public void setEffectiveDate(String effectiveDate) {
    this.effectiveDate = effectiveDate;
  }

  public void setAvailableBalance(Dollar availableBalance) {
    this.availableBalance = availableBalance;
  }

  public void setPresentBalance(Dollar presentBalance) {
    this.presentBalance = presentBalance;
  }

  public void setDelayedAmount1(Dollar delayedAmount1) {
    this.delayedAmount1 = delayedAmount1;
  }

  public void setDelayedAmountAvailableDate1(String delayedAmountAvailableDate1) {
    this.delayedAmountAvailableDate1 = delayedAmountAvailableDate1;
  }

  public void setDelayedAmount2(Dollar delayedAmount2) {
    this.delayedAmount2 = delayedAmount2;
  }

  public void setDelayedAmountAvailableDate2(String delayedAmountAvailableDate2) {
    this.delayedAmountAvailableDate2 = delayedAmountAvailableDate2;
  }

  public String getLargeDollar() {
    return largeDollar;
  }

  public void setLargeDollar(String largeDollar) {
    this.largeDollar = largeDollar;
  }

  public String getPayingBank() {
    return payingBank;
  }

  public void setPayingBank(String payingBank) {
    this.payingBank = payingBank;
  }

  public String getOnus() {
    return onus;
  }

  public void setOnus(String onus) {
    this.onus = onus;
  }

  public String getStandardBottom() {
    return standardBottom;
  }

  public void setStandardBottom(String standardBottom) {
    this.standardBottom = standardBottom;
  }

  public String getVariableBottom() {
    return variableBottom;
  }

  public void setVariableBottom(String variableBottom) {
    this.variableBottom = variableBottom;
  }

  public String getTrayContentTitle() {
    return trayContentTitle;
  }

  public void setTrayContentTitle(String trayContentTitle) {
    this.trayContentTitle = trayContentTitle;
  }

  public String getTrayContent() {
    return trayContent;
  }

  public void setTrayContent(String trayContent) {
    this.trayContent = trayContent;
  }

}
