package com.solvalio.notes.defaults;

/**
 * The defaults of the Circle tool: the same stored style as CircleDefaults.
 */
public class CircleToolDefaults extends CircleDefaults {
}
