package com.solvalio.notes.defaults;

/**
 * The defaults of the FreeText tool: the same stored style as FreeTextDefaults.
 */
public class FreeTextToolDefaults extends FreeTextDefaults {
}
