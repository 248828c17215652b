package com.solvalio.pdfStudio.geo;

/**
 * Callback interface for receiving geolocation results.
 */
public interface GeoListener {

	/**
	 * Called when the country lookup completes.
	 *
	 * @param country the country short code (e.g., "US") or null if lookup failed.
	 */
	public void onCountryResolved(String country);
}
