/*
 * Test screen that shows an empty layout and, on creation, registers the crash analytics singleton
 * obtained from the Application.
 */
package com.braletec.mob.dmf.cax.test;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.braletec.mob.dmf.cax.R;
import com.braletec.mob.dmf.cax.handle.DmfCrashAnalytics;
import com.braletec.mob.dmf.cax.util.DmfCaxException;

public class EmptyTestActivity extends AppCompatActivity {

    DmfCrashAnalytics dmfCrashAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_test);

        dmfCrashAnalytics = DmfCrashAnalytics.getInstance(getApplication());

        try {
            dmfCrashAnalytics.register();
        } catch (DmfCaxException caxError) {
            // A failed register() is only printed, so the activity still starts, just without
            // crash reporting.
            caxError.printStackTrace();
        }

    }

}
