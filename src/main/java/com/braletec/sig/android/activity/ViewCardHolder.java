/*
 * Groups the text, image, button and container views of one card layout so they can be kept and
 * reused together; it has no behavior of its own.
 */
package com.braletec.sig.android.activity;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ViewCardHolder
{
    TextView amountText;
    TextView balanceText;
    Button actionButton;
    RelativeLayout container;
    TextView dateText;
    TextView detailText;
    ImageView cardImage;
    TextView statusText;
    TextView subtitleText;
    TextView titleText;
}
