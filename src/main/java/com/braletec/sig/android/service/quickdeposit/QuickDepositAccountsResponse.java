/*
 * Holds the account list and the tray and limit message texts returned by the list-accounts call.
 * QuickDepositService.fetchAccounts builds an instance by mapping the whole JSON reply through
 * Gson, so a field is filled only when its name matches a key in the reply.
 */
package com.braletec.sig.android.service.quickdeposit;

import com.braletec.sig.android.domain.QuickDepositAccount;
import com.braletec.sig.android.service.JPResponse;

import java.io.Serializable;
import java.util.List;

public class QuickDepositAccountsResponse extends JPResponse implements
    Serializable {
  private static final long serialVersionUID = 1L;
  /**
   * Filled by Gson from the reply's accounts array, and stays null if that key is absent.
   */
  private List<QuickDepositAccount> accounts;
  private String trayContent;
  private String limitExceededMsg;
  private String limitsTrayMessage;
  private String limitsTrayTitle;

  public List<QuickDepositAccount> getAccounts() {
    return accounts;
  }

  public void setAccounts(List<QuickDepositAccount> accounts) {
    this.accounts = accounts;
  }

  public String getTrayContent() {
    return trayContent;
  }

  public void setTrayContent(String trayContent) {
    this.trayContent = trayContent;
  }

  public String getLimitExceededMsg() {
    return limitExceededMsg;
  }

  public void setLimitExceededMsg(String limitExceededMsg) {
    this.limitExceededMsg = limitExceededMsg;
  }

  public String getLimitsTrayMessage() {
    return limitsTrayMessage;
  }

  public void setLimitsTrayMessage(String limitsTrayMessage) {
    this.limitsTrayMessage = limitsTrayMessage;
  }

  public String getLimitsTrayTitle() {
    return limitsTrayTitle;
  }

  public void setLimitsTrayTitle(String limitsTrayTitle) {
    this.limitsTrayTitle = limitsTrayTitle;
  }

}
