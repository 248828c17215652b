package com.solvalio.ab.c;

/**
 * A conversion to a group of profiles at once.
 */
public interface GroupConversionProfile extends PreflightConversionProfile {
}
