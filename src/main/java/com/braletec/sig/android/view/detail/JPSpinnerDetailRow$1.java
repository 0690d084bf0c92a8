package com.braletec.sig.android.view.detail;

import android.widget.AdapterView;

public class JPSpinnerDetailRow$1 implements Runnable {

	private JPSpinnerDetailRow spinnerRow;
	private final AdapterView.OnItemSelectedListener listener;

	public JPSpinnerDetailRow$1(JPSpinnerDetailRow row, AdapterView.OnItemSelectedListener itemSelectedListener) {
		this.spinnerRow = row;
		this.listener = itemSelectedListener;
	}

	@Override
	public void run() {
		// The row's spinner must already exist when this runs.
		spinnerRow.spinner.setOnItemSelectedListener(listener);
	}
}
