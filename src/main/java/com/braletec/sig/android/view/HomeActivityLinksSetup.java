/*
 * Uses AbstractHomeLinksSetup unchanged; this subclass declares nothing of its own.
 */
package com.braletec.sig.android.view;

public class HomeActivityLinksSetup extends AbstractHomeLinksSetup {
}
