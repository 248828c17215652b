package com.solvalio.ab.c;

import com.solvalio.pdfPreflight.profiles.ConversionProfile;
import com.solvalio.preflight.profile.PreflightProfile;

/**
 * A profile of the preflight list that a document is converted to.
 */
public interface PreflightConversionProfile extends ConversionProfile, PreflightProfile {
}
