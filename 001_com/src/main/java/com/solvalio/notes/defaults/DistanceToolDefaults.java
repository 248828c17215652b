package com.solvalio.notes.defaults;

/**
 * The defaults of the Distance tool: the same stored style as DistanceDefaults.
 */
public class DistanceToolDefaults extends DistanceDefaults {
}
