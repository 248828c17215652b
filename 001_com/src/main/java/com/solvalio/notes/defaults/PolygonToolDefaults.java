package com.solvalio.notes.defaults;

/**
 * The defaults of the Polygon tool: the same stored style as PolygonDefaults.
 */
public class PolygonToolDefaults extends PolygonDefaults {
}
