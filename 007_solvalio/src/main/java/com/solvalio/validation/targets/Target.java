package com.solvalio.validation.targets;

/**
 * Something in the document a validation rule is run on, such as one embedded file.
 */
public interface Target {
}
