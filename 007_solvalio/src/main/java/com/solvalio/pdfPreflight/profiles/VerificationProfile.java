package com.solvalio.pdfPreflight.profiles;

/**
 * A profile a document is verified against: its rules report what they find and change nothing.
 */
public interface VerificationProfile {
}
