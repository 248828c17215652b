package com.solvalio.pdfStudio;

/**
 * A registration that was refused or could not be made. The message is the license code (value
 * and type) or the page to show; the detail, when there is one, is the reason the key server or the
 * check gave.
 */
public class LicenseException2 extends Exception {

	private static final long serialVersionUID = 1L;

	private final String detail;

	public LicenseException2(String message) {
		this(message, null);
	}

	public LicenseException2(String message, String detail) {
		super(message);
		this.detail = detail;
	}

	public String getDetail() {
		return detail;
	}
}
