package com.braletec.sig.android.view;

import java.io.Serializable;

/**
 * Value of a detail row made of a check box and an edit text, e.g. "open ended" and the number of
 * remaining payments.
 */
public class CheckBoxAndEditTextState implements Serializable {
    private boolean checkedState;
    private String textValue;

    public CheckBoxAndEditTextState withCheckedState(boolean checked) {
        this.checkedState = checked;
        return this;
    }

    public CheckBoxAndEditTextState withTextValue(String text) {
        this.textValue = text;
        return this;
    }

    public boolean isCheckedState() {
        return this.checkedState;
    }

    public String getTextValue() {
        return this.textValue;
    }
}
