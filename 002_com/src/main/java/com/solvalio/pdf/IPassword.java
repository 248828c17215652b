package com.solvalio.pdf;

/**
 * Supplies the passwords to try, in order, when an encrypted document is opened.
 */
public interface IPassword {
	public String[] getPasswords();
}
