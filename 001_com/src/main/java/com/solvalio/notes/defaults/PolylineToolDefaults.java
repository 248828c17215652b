package com.solvalio.notes.defaults;

/**
 * The defaults of the Polyline tool: the same stored style as PolylineDefaults.
 */
public class PolylineToolDefaults extends PolylineDefaults {
}
