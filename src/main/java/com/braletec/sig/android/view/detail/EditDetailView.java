/*
 * A DetailView subclass that can be inflated from layout XML, with no behaviour beyond its
 * parent's.
 */
package com.braletec.sig.android.view.detail;

import android.content.Context;
import android.util.AttributeSet;

public class EditDetailView extends DetailView {

	public EditDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
