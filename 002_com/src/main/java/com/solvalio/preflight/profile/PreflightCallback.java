package com.solvalio.preflight.profile;

import com.solvalio.pdfPreflight.ProgressListener;

/**
 * Told about a preflight run as it goes.
 */
public interface PreflightCallback extends ProgressListener {
}
