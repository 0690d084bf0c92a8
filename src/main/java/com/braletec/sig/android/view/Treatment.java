/*
 * Maps treatment names to colour resource ids through a static table filled once when the class
 * loads.
 */
package com.braletec.sig.android.view;

import com.braletec.sig.android.R;
import java.util.HashMap;

public class Treatment {

	private static final HashMap<String, Integer> alertIds = new HashMap<String, Integer>();
	private static final HashMap<String, Integer> colorIds = new HashMap<String, Integer>();

	static {
		alertIds.put("alert", R.style.style_treatment);
		colorIds.put("highlight", R.color.color_color_2);
		colorIds.put("alert", R.color.color_color);
		colorIds.put("blue", R.color.color_bill_pay_add_start);
	}

	public static Integer getColorId(String treatment) {
		Integer color = Treatment.colorIds.get(treatment);

		// Unknown or null names fall back to the detail colour: blue maps to its own colour, any
		// unlisted name to color_detail_color.
		return color != null ? color : R.color.color_detail_color;
	}

	/**
	 * The label color of a treatment; null when the treatment has none.
	 */
	public static Integer getLabelColor(String treatment) {
		return Treatment.colorIds.get(treatment);
	}



}
