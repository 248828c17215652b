package com.solvalio.notes.defaults;

/**
 * The defaults of the Perimeter tool: the same stored style as PerimeterDefaults.
 */
public class PerimeterToolDefaults extends PerimeterDefaults {
}
