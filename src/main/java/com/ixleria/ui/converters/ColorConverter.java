package com.ixleria.ui.converters;

import java.awt.Color;
import java.lang.reflect.Field;
import java.util.StringTokenizer;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.Converter;

/**
 * Converts between Colors and their text. A Color is written "r,g,b" or, when not opaque,
 * "r,g,b,a". Read are that form, the forms Color.decode takes ("#RRGGBB", "0xRRGGBB", a number)
 * and the names of the Color constants ("red", "darkGray").
 */
public class ColorConverter implements Converter {

	/**
	 * Converts a value to a Color or to a String.
	 *
	 * @param type Color.class or String.class
	 * @param value the value to convert
	 * @return the converted value; null for null
	 * @throws ConversionException when the value cannot be read
	 */
	public Object convert(Class type, Object value) {
		if (value == null) {
			return null;
		}
		if (String.class.equals(type)) {
			return value instanceof Color ? toText((Color) value) : value.toString();
		}
		if (value instanceof Color) {
			return value;
		}
		return toColor(value.toString().trim());
	}

	/**
	 * @return the color as "r,g,b" or "r,g,b,a"
	 */
	protected String toText(Color c) {
		String text = c.getRed() + "," + c.getGreen() + "," + c.getBlue();
		return c.getAlpha() == 255 ? text : text + "," + c.getAlpha();
	}

	/**
	 * @return the color the text names
	 */
	protected Color toColor(String text) {
		try {
			if (text.indexOf(',') >= 0) {
				StringTokenizer st = new StringTokenizer(text, ",");
				int r = Integer.parseInt(st.nextToken().trim());
				int g = Integer.parseInt(st.nextToken().trim());
				int b = Integer.parseInt(st.nextToken().trim());
				int a = st.hasMoreTokens() ? Integer.parseInt(st.nextToken().trim()) : 255;
				return new Color(r, g, b, a);
			}
			if (text.length() > 0 && (Character.isDigit(text.charAt(0)) || text.charAt(0) == '#' || text.charAt(0) == '-')) {
				return Color.decode(text);
			}
			Field f = Color.class.getField(text);
			if (Color.class.equals(f.getType())) {
				return (Color) f.get(null);
			}
		} catch (Exception e) {
			throw new ConversionException("not a color: " + text, e);
		}
		throw new ConversionException("not a color: " + text);
	}
}
