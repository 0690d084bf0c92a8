package com.braletec.mob.dmf.cax.util;

import com.google.common.primitives.Primitives;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public enum DpsStringRegExEnforcer implements GenConst {

	INSTANCE;
	
	// a RegEx Validator for regular DPS string data fields
	public static final String DPS_VALUE_REGEX = "^[a-zA-Z0-9.\\-\\/+@_()';,\\?!%:\\$ \u00a1\u00bf\u00c1\u00c9\u00cd\u00d1\u00d3\u00da\u00dc\u00e1\u00e9\u00ed\u00f1\u00f3\u00fa\u00fc]*$";
		
	/**
	 * Paired by index with REPLACEMENT_LIST. StringUtils.replaceEach needs both arrays to be the
	 * same length and replaces in one pass, so a replacement is never searched again.
	 */
	public static String[] SEARCH_LIST  = new String[]{"\u02ca", "'", "`", "-", "_", "=", "<", ">", "\""};
	public static String[] REPLACEMENT_LIST  = new String[]{" ", " ", " ", " ", " ", " ", " ", " ", " "};
	
	public static String[] SEARCH_LIST_CUSTOM  = new String[]{"-", "_", "."};
	public static String[] REPLACEMENT_LIST_CUSTOM  = new String[]{" ", " ", " "};

	public static DpsStringRegExEnforcer getInstance() {
		return DpsStringRegExEnforcer.INSTANCE;
	}
	
	public final boolean isWrapper(Class ob) {
		Primitives.allWrapperTypes();
		return false;
	}

	/**
	 * Returns only fields declared on c itself, not inherited ones, whose type can hold a String.
	 * Object and CharSequence fields are included too.
	 */
	public final List<Field> getStringDeclaredFields(Class c){
		
		final Field[] fields = c.getDeclaredFields();
		final List<Field> stringFields = new LinkedList<Field>();
		
		for (Field field : fields) {
			
			boolean isString;
			
			final Class<?> fieldType  = field.getType();
			
			isString = fieldType.isAssignableFrom(String.class);
			
			if (isString) {
				stringFields.add(field);
			}
			
		}
		
		return stringFields;
	}
	
	
	
	public final String enforceDpsRegExValue(String value) throws DmfCaxException {

// A valid String is a string whose chars all match the DPS Regex,
// i.e. each char is a lower case letter a-z, an upper case letter A-Z, a digit 0-9 or one of the listed non-alphanumeric characters.
		
		String stringValue = value;
		
		// Null and empty both become EMPTY, which the regex accepts because of its * quantifier.
		if ( StringUtils.isEmpty(value)) {
			stringValue = EMPTY;
		}

		final boolean isFailRegEx = !Pattern.matches(DPS_VALUE_REGEX, stringValue);
		
		
		// Replacement runs only when the first match fails, so a valid value comes back unchanged.
		// For example, "a<b" becomes "a b".
		if(isFailRegEx) {
			// replace the listed chars with spaces
			stringValue = hackValue(stringValue);
		} 


		// Any character still outside the set, such as a tab, makes this throw.
		final boolean hackedOK = Pattern.matches(DPS_VALUE_REGEX, stringValue);

		if (hackedOK) {
		} else {
			throw new DmfCaxException(
					"Even when value : \"" + value + "\"" + "got hacked into: \"" + stringValue + "\"" + " Still does not match regex: \""+ DPS_VALUE_REGEX + "\"");
		}

		return stringValue;

	}

	
	/**
	 * Always replaces '-', '_' and '.' with spaces, even in values that already match. For
	 * example, "app-v1.2" becomes "app v1 2".
	 */
	public final String enforceDpsRegExCustomValue(String value) throws DmfCaxException {


		
		String stringValue = value;
		
		if ( StringUtils.isEmpty(value)) {
			stringValue = EMPTY;
		}

	
		// replace the listed chars with spaces
		stringValue = hackCustomValue(stringValue);
	
		final boolean hackedOK = Pattern.matches(DPS_VALUE_REGEX, stringValue);

		if (hackedOK) {
		} else {
			throw new DmfCaxException(
					"Even when value : \"" + value + "\"" + "got hacked into: \"" + stringValue + "\"" + " Still does not match regex: \""+ DPS_VALUE_REGEX + "\"");
		}

		return stringValue;

	}
	
	
	
	public final String hackValue(String value) {
		

		String hackedValue = StringUtils.replaceEach(value, SEARCH_LIST, REPLACEMENT_LIST);
		return hackedValue;

	}
	
	public final String hackCustomValue(String value) {
		

		String hackedValue = StringUtils.replaceEach(value, SEARCH_LIST_CUSTOM, REPLACEMENT_LIST_CUSTOM);
		return hackedValue;

	}
	
	

	
	
	/**
	 * A null or empty value counts as empty. The suffix is appended unless the string already ends with it,
	 * ignoring case: ("Log", "LOG") stays "Log", ("a", "b") gives "ab".
	 */
	public final String appendString(String value, String suffix) {
		
		String result = value;
		
		if (StringUtils.isEmpty(value)) {
			result=EMPTY;
		}
		
		result = StringUtils.appendIfMissingIgnoreCase(result, suffix, new CharSequence[] {null});
		return result;
	}
	
}
