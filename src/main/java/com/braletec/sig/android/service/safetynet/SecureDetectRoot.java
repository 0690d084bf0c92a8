/*
 * Runs one SafetyNet attestation through Google Play services. When the client connects, the bytes
 * of the stored nonce go to the attest call, and the outcome reaches the callback as a JWS string
 * plus an error flag. The nonce, apiClient and callback fields must be set before connect() is
 * called, because onConnected and every reporting path use them. Each reporting path disconnects
 * the client before it calls back.
 */
package com.braletec.sig.android.service.safetynet;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;

/**
 *
 * SecureDetectRoot
 *
 * Connects to Google Play services and requests a SafetyNet attestation for the given nonce
 */
public class SecureDetectRoot implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback {

	private String attestationResult = "";
	String nonce;
	GoogleApiClient apiClient;
	SecureDetectRoot.AttestationCallback callback;

	@Override
	public final void onResult(Result result) {
		SafetyNetApi.AttestationResult attestation = (SafetyNetApi.AttestationResult) result;
		this.apiClient.disconnect();
		boolean success;

		statusCheck:
		{
            // A status code of zero or below counts as success, and any positive code is a
            // failure.
            int tempInt = attestation.getStatus().getStatusCode();
            if(tempInt <= 0) {
                success = true;
                break statusCheck;
            }

            success = false;
        }

		if (success) {

			String temp = attestation.getJwsResult();
			// On success with a null JWS, the stored string is reported unchanged with no error
			// flag.
			if ((temp != null)) {
				this.attestationResult = temp;
			}

			callback.onAttestationComplete(this.attestationResult, false);
		} else {
			callback.onAttestationComplete(this.attestationResult, true);
		}
	}

	@Override
	public final void onConnected(Bundle bundle) {
		SafetyNet.SafetyNetApi.attest(this.apiClient, this.nonce.getBytes()).setResultCallback(this);
		return;
	}

	@Override
	public final void onConnectionSuspended(int i) {
		this.apiClient.disconnect();
		callback.onAttestationComplete("", true);
		return;
	}

	@Override
	public final void onConnectionFailed(ConnectionResult connectionResult) {
		this.apiClient.disconnect();
		callback.onAttestationComplete("", true);
		return;
	}

	public interface AttestationCallback {

		void onAttestationComplete(String jws, boolean error);
	}
}
