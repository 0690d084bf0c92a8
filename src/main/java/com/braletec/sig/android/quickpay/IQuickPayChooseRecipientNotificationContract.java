/*
 * Supplies the activity class a recipient notification targets and lets the implementer fill in
 * the notification intent.
 */
package com.braletec.sig.android.quickpay;

import android.content.Intent;

public interface IQuickPayChooseRecipientNotificationContract {

    Intent buildNotificationIntent(Intent notificationIntent);

    Class getNotificationTargetClass();
}
