/*
 * Public mutable score holder; riskLevel and threshold start at 3, tamperStatus at 0.
 */
package com.braletec.sig.android.domain;

public class InAuthScore {
  public String sessionId = "";
  public int riskLevel = 3;
  public int threshold = 3;
  public int tamperStatus;
}
