package com.solvalio.pdf.security.mac;

public class MacTokenFactory {

	public MacTokenFactory() {
	}

	/**
	 * Always returns null and never throws the declared exception.
	 */
	public MacToken createToken() throws IllegalArgumentException {
		return null;
	}

}
