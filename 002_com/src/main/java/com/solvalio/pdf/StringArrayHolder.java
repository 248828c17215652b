package com.solvalio.pdf;

/**
 * Used to convert a string or string array into a StringArrayProvider
 */
public class StringArrayHolder implements StringArrayProvider {
	private String[] values;
	
	/**
	 * Always one element, even when value is null.
	 */
	public StringArrayHolder(String value) {
		values = new String[] {value};
	}

	public StringArrayHolder(String[] values) {
		// Null or empty input leaves values null. Otherwise the array is copied, so later changes
		// by the caller do not show here.
		if (values != null && values.length > 0) {
			this.values = new String[values.length];
			System.arraycopy(values, 0, this.values, 0, values.length);
		}
	}

	public String[] getValues() {
		return values;
	}
}
