/*
 * Callback contract with one no-argument method for code that reacts once a login result has
 * arrived.
 */
package com.braletec.sig.android.activity;

public interface ILoginResultReceivedHandler
{
    public abstract void onLoginResultReceived();
}
