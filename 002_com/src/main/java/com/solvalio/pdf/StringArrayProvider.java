package com.solvalio.pdf;

/**
 * Used when passing string arrays to methods which accept StringArrayProvider.
 */
public interface StringArrayProvider {
	/**
	 * May return null. StringArrayHolder does so for null or empty input.
	 */
	public String[] getValues();
}
