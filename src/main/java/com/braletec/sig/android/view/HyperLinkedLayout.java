/*
 * Linear layout that fills itself from hyperlinked_layout when constructed; its context must be a
 * JPActivity, because that activity's inflater is used.
 */
package com.braletec.sig.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.quickpay.R;

public class HyperLinkedLayout extends LinearLayout {

   public HyperLinkedLayout(Context context) {
      // Delegates with null attributes, so instances created in code inflate the same content.
      this(context, null);
   }

   public HyperLinkedLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
      ((JPActivity)getContext()).getLayoutInflater().inflate(R.layout.hyperlinked_layout, this);
   }
}
