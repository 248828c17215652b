/*
 * Declares a public class whose only member is an empty constructor.
 */
package com.solvalio.pdf.security.mac;

public class MacKeyInfoHolder {
	
	public MacKeyInfoHolder() {
	}

}
