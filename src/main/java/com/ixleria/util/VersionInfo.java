package com.ixleria.util;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A dotted version number such as "3.0.1.28". Versions compare part by part as numbers; missing
 * parts count as zero, so "3.6" equals "3.6.0.0". A part with a non-numeric tail (for example
 * "5-beta") counts by its leading digits.
 */
public class VersionInfo implements Comparable, Serializable {

	private static final long serialVersionUID = 1L;

	protected String version;

	protected int[] parts;

	/**
	 * Parses the given version string; null or empty gives the version 0.
	 */
	public VersionInfo(String version) {
		this.version = version;
		this.parts = parse(version);
	}

	private static int[] parse(String version) {
		if (version == null || version.trim().length() == 0)
			return new int[0];
		String[] tokens = version.trim().split("\\.");
		int[] result = new int[tokens.length];
		for (int i = 0; i < tokens.length; i++) {
			String token = tokens[i].trim();
			int end = 0;
			while (end < token.length() && Character.isDigit(token.charAt(end)))
				end++;
			result[i] = end == 0 ? 0 : Integer.parseInt(token.substring(0, end));
		}
		return result;
	}

	/**
	 * Returns the version string as given.
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Negative, zero or positive as this version is lower than, equal to or higher than the
	 * given VersionInfo (or version string).
	 */
	public int compareTo(Object o) {
		int[] other = o instanceof VersionInfo ? ((VersionInfo) o).parts : parse(String.valueOf(o));
		int length = Math.max(parts.length, other.length);
		for (int i = 0; i < length; i++) {
			int a = i < parts.length ? parts[i] : 0;
			int b = i < other.length ? other[i] : 0;
			if (a != b)
				return a < b ? -1 : 1;
		}
		return 0;
	}

	public boolean equals(Object o) {
		return (o instanceof VersionInfo) && compareTo(o) == 0;
	}

	public int hashCode() {
		int length = parts.length;
		while (length > 0 && parts[length - 1] == 0)
			length--;
		return Arrays.hashCode(Arrays.copyOf(parts, length));
	}

	public String toString() {
		return version;
	}

}
