package com.solvalio.preflight.result;

/**
 * The outcome of verifying a document against a preflight profile.
 */
public interface PreflightResult {
}
