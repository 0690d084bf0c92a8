package com.braletec.sig.android.view;

import java.util.HashMap;

public class Treatment {

	/**
	 * Keys are case-sensitive treatment names.
	 */
	private static final HashMap<String, Integer> alertIds = new HashMap<String, Integer>();
	private static final HashMap<String, Integer> colorIds = new HashMap<String, Integer>();

	static {
		alertIds.put("alert", 2131362057);
		colorIds.put("highlight", 2131624121);
		colorIds.put("alert", 2131624115);
		colorIds.put("blue", 2131624042);
	}

	/**
	 * Unknown or null treatments fall back to the default color id.
	 */
	public static Integer getColorId(String treatment) {
		Integer color = Treatment.colorIds.get(treatment);

		return color != null ? color : 2131624135;
	}

	/**
	 * The label color of a treatment; null when the treatment has none.
	 */
	public static Integer getLabelColor(String treatment) {
		return Treatment.colorIds.get(treatment);
	}



}
