package com.solvalio.validation.model;

/**
 * One check of a validation profile.
 */
public interface CheckItem {
}
