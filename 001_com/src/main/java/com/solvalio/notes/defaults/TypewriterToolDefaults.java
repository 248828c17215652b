package com.solvalio.notes.defaults;

/**
 * The defaults of the Typewriter tool: the same stored style as TypewriterDefaults.
 */
public class TypewriterToolDefaults extends TypewriterDefaults {
}
