/*
 * Supplies the same recipient OID string as MacRecipientInfo, plus a deriveKey method.
 */
package com.solvalio.pdf.security.mac;

public class MacKeyDeriver {

	public static String getRecipientOid() {
		return "1.0.32004.1.1";
	}
	
	public byte[] deriveKey(byte[] secret, byte[] salt) {
		return null;
	}
}
