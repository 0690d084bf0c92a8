/*
 * FrameLayout that inflates a notification icon with a counter badge. init runs from every
 * constructor: it finds the views, hides the counter and forwards clicks on the inner container to
 * an IInformationIconListener. It then calls setCounter, which reads the badge number from
 * PreferencesHelper and updates the text, size, visibility and spoken description. The view does
 * not refresh by itself, so setCounter must be called again to show a new count.
 */
package com.braletec.sig.android.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.uicore.util.preferences.PreferencesHelper;

public class NotificationIconView extends FrameLayout
{
	
	private FrameLayout container;
	public TextView counterView;
	
	/**
	 * Example: 5 shows "5" in the large size, 42 shows "42" in medium, and 150 shows "99+" in
	 * small. 100 is already shown as "99+" in small. Any nonzero value, negatives included, makes
	 * the badge visible.
	 */
	public void setCounter()
	{
		int number = PreferencesHelper.getNotificationsBadge();

		if(number > 99)
		{
			counterView.setText("99+");
		}
		else
		{
			counterView.setText(String.valueOf(number));
		}

		if(number < 10)
		{
			counterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.libuic_notification_text_size_large));
		}
		else if(number < 100)
		{
			counterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.libuic_notification_text_size_medium));
		}
		else
		{
			counterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.libuic_notification_text_size_small));
		}

		//Hide counter on zero
		int visiblity = number != 0 ? View.VISIBLE : View.GONE;
		counterView.setVisibility(visiblity);

		//Announce the counter value between its two description texts
		final NotificationIconView self = this;
		// Each call installs a new delegate on the container, replacing the previous one. On any
		// accessibility action the delegate rebuilds the description from the counter text at that
		// moment and reports the action as handled, whatever the superclass returned.
		ViewCompat.setAccessibilityDelegate(container, new AccessibilityDelegateCompat() {

            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args)
            {
                super.performAccessibilityAction(host, action, args);
                Context context = host.getContext();
                host.setContentDescription(context.getString(R.string.description_notification_icon_view) + self.counterView.getText().toString() + context.getString(R.string.description_notification_icon_view_2));
                return true;
            }

        });
	}
	/**	 
	 * Provides a way for the activity to be notified when the information panel has been clicked.
	 */
	IInformationIconListener informationClickListener;
	public interface IInformationIconListener
	{
		public void onInformationClick();
	}
	
	/**
	 * Sets the listener that will be notified when the information panel or icon has been clicked
	 */
	public void setOnInformationClickListener(IInformationIconListener listener)
	{
		informationClickListener = listener;
	}

	//---------------- Constructors and init functions-----------------

	public NotificationIconView(Context context)
	{
		super(context);
		init();
	}

	public NotificationIconView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public NotificationIconView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		inflate(getContext(), R.layout.notification_icon_view_item, this);
		setFocusable(true);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Both ids must exist in notification_icon_view_item, because setCounter uses these views
		// without null checks.
		counterView = (TextView) findViewById(R.id.notification_count);
		container = (FrameLayout) findViewById(R.id.notificaton_layout);

		// Stays hidden until setCounter sees a nonzero count.
		counterView.setVisibility(View.GONE);

		final NotificationIconView self = this;

		container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(v);
                // The listener field is read at click time, so a listener set after construction
                // is still used. When none is set, the click is only tracked.
                if(self.informationClickListener != null)
                {
                    self.informationClickListener.onInformationClick();
                }
            }
        });

		setCounter();
		
	}
}
