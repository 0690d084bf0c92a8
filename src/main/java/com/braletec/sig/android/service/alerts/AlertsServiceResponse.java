package com.braletec.sig.android.service.alerts;

import com.braletec.sig.android.service.JPResponse;

/**
 * Answer of the alerts enrollment, suspend, resume, modify and badge reset calls: only errors.
 */
public class AlertsServiceResponse extends JPResponse {
}
