package com.solvalio.registration;

/**
 * The registration of this copy, as the editors that offer professional options are given it. The
 * tree holds no key scheme and accepts no key, so the copy is an unregistered one.
 */
public class RegistrationResult {
}
