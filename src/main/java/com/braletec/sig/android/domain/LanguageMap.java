/*
 * Maps a code made of a letter, a hyphen and a language tag to the name of a language, written in
 * English for "-en" keys and in Spanish for "-es" keys.
 */
package com.braletec.sig.android.domain;

import java.util.HashMap;

public class LanguageMap {
	
	private static HashMap<String, String> languageNames;
	
	static {
		// Double-brace setup creates an anonymous HashMap subclass filled once at class load;
		// nothing afterwards changes it.
		languageNames = new HashMap<String, String>() {{
			put("C-en", "Chinese");
			put("E-en", "English");
			put("F-en", "French");
			put("G-en", "German");
			put("H-en", "Greek");
			put("I-en", "Italian");
			put("J-en", "Japanese");
			put("K-en", "Korean");
			put("P-en", "Polish");
			put("Q-en", "Portuguese");
			put("R-en", "Russian");
			put("S-en", "Spanish");
			put("T-en", "Tagalog");
			put("V-en", "Vietnamese");
			
			put("C-es", "Chino");
			put("E-es", "Inglés");
			put("F-es", "Francés");
			put("G-es", "Alemán");
			put("H-es", "Griego");
			put("I-es", "Italiano");
			put("J-es", "Japonés");
			put("K-es", "Coreano");
			put("P-es", "Polaco");
			put("Q-es", "Portugués");
			put("R-es", "Ruso");
			put("S-es", "Español");
			put("T-es", "Tagalo");
			put("V-es", "Vietnamita");
		}};
	}
	
	
	/**
	 * Exact, case-sensitive lookup: "S-es" gives "Español", while "s-es" or any unlisted code
	 * gives null.
	 */
	public static String getLanguageName(String language) {
		return languageNames.get(language);
	}
	
}
