/*
 * Wraps a list of labeled frequency options and translates between positions, labels and values.
 * Every lookup scans the list in order, matches case-insensitively and returns the first hit.
 */
package com.braletec.sig.android.domain.quickpay;

import com.braletec.sig.android.domain.LabeledValue;

import java.io.Serializable;
import java.util.ArrayList;

public class QuickPayFrequency implements Serializable{
	private static final long serialVersionUID = 1L;

	/**
	 * Held by reference from the constructor or setter, so later changes to the caller's list show
	 * up here.
	 */
	private ArrayList<LabeledValue> frequencyList;
	
	public QuickPayFrequency(ArrayList<LabeledValue> frequencyList){
		this.frequencyList = frequencyList;
	}
	
    public ArrayList<LabeledValue> getGwoFrequencies()
    {
        return frequencyList;
    }
    
    public void setGwoFrequencies(ArrayList<LabeledValue> frequencyList)
    {
        this.frequencyList = frequencyList;
    }
    
	/**
	 * Labels come out in list order, so index i of the array refers to the same entry as a
	 * getPositionFor result of i.
	 */
	public String[] labelList() {
		String[] _labels = new String[frequencyList.size()];
		int i = 0;
		for (LabeledValue _value : frequencyList)
			_labels[i++] = _value.getLabel();
		return _labels;
	}
	
	/**
	 * Returns -1 when no value matches; for entries with values v1 and v2, an argument of V2
	 * yields 1.
	 */
	public int getPositionFor(String value) {
        for (int i = 0; i < frequencyList.size(); i++)
            if (frequencyList.get(i).getValue().equalsIgnoreCase(value))
                return i;

        return -1;
    }

    /**
     * fromLabel and fromValue return null when nothing matches, rather than a default option.
     */
    public String fromLabel(String label) {

        for (int i = 0; i < frequencyList.size(); i++)
            if (frequencyList.get(i).getLabel().equalsIgnoreCase(label))
                return frequencyList.get(i).getValue();
        return null;
    }
    
    public String fromValue(String value) {
        for (int i = 0; i < frequencyList.size(); i++)
            if (frequencyList.get(i).getValue().equalsIgnoreCase(value))
                return frequencyList.get(i).getLabel();

        return null;
    }
}
