package com.braletec.sig.android.domain;

import java.io.Serializable;
import java.util.List;

/**
 * Represents a labeled value in which its value can be one of multiple options.
 */
public class CompoundLabeledValue extends LabeledValue implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until setOptionList is called. The list is stored by reference.
     */
    private List<LabeledValue> optionList;

    public List<LabeledValue> getOptionList() {
        return optionList;
    }

    public void setOptionList(List<LabeledValue> list) {
        optionList = list;
    }
}
