/*
 * Resolves a stored proportion to a float length against a reference measure; the implementations
 * shown answer in twips.
 */
package com.solvalio.layout.measure;

public interface Proportional
{
    public float resolve(Measure referenceMeasure);
}
