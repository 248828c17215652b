package com.solvalio.ab.c;

import com.solvalio.pdfPreflight.profiles.VerificationProfile;
import com.solvalio.preflight.profile.PreflightProfile;

/**
 * A profile of the preflight list that a document is verified against.
 */
public interface PreflightVerificationProfile extends VerificationProfile, PreflightProfile {
}
