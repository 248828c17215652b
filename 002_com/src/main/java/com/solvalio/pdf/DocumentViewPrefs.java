package com.solvalio.pdf;

/**
 * The viewer preferences a document asks for (the ViewerPreferences dictionary of its catalog).
 */
public interface DocumentViewPrefs {

	/**
	 * @return the page mode to use when leaving full screen mode.
	 */
	public String getNonFullScreenPageMode();

	/**
	 * @return the reading order, L2R or R2L.
	 */
	public String getDirection();
}
