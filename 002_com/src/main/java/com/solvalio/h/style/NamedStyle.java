package com.solvalio.h.style;

/**
 * <p>
 * Represents a named style.
 * 
 *
 */
public interface NamedStyle {
	/**
	 * Returns the style ID.
	 * 
	 * @return the style ID.
	 */
	public String getStyleId();
}
