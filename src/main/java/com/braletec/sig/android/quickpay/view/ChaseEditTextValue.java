package com.braletec.sig.android.quickpay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * This is the actual entry view component, which uses the ChaseEditText class to manage extra fields like errors.
 */
public class ChaseEditTextValue extends EditText {

	/**
	 * ChaseEditText.init casts chase_edit_text_entry_view to this type, so the layout must declare
	 * it.
	 */
	public ChaseEditTextValue(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ChaseEditTextValue(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChaseEditTextValue(Context context) {
		super(context);
	}
}
