package com.solvalio.pdf.util;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * Fills the placeholders of a text such as a stamp label: each {key} of the map is replaced by its
 * value, a Calendar or Date written as the date and time, anything else as its text. Placeholders
 * of keys not in the map are left as they are.
 */
public class StringTemplate {

	public static String substitute(String template, Map<?, ?> values) {
		if (template == null || values == null) {
			return template;
		}
		String text = template;
		for (Map.Entry<?, ?> entry : values.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof Calendar) {
				value = ((Calendar) value).getTime();
			}
			String replacement = value instanceof Date
					? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format((Date) value)
					: String.valueOf(value);
			text = text.replace("{" + entry.getKey() + "}", replacement); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return text;
	}
}
