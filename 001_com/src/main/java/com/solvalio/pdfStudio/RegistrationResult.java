package com.solvalio.pdfStudio;

import com.solvalio.pdf.util.ByteBuilder;

/**
 * The key server's answer to a registration: the page it sent to show and the registration data
 * that follows the page, plus the license code once LicenseManager has validated that data.
 */
public class RegistrationResult {

	private final ByteBuilder payload;
	private final String html;
	private String license;

	public RegistrationResult(ByteBuilder payload, String html) {
		this.payload = payload;
		this.html = html;
	}

	public ByteBuilder getPayload() {
		return payload;
	}

	public String getHtml() {
		return html;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}
}
