package com.braletec.sig.android.service;

/**
 * Response to acknowledgment service calls.
 */
public class AcknowlegementResponse extends JPResponse {

}
