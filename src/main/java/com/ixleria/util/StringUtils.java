package com.ixleria.util;

/**
 * String helpers.
 */
public class StringUtils {

	/** The characters that have a meaning of their own in a regular expression. */
	protected static final String REGEX_CHARACTERS = "\\^$.|?*+()[]{}";

	/**
	 * Tells whether a value is null or its text is empty.
	 * 
	 * @param value the value, usually a String
	 * @return true for null or ""
	 */
	public static boolean isEmpty(Object value) {
		return value == null || value.toString().length() == 0;
	}

	/**
	 * Replaces every occurrence of a literal text (not a regular expression).
	 * 
	 * @param text the text to search, may be null
	 * @param find the text to replace
	 * @param replacement the text put in its place
	 * @return the new text, or the text unchanged if it is null or find is empty
	 */
	public static String replaceAll(String text, String find, String replacement) {
		if (text == null || isEmpty(find))
			return text;
		StringBuffer sb = new StringBuffer();
		int start = 0;
		int i;
		while ((i = text.indexOf(find, start)) >= 0) {
			sb.append(text, start, i).append(replacement);
			start = i + find.length();
		}
		sb.append(text.substring(start));
		return sb.toString();
	}

	/**
	 * Escapes the characters of a regular expression so that the result
	 * matches the text literally.
	 * 
	 * @param text the text
	 * @return the escaped text
	 */
	public static String escapeRegex(String text) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (REGEX_CHARACTERS.indexOf(c) >= 0)
				sb.append('\\');
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Turns plain text into XHTML text: &amp;, &lt;, &gt; and &quot; are
	 * escaped and each line break (\r\n, \n or \r) becomes &lt;br/&gt;.
	 * 
	 * @param text the plain text
	 * @return the XHTML text
	 */
	public static String text2XHTML(String text) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\r':
				if (i + 1 < text.length() && text.charAt(i + 1) == '\n')
					i++;
				sb.append("<br/>");
				break;
			case '\n':
				sb.append("<br/>");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
