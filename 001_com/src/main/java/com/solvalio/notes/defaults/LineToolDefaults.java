package com.solvalio.notes.defaults;

/**
 * The defaults of the Line tool: the same stored style as LineDefaults.
 */
public class LineToolDefaults extends LineDefaults {
}
