package com.solvalio.notes.defaults;

/**
 * The defaults of the Square tool: the same stored style as SquareDefaults.
 */
public class SquareToolDefaults extends SquareDefaults {
}
