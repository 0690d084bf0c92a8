/*
 * Defines the contract for an error reported by a service call, plus the string codes and severity
 * numbers that callers compare against. JPResponse builds ServiceError objects from server JSON.
 * It decides whether each one is fatal by comparing its severity field with SEVERITY_FATAL. It
 * finds errors by comparing getCode() against these constants while ignoring case. The codes are
 * strings, so matching is by text, not by number.
 */
package com.braletec.sig.android.service;

import java.io.Serializable;
import java.util.List;

public interface IServiceError extends Serializable {
  public static final String DUPLICATE_TRANSACTION = "70033";
  /**
   * This constant and the next one hold the same code, so a lookup by either name matches the same
   * errors.
   */
  public static final String DUPLICATE_TRANSFER_SERIES_ERROR_CODE = "50500";
  public static final String DUPLICATE_TRANSACTION_CODE = "50500";
  public static final String DUPLICATE_WIRE = "70011";
  public static final String DUPLICATE_PENDING_TRANSACTION = "50501";
  public static final String SETUP_VALID_APPROVER_WARNING = "50502";
  public static final String DUPLICATE_PENDING_PAYMENT = "50505";
  public static final String DUPLICATE_PAYMENTS = "50506";
  public static final String ECD_STAND_IN = "2034";
  public static final String LOG_ON_TO_CHASE = "3805";
  public static final String DUPLICATE_PAYMENT_WARNING = "11046";
  public static final String DUPLICATE_ENROLLMENT = "11109";
  public static final String MAX_REQUEST_IDENTIFICATION_CODE = "11108";
  /**
   * JPResponse.addGenericFatalError uses this code for PinningException failures and also appends
   * it to the message text.
   */
  public static final String SSL_ERROR_CODE = "1012";
  public static final String NOT_FOUND = "404";
  /**
   * JPResponse.addGenericFatalError gives this code to every other generic fatal error, and
   * JPResponse.hasConnectionError tests for it.
   */
  public static final String TEMPORARILY_UNABLE_TO_COMPLETE_YOUR_REQUEST = "2000";

  public static final String CHASE_PAY_PRIMARY_CARD_NO_LONGER_ELIGIBLE = "6204";

  public static final String DUPLICATE_BILLPAY = "50532";

  public static final String DUPLICATE_BILLPAY_2 = "51213";

  public static final String DUPLICATE_PAYMENT_FOR_AUTOMATIC_PAYMENTS = "51217";

  // This is the error that will take place, when you enter a amount that is less
  // than minimum due on credit card
  public static final String CREDIT_CARD_LESS_THAN_MINIMUM_DUE = "51467";

  public static final String CREDIT_CARD_LESS_THAN_MINIMUM_DUE_ER313 = "51475";

  public static final String HELOC_FULL_BALANCE_WARNING = "51214";

  public static final String PAYMENT_INFO_ON_BILLPAY_WARNING = "50508";

  public static final String HISTORY_AUDIT_DB_ERROR_CODE = "50510";

  public static final String DUAL_CONTROL = "10047";

  public static final String DEPOSIT_CHECKS_EXCEEDED_LIMIT = "3967";

  public static final String DUAL_CONTROL_2 = "90082";

  public static final String QUICK_PAY_HIDDEN_PRIMARY_ACCOUNT = "52214";
  public static final String QUICK_PAY_DELETED_PRIMARY_CONTACT = "52540";
  public static final String QUICK_PAY_NO_PRIMARY_CONTACT = "52242";

  /**
   * Only this severity marks a parsed server error as fatal. JPResponse treats a missing severity
   * as this value and any other number, SEVERITY_NON_FATAL included, as non-fatal.
   */
  public static final int SEVERITY_FATAL = 300;
  public static final int SEVERITY_NON_FATAL = 301;
  public static final String FREQUENCY_CHECK_ERROR = "456";

  /**
   * JPResponse.hasFatalErrors and hasNonFatalErrors split the error list on this flag.
   */
  public boolean isFatal();

  /**
   * Errors placed in a JPResponse need a non-null code here, because getErrorWithCode calls
   * equalsIgnoreCase on the returned value.
   */
  public String getCode();

  public String getMessage();

  List<ServiceErrorAttribute> getAttributes();

  String getTitle();
}
