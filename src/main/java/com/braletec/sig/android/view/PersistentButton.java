/*
 * Extends Button so its text survives an instance-state save and restore. The superclass state and
 * the text are wrapped together in a Bundle.
 */
package com.braletec.sig.android.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.Button;

public class PersistentButton extends Button {

    public PersistentButton(Context context) {
        super(context);
    }

    public PersistentButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersistentButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The superclass state is nested under its own key, so restore can unwrap it and pass it
        // on before applying the text.
        bundle.putParcelable("original_parcelable", super.onSaveInstanceState());
        bundle.putString("button_text", getText().toString());
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Any state that is not a Bundle goes straight to the superclass, and the button text is
        // left unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("original_parcelable"));
            setText(bundle.getString("button_text"));
        }
        else {
            super.onRestoreInstanceState(state);
        }
    }
}
