package com.solvalio.notes.defaults;

/**
 * The defaults of the Arrow tool: the same stored style as ArrowDefaults.
 */
public class ArrowToolDefaults extends ArrowDefaults {
}
