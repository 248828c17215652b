package com.solvalio.preflight.profile;

/**
 * A set of preflight checks a document is verified against.
 */
public interface PreflightProfile {
}
