package com.solvalio.pdfPreflight.profiles;

/**
 * A profile of PDF/A part 1, whose document information entries must match the XMP metadata.
 */
public interface PDFA_1_Profile extends PDFA_Profile {
}
