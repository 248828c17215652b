/*
 * Proportion stored as an integer over 4800, resolved against a reference length.
 */
package com.solvalio.layout.measure;

public class RatioMeasure implements Proportional
{
    private int fraction = 0;
    
    public RatioMeasure(int fraction)
    {
        this.fraction = fraction;
    }

    public int getValue()
    {
        return fraction;
    }

    public float resolve(Measure referenceMeasure)
    {
        // The result is in twips: a fraction of 2400 against 1440 twips gives 720.
        return fraction * referenceMeasure.getTwipsExact() / 4800f;
    }
}
