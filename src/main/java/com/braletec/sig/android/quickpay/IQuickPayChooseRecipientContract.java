/*
 * Navigation hooks for choosing a recipient: supply the home and next activity classes, add
 * recipient extras to an intent, and launch it.
 */
package com.braletec.sig.android.quickpay;

import android.content.Intent;

public interface IQuickPayChooseRecipientContract {

    Class getHomeActivityClass();

    Class getNextActivityClass();

    Intent addRecipientExtras(Intent activityIntent);

    void launchWithIntent(Intent activityIntent);
}
