package com.braletec.sig.android.view.detail;

import android.widget.CompoundButton;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;

/**
 * The mode is applied before toggleListener runs, the reverse of the base class order. The
 * listener therefore sees the fields already switched and cleared.
 */
class SsnDobUserIdPasswordDetailRow$1 implements CompoundButton.OnCheckedChangeListener {
   private SsnDobUserIdPasswordDetailRow row;
   
   SsnDobUserIdPasswordDetailRow$1(SsnDobUserIdPasswordDetailRow row) {
      this.row = row;
   }

   @Override
   public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
      try {
         if(isChecked) {
            this.row.setSsnMode(true);
         } else {
            this.row.setSsnMode(false);
         }

         // notify the listener when mode has changed
         this.row.toggleListener.onToggleChanged(isChecked);
      } finally {
         // Tracked in finally, so the change is recorded even if the listener throws.
         BehaviorAnalyticsAspect.aspectOf();
         BehaviorAnalyticsAspect.trackCheckedChange(checkBox);
      }

   }
}
