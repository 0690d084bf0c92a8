/*
 * Extends the contact base hooks with settings handling: apply a result intent, refresh, save,
 * reset, and restore state from a saved bundle.
 */
package com.braletec.sig.android.quickpay;

import android.content.Intent;
import android.os.Bundle;

public interface IQuickPaySettingsContract extends IQuickPayContactBaseContract {

    void handleSettingsResult(Intent settingsIntent);

    void refreshSettings();

    void saveSettings();

    void resetSettings();

    void restoreSettingsState(Bundle savedInstanceState);

}
