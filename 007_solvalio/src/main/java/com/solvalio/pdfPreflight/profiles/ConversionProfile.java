package com.solvalio.pdfPreflight.profiles;

/**
 * A profile a document is converted against: its rules remove or fix what they find, as its
 * conversion options allow.
 */
public interface ConversionProfile {
}
