package com.solvalio.notes.defaults;

/**
 * The defaults of the AreaMeasure tool: the same stored style as AreaDefaults.
 */
public class AreaMeasureToolDefaults extends AreaDefaults {
}
