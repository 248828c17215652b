/*
 * Renders a certificate's subject, issuer, key usage and extended key usage as plain multi-line
 * text through static helpers, with no shared mutable state. certificateText joins the sections
 * and removes the final newline.
 */
package com.solvalio.pdfStudio.certificate;

import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CertificateDetails {
    /**
     * Index i names position i of the array returned by getKeyUsage; flags past the ninth position
     * have no name and are skipped.
     */
    private static final String[] keyUsageNames = {
            "digitalSignature",
            "nonRepudiation",
            "keyEncipherment",
            "dataEncipherment",
            "keyAgreement",
            "keyCertSign",
            "cRLSign",
            "encipherOnly",
            "decipherOnly"
    };
    
    /**
     * Maps extended key usage OIDs to display names; an OID not found here is shown as "Unknown"
     * next to its OID.
     */
    private static final Map<String, String> extendedKeyUsageNames = new HashMap<>();
    
    static {
        extendedKeyUsageNames.put("1.3.6.1.5.5.7.3.1", "TLS Web Server Authentication");
        extendedKeyUsageNames.put("1.3.6.1.5.5.7.3.2", "TLS Web Client Authentication");
        extendedKeyUsageNames.put("1.3.6.1.5.5.7.3.3", "Code Signing");
        extendedKeyUsageNames.put("1.3.6.1.5.5.7.3.4", "Email Protection");
        extendedKeyUsageNames.put("1.3.6.1.5.5.7.3.5", "IPSec End System");
        extendedKeyUsageNames.put("1.3.6.1.5.5.7.3.6", "IPSec Tunnel");
        extendedKeyUsageNames.put("1.3.6.1.5.5.7.3.7", "IPSec User");
        extendedKeyUsageNames.put("1.3.6.1.5.5.7.3.8", "Time Stamping");
        extendedKeyUsageNames.put("1.3.6.1.5.5.7.3.9", "OCSP Signing");
        // Microsoft specific
        extendedKeyUsageNames.put("1.3.6.1.4.1.311.10.3.1", "Microsoft Trust List Signing");
        extendedKeyUsageNames.put("1.3.6.1.4.1.311.10.3.2", "Microsoft Time Stamping");
        extendedKeyUsageNames.put("1.3.6.1.4.1.311.10.3.3", "Microsoft Server Gated Crypto");
        extendedKeyUsageNames.put("1.3.6.1.4.1.311.10.3.4", "Microsoft Encrypting File System");
        extendedKeyUsageNames.put("1.3.6.1.4.1.311.20.2.2", "Microsoft Smartcard Logon");
        // Other common OIDs
        extendedKeyUsageNames.put("2.5.29.37.0", "Any Extended Key Usage");
    }
    
    public static String keyUsageText(X509Certificate certificate) {
        StringBuilder sb = new StringBuilder();
        sb.append("=== Key Usage ===\n");

        // getKeyUsage returns null when the extension is absent, which is reported instead of
        // listing flags.
        boolean[] keyUsage = certificate.getKeyUsage();
        
        if (keyUsage == null) {
        	sb.append("No Key Usage extension present\n");
        } else {
        	sb.append("Key Usage flags:\n");
        	// The loop is bounded by both lengths, so a shorter or longer flag array never indexes
        	// past either array.
        	for (int i = 0; i < keyUsage.length && i < keyUsageNames.length; i++) {
            	if (keyUsage[i]) {
            		sb.append("  - ").append(keyUsageNames[i]).append("\n");
            	}
        	}
        }

        return sb.toString();
    }
    
    public static String extendedKeyUsageText(X509Certificate certificate) {
        StringBuilder sb = new StringBuilder();
        sb.append("=== Extended Key Usage ===\n");
        
        try {
            // Parsing errors are caught below and printed to standard error; the section then
            // contains only its header line.
            List<String> extendedKeyUsage = certificate.getExtendedKeyUsage();
            
            if (extendedKeyUsage != null) {
                sb.append("Extended Key Usage:\n");
                for (String oid : extendedKeyUsage) {
                    String name = extendedKeyUsageNames.getOrDefault(oid, "Unknown");
                    sb.append("  - ").append(name).append(" (OID: ").append(oid).append(")\n");
                }
            } else {
            	sb.append("No Extended Key Usage extension present\n");
            }
        } catch (Exception e) {
            System.err.println("Error reading Extended Key Usage: " + e.getMessage());
        }
        
        return sb.toString();
    }

	/**
	 * Return a string representing certificate
	 * @param cert certificate to display
	 */
	public static String certificateText(X509Certificate cert) {
		StringBuilder sb = new StringBuilder();

		sb.append("Certificate Subject: " + cert.getSubjectX500Principal() + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("Certificate Issuer: " + cert.getIssuerX500Principal() + "\n"); //$NON-NLS-1$ //$NON-NLS-2$

		sb.append(keyUsageText(cert));
		sb.append(extendedKeyUsageText(cert));
		
		// Remove last \n
		String result = new String(sb);
		// Every section ends with a newline, including the header left behind after a caught
		// error, so removing one character always drops exactly the final newline.
		return result.substring(0, result.length() - 1);
	}
}
