package com.solvalio.preflight.profile;

/**
 * What names a preflight profile; a profile that could not be loaded is reported by it.
 */
public interface ProfileInfo {

	String getName();
}
