package com.solvalio.pdf.common;

import java.util.regex.Pattern;

/**
 * Checks the form of an e-mail address: a local part, one "@" and a domain with at least one dot,
 * without spaces.
 */
public class EmailValidator {

	private static final Pattern ADDRESS = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$"); //$NON-NLS-1$

	private EmailValidator() {
	}

	public static boolean isValid(String address) {
		return address != null && ADDRESS.matcher(address.trim()).matches();
	}
}
