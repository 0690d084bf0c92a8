/*
 * Base for QuickPay confirmation screens: it wires the to-do and activity-list buttons, sends the
 * back key to the home screen and shows a sliding footnote at most once. Subclasses call
 * openQuickPayActivityList or setupActivityButtons after their layout is set, because setupButtons
 * looks up viewtodoButton and viewactivityButton. footnoteMessage survives recreation through
 * onSaveInstanceState and onRestoreInstanceState, so showFootnote stays silent once a footnote has
 * been shown.
 */
package com.braletec.sig.android.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;

import com.braletec.sig.android.AppFlavor;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.listeners.StartActivityListener;
import com.braletec.sig.android.navigation.Navigator;
import com.braletec.sig.android.util.StringUtil;

public abstract class QuickPayConfirmationActivity extends AuthenticatedNavDrawerActivity
{
    /**
     * When set, the activity-list screen is opened with this value as quick_pay_activity_type.
     */
    protected String activityType;
    protected String footnoteMessage = null;

    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (StringUtil.hasText(footnoteMessage))
        {
            outState.putString("sliding_footnote_msg", footnoteMessage);
        }
    }

    public void onRestoreInstanceState(Bundle bundle)
    {
        footnoteMessage = bundle.getString("sliding_footnote_msg");
        super.onRestoreInstanceState(bundle);
    }

    protected final void openQuickPayActivityList()
    {
        setupButtons(QuickPayActivityActivity.class);
    }

    /**
     * activityType must be set before setupButtons runs, because setupButtons decides from it
     * whether the activity button carries the type.
     */
    protected final void setupActivityButtons(String type)
    {
        activityType = type;
        setupButtons(QuickPayActivityActivity.class);
    }

    private void setupButtons(Class<? extends JPActivity> activity)
    {
        Button viewtodoButton = (Button) findViewById(R.id.viewtodoButton);
        new AppFlavor();

        StartActivityListener todoListener = createStartActivityListener(AppFlavor.getTodoActivityClass());
        attachDrawerState(todoListener, "quick_pay", "[quickpay/todo/list]");
        viewtodoButton.setOnClickListener(todoListener);

        StartActivityListener startactivitylistener = createStartActivityListener(activity);
        Button viewactivityButton = (Button) findViewById(R.id.viewactivityButton);
        attachDrawerState(startactivitylistener, "quick_pay", "[quickpay/payment/activity]");
        // Without a type, the button gets a new listener with no extra and without the drawer
        // state attached above.
        if (StringUtil.hasText(activityType))
        {
            startactivitylistener.putExtra("quick_pay_activity_type", activityType);
            viewactivityButton.setOnClickListener(startactivitylistener);
        }
        else
        {
            viewactivityButton.setOnClickListener(createStartActivityListener(activity));
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Keys that isKeyHandled reports as handled are consumed with no further action. Back (key
        // code 4) goes to the home activity through Navigator and is consumed; other keys go to
        // the superclass.
        if (!isKeyHandled(keyCode))
        {
            if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                new AppFlavor();
            }
            if (keyCode != 4)
            {
                return super.onKeyDown(keyCode, event);
            }

            new AppFlavor();
            Navigator.navigate(keyCode, this, AppFlavor.getHomeActivityClass());
        }
        return true;
    }

    protected final void resetTimeout()
    {
        getSession().lastActivityTime = 0L;
    }

    /**
     * Only the first footnote is shown; later calls do nothing while footnoteMessage holds text,
     * including after it has been restored.
     */
    protected final void showFootnote(String footnote)
    {
        if (StringUtil.isBlank(footnoteMessage))
        {
            footnoteMessage = footnote;
            showSlidingFootnote(R.string.sliding_footnote_with_uid_header, footnoteMessage);
        }
    }
}
