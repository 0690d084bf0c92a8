/*
 * RelativeLayout subclass whose only constructor is protected and hands the superclass a null
 * context.
 */
package com.braletec.sig.android.view;

import android.widget.RelativeLayout;

public class StylizedListItemView extends RelativeLayout{
    protected StylizedListItemView() {
        super(null);
    }
}
