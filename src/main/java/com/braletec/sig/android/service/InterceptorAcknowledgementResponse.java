/*
 * Declares a response type that adds no members to GenericResponse.
 */
package com.braletec.sig.android.service;

import java.io.Serializable;

public class InterceptorAcknowledgementResponse extends GenericResponse implements Serializable {
}
