package com.solvalio.ab.c;

/**
 * A verification against a group of profiles at once.
 */
public interface GroupVerificationProfile extends PreflightVerificationProfile {
}
