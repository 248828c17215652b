package com.solvalio.notes.defaults;

/**
 * The defaults of the Ink tool: the same stored style as PencilDefaults.
 */
public class InkToolDefaults extends PencilDefaults {
}
