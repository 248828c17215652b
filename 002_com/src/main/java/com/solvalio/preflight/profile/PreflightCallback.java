package com.solvalio.preflight.profile;

/**
 * Told about a preflight run as it goes.
 */
public interface PreflightCallback {
}
