/*
 * Gathers stateless static helpers, and most public methods are aliases that delegate to a small
 * core: isBlank/isEmpty, nullToEmpty, asString, normalize, stripNonDigits,
 * formatPhoneNumberForSpeech and formatDate. Date handling runs through the private parse and
 * format pair: parse tries one pattern strictly and yields null on failure, and parseDate chains
 * several patterns. The public converters then fall back to returning the input text when nothing
 * parses. Null input mostly yields "" or null rather than an exception. No field holds mutable
 * state, and each date call builds its own SimpleDateFormat, so calls do not depend on one
 * another's order.
 */
package com.braletec.sig.android.util;

import android.content.Context;
import android.text.Html;

import com.braletec.sig.android.domain.IAccount;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static string helpers: blank checks, date conversion between the service form (yyyyMMdd) and
 * the display form (MM/dd/yyyy), phone, e-mail and amount formatting. Short names (C, D, q, r, ...)
 * are the names some callers use for the same checks.
 */
public final class StringUtil {

	public static final String SERVICE_DATE = "yyyyMMdd";
	public static final String DISPLAY_DATE = "MM/dd/yyyy";
	/**
	 * Pattern that parseDateTime tries before the date-only forms; h is the 12-hour clock and a is
	 * the AM/PM marker, which the Locale.US formatters print in English.
	 */
	public static final String DISPLAY_DATE_TIME = "MM/dd/yyyy h:mm a";
	public static final String LONG_DISPLAY_DATE = "MMMM d, yyyy";

	private StringUtil() {
	}

	// ---------- blank and empty checks ----------

	public static boolean isBlank(String value) {
		// Unlike isEmpty, this treats a string of only spaces or tabs as blank, because trim drops
		// every leading and trailing character up to the space character.
		return value == null || value.trim().length() == 0;
	}

	public static boolean isNotBlank(String value) {
		return !isBlank(value);
	}

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

	public static boolean isNotEmpty(List<String> values) {
		// Checks only the list itself: a list holding a single null or "" element still counts as
		// not empty.
		return values != null && !values.isEmpty();
	}

	public static boolean isNullOrEmpty(String value) { return isEmpty(value); }
	public static boolean isNotNullOrEmpty(String value) { return isNotEmpty(value); }
	public static boolean isNull(String value) { return value == null; }
	public static boolean isNotNull(String value) { return value != null; }
	public static boolean isBlankOrNull(String value) { return isBlank(value); }
	public static boolean hasText(String value) { return isNotBlank(value); }
	public static boolean hasValue(String value) { return isNotBlank(value); }
	/** Not blank and not "null", the text a missing id takes when it is concatenated into a string. */
	public static boolean isNotBlankOrNullText(String value) { return isNotBlank(value) && !"null".equals(value); }

	/**
	 * True for a blank value or a placeholder such as "--" or "N/A" that the server sends for a
	 * missing value.
	 */
	public static boolean isMissingValue(String value) {
		// isBlank runs first, so trim is never called on null. "--" must match exactly after
		// trimming, while "n/a" in any case also counts as missing.
		return isBlank(value) || "--".equals(value.trim()) || "N/A".equalsIgnoreCase(value.trim());
	}

	public static String nullToEmpty(String value) {
		return value == null ? "" : value;
	}

	public static String emptyIfNull(String value) { return nullToEmpty(value); }

	public static boolean containsFlag(String value, String flag) {
		return value != null && flag != null && value.contains(flag);
	}

	public static String removeAll(String value, String part) {
		// String.replace works literally, not as a regex, so a part of "." removes only dots.
		return value == null ? null : value.replace(part, "");
	}

	/**
	 * Null and "" parts are skipped along with their separator, so join("-", "a", null, "", "b")
	 * gives "a-b". A part of only spaces is kept, because the check is isEmpty, not isBlank.
	 */
	public static String join(String separator, String... parts) {
		StringBuilder builder = new StringBuilder();
		for (String part : parts) {
			if (isEmpty(part)) {
				continue;
			}
			if (builder.length() > 0) {
				builder.append(separator);
			}
			builder.append(part);
		}
		return builder.toString();
	}

	public static String join(List<String> parts) {
		// A null list gives ""; otherwise the elements are joined with ", ", and null or empty
		// elements are dropped as in the varargs join.
		return parts == null ? "" : join(", ", parts.toArray(new String[parts.size()]));
	}

	public static String intToString(int value) {
		return String.valueOf(value);
	}

	public static String intToString(String value) {
		// The String overload does no conversion; it only turns null into "".
		return nullToEmpty(value);
	}

	/**
	 * Text for a value that may be null: "" for null, else its toString.
	 */
	public static String asString(Serializable value) {
		return value == null ? "" : value.toString();
	}

	public static String toDisplayString(Serializable value) { return asString(value); }
	public static String displayValue(Serializable value) { return asString(value); }
	public static String formatValue(Serializable value) { return asString(value); }
	public static String toDisplayValue(String value) { return nullToEmpty(value); }
	public static String toDisplayText(String value) { return nullToEmpty(value); }
	public static String formatForDisplay(String value) { return nullToEmpty(value); }
	public static String formatRawValue(String value) { return nullToEmpty(value); }

	/**
	 * Trims and collapses runs of white space to one space; null stays null.
	 */
	public static String normalize(String value) {
		// For example, "  a \t\n b  " becomes "a b"; \s+ also matches tabs and line breaks.
		return value == null ? null : value.trim().replaceAll("\\s+", " ");
	}

	public static String sanitize(String value) { return normalize(value); }
	public static String formatLabel(String value) { return normalize(value); }
	public static String formatName(String value) { return normalize(value); }
	public static String formatTitle(String value) { return normalize(value); }

	// ---------- html ----------

	public static boolean isHtml(String value) {
		// A tag needs '<' followed by a letter or '/', so "a < b" is not HTML but "<b>" and "</p>"
		// are. (?s) lets . cross line breaks, so a tag on a later line is still found.
		return value != null && value.matches("(?s).*<[a-zA-Z/][^>]*>.*");
	}

	public static boolean containsHtml(String value) { return isHtml(value); }

	public static String unescape(String value) {
		// Html.fromHtml decodes entities and drops tags, so the result is plain text, for example
		// "&amp;" becomes "&".
		return value == null ? null : Html.fromHtml(value).toString();
	}

	/**
	 * Turns line breaks into <br/> so the text can go through Html.fromHtml.
	 */
	public static String toHtmlMarkup(String value) {
		return value == null ? null : value.replace("\n", "<br/>");
	}

	public static String formatMarkup(String value) { return toHtmlMarkup(value); }

	public static String formatUrl(String url) {
		// Only spaces are percent-encoded; every other character is left as it is.
		return url == null ? null : url.trim().replace(" ", "%20");
	}

	// ---------- validation ----------

	public static boolean isValidEmail(String value) {
		// The value is trimmed before matching, so surrounding spaces are accepted. The domain
		// must end in a dot and at least two letters, and the local part may contain an
		// apostrophe.
		return value != null && value.trim().matches("[A-Za-z0-9._%+'-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
	}


	public static boolean isValidPhoneNumber(String value) {
		// Formatting is ignored: "(212) 555-1234" has ten digits and passes, while a leading
		// country code of 1 makes eleven digits and fails. Null gives "" and so fails.
		return stripNonDigits(value).length() == 10;
	}

	public static boolean isValidPhone(String value) { return isValidPhoneNumber(value); }

	public static boolean isValidZipCode(String value) {
		// Accepts 12345, 123456789 and 12345-6789. The value is not trimmed, so surrounding spaces
		// fail.
		return value != null && value.matches("\\d{5}(-?\\d{4})?");
	}

	public static boolean isValidTaxId(String value) {
		// Any separators are ignored; only the count of nine digits is checked, so "12-3456789"
		// passes.
		return stripNonDigits(value).length() == 9;
	}


	/** A user id, as the format-10 rows (enrollment, new user id) ask for: letters and digits. */
	public static boolean isValidCode(String value) {
		// Must be 6 to 32 characters, with no underscore, dot or space allowed.
		return value != null && value.matches("[A-Za-z0-9]{6,32}");
	}

	public static boolean isValidPassword(String value) {
		// Must be 8 to 32 characters of any kind, including at least one letter and one digit;
		// "password" fails because it has no digit.
		return value != null && value.length() >= 8 && value.length() <= 32 && value.matches(".*[A-Za-z].*")
				&& value.matches(".*\\d.*");
	}

	/**
	 * Rejects the characters < > " and ; that the service does not accept in free text.
	 */
	public static boolean isValidInput(String value) {
		// (?s) is needed because without it .* stops at a line break, matches() would fail on
		// multi-line text, and such text would pass whatever it contained.
		return value != null && !value.matches("(?s).*[<>\";].*");
	}

	public static boolean isCurrencyValue(String value) {
		// The pattern allows a minus before or after the dollar sign, commas anywhere among the
		// digits and an optional decimal part, for example "-$1,234.50". The second check requires
		// at least one digit, so "$" or "," alone is rejected.
		return value != null && value.trim().matches("-?\\$?-?[\\d,]*(\\.\\d+)?") && value.matches(".*\\d.*");
	}

	public static boolean hasAccountType(IAccount account, String... types) {
		// A null account or type gives false, as does calling with no types; the comparison
		// ignores case.
		if (account == null || account.getType() == null) {
			return false;
		}
		for (String type : types) {
			if (type.equalsIgnoreCase(account.getType())) {
				return true;
			}
		}
		return false;
	}

	// ---------- phone, mask, numbers ----------

	public static String stripNonDigits(String value) {
		// \D matches every character other than 0-9. Null gives "", so callers can take length()
		// without a null check.
		return value == null ? "" : value.replaceAll("\\D", "");
	}

	public static String cleanPhoneNumber(String value) { return stripNonDigits(value); }

	/**
	 * 10 digits become (212) 555-1234; anything else is returned as given.
	 */
	public static String formatPhoneNumber(String value) {
		String digits = stripNonDigits(value);
		if (digits.length() != 10) {
			// Returns the caller's original text, not the digits, so null stays null and partial
			// numbers keep their own formatting.
			return value;
		}
		// Trace: "212.555.1234" strips to the digits "2125551234", which split 3/3/4 into "(212)
		// 555-1234".
		return "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
	}

	/**
	 * Digits separated by spaces so a screen reader reads them one by one.
	 */
	public static String formatPhoneNumberForSpeech(String value) {
		String digits = stripNonDigits(value);
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			// Trace: "555-12" gives "5 5 5 1 2"; null or text with no digits gives "".
			builder.append(i == 0 ? "" : " ").append(digits.charAt(i));
		}
		return builder.toString();
	}

	public static String formatPhoneForSpeech(String value) { return formatPhoneNumberForSpeech(value); }
	public static String formatForAccessibility(String value) { return formatPhoneNumberForSpeech(value); }
	public static String toSpokenText(String value) { return formatPhoneNumberForSpeech(value); }

	/**
	 * 123456789 becomes 12345-6789; five digits stay as they are.
	 */
	public static String formatZipCode(String value) {
		String digits = stripNonDigits(value);
		// Trace: "123456789" gives "12345-6789". Any other digit count returns the original value,
		// spacing and all.
		return digits.length() == 9 ? digits.substring(0, 5) + "-" + digits.substring(5) : value;
	}

	/**
	 * An account mask such as "1234" is shown as "(...1234)".
	 */
	public static String formatMask(String mask) {
		// The mask is trimmed inside the parentheses; a blank mask gives "" rather than "(...)".
		return isBlank(mask) ? "" : "(..." + mask.trim() + ")";
	}

	public static String formatNumber(double value, String pattern) {
		// Each call builds a new DecimalFormat, which uses the default locale's separators. Under
		// a US locale, 1234.5 with "#,##0.00" gives "1,234.50".
		return new DecimalFormat(pattern).format(value);
	}

	public static String formatNumber(Double value, String pattern) {
		// A null Double gives "" rather than an unboxing exception.
		return value == null ? "" : formatNumber(value.doubleValue(), pattern);
	}

	public static String formatDouble(Double value) {
		// Always two decimals with grouping; 3 becomes "3.00".
		return formatNumber(value, "#,##0.00");
	}

	public static String formatPercent(String value) {
		// Only one trailing % is removed, so "12.5%" becomes "12.5".
		if (isBlank(value)) {
			return "";
		}
		// The number only: its callers add the % sign.
		return value.endsWith("%") ? value.substring(0, value.length() - 1) : value;
	}

	public static String formatDollar(Dollar dollar) {
		return dollar == null ? "" : dollar.formatted();
	}

	public static String formatIndicatorSuffix(String indicators) {
		// Commas become spaces and the result gets a leading space so it can be appended to a
		// label; for example, "A,B" gives " A B".
		return isBlank(indicators) ? "" : " " + indicators.replace(",", " ").trim();
	}

	// ---------- resources ----------

	public static String getFormattedString(Context context, int resId, Object... args) {
		// The resource text is a String.format pattern filled with args in the default locale;
		// getString and formatString are the same call.
		return String.format(context.getString(resId), args);
	}

	public static String formatString(Context context, int resId, Object... args) {
		return getFormattedString(context, resId, args);
	}

	public static String getString(Context context, int resId, Object... args) {
		return getFormattedString(context, resId, args);
	}

	// ---------- dates ----------

	private static String format(Date date, String pattern) {
		// Locale.US fixes month names and AM/PM text whatever the device language; the device's
		// default time zone applies. A new formatter per call means no instance is shared between
		// calls.
		return date == null ? "" : new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	private static Date parse(String value, String pattern) {
		// Blank input returns null before any formatter is built.
		if (isBlank(value)) {
			return null;
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			// Non-lenient parsing rejects out-of-range fields, such as month 13, instead of
			// rolling them into the next year.
			format.setLenient(false);
			// DateFormat.parse reads from the start of the string and may leave trailing
			// characters unread; a ParseException becomes null below.
			return format.parse(value.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Reads a date in the service form, the display form or ISO form (yyyy-MM-dd...), whichever
	 * fits; null when none does.
	 */
	public static Date parseDate(String value) {
		// The order matters: the compact service form is tried first, then MM/dd/yyyy.
		Date date = parse(value, SERVICE_DATE);
		if (date == null) {
			date = parse(value, DISPLAY_DATE);
		}
		// Only the first ten characters are tried as yyyy-MM-dd, so an ISO timestamp with a time
		// part still yields its date. Values shorter than ten characters skip this step.
		if (date == null && value != null && value.trim().length() >= 10) {
			date = parse(value.trim().substring(0, 10), "yyyy-MM-dd");
		}
		return date;
	}

	public static Date parseServiceDate(String value) { return parseDate(value); }
	public static Date parseDisplayDate(String value) { return parseDate(value); }
	public static Date toDate(String value) { return parseDate(value); }
	public static Date extractDate(String value) { return parseDate(value); }

	public static Date parseDateTime(String value) {
		Date date = parse(value, DISPLAY_DATE_TIME);
		// Text with a time is read in full; date-only text falls back to parseDate and lands at
		// midnight.
		return date != null ? date : parseDate(value);
	}

	public static Date getCurrentDate() {
		return new Date();
	}

	public static String formatDate(Date date) {
		return format(date, DISPLAY_DATE);
	}

	public static String formatDate(Calendar calendar) {
		// A null Calendar gives "".
		return calendar == null ? "" : formatDate(calendar.getTime());
	}

	/**
	 * A date string in any form parseDate reads, shown in the display form; unreadable text is
	 * returned as given.
	 */
	public static String formatDate(String value) {
		Date date = parseDate(value);
		// Unreadable text is handed back unchanged, and null becomes "".
		return date == null ? nullToEmpty(value) : formatDate(date);
	}

	public static String formatDisplayDate(Date date) { return formatDate(date); }
	public static String formatDisplayDate(String value) { return formatDate(value); }
	public static String toDisplayDate(Date date) { return formatDate(date); }
	public static String toDisplayDate(String value) { return formatDate(value); }
	public static String formatDateString(String value) { return formatDate(value); }
	public static String formatDateLabel(String value) { return formatDate(value); }
	public static String formatOptionalDate(String value) { return formatDate(value); }
	public static String formatPrepaidDate(String value) { return formatDate(value); }
	public static String formatRawDate(String value) { return formatDate(value); }
	public static String formatAsOfDate(String value) { return formatDate(value); }
	public static String formatActivityDate(String value) { return formatDate(value); }
	public static String formatCalendar(Calendar calendar) { return formatDate(calendar); }
	public static String formatCalendarDate(Calendar calendar) { return formatDate(calendar); }

	public static String toLongDisplayDate(String value) {
		Date date = parseDate(value);
		// With Locale.US the month is spelled in English, for example "March 5, ..."; unreadable
		// input is returned as given.
		return date == null ? nullToEmpty(value) : format(date, LONG_DISPLAY_DATE);
	}

	public static String formatServiceDate(Date date) {
		return format(date, SERVICE_DATE);
	}

	public static String toServiceDate(Date date) { return formatServiceDate(date); }
	public static String toDateString(Date date) { return formatServiceDate(date); }
	public static String formatDateForRequest(Date date) { return formatServiceDate(date); }

	public static String toServiceDate(String value) {
		Date date = parseDate(value);
		// Converts display or ISO text to yyyyMMdd; a value already in service form parses and
		// formats back to itself.
		return date == null ? nullToEmpty(value) : formatServiceDate(date);
	}

	public static String displayToServiceDate(String value) { return toServiceDate(value); }

	public static String toIsoDate(String value) {
		// MMddyyyy is tried before the service form. Under strict parsing, a yyyyMMdd value whose
		// year starts with digits above 12 fails here as a month and falls through to parseDate.
		Date date = parse(value, "MMddyyyy");
		if (date == null) {
			date = parseDate(value);
		}
		// The output is always yyyy-MM-dd when any pattern matched.
		return date == null ? nullToEmpty(value) : format(date, "yyyy-MM-dd");
	}

	public static String formatDateTime(Date date) {
		return format(date, DISPLAY_DATE_TIME);
	}

	public static String formatDateTime(String value) {
		Date date = parseDateTime(value);
		// A date-only input parses at midnight, so it is shown with the time "12:00 AM".
		return date == null ? nullToEmpty(value) : formatDateTime(date);
	}

	public static String formatTime(Date date) {
		// Uses the 12-hour clock, so 14:05 shows as "2:05 PM".
		return format(date, "h:mm a");
	}

	public static String formatTimestamp(Date date) {
		// Z writes the numeric offset of the device zone, for example -0500, after the
		// milliseconds.
		return format(date, "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	}

	public static String formatDateInTimeZone(Date date, TimeZone timeZone) {
		if (date == null) {
			return "";
		}
		SimpleDateFormat format = new SimpleDateFormat(DISPLAY_DATE, Locale.US);
		// The caller's zone decides which calendar day is printed; one instant can fall on
		// different days in two zones.
		format.setTimeZone(timeZone);
		return format.format(date);
	}
}
