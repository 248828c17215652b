/*
 * Holds one integer read two ways: as a fixed length in twips and as a RatioMeasure fraction
 * resolved against a reference length.
 */
package com.solvalio.layout.measure;

public class MeasurePair
{
    private TwipsMeasure measure = null;
    
    private RatioMeasure proportion = null;
    
    public MeasurePair(int value)
    {
        measure = new TwipsMeasure(value);
        proportion = new RatioMeasure(value);
    }
    
    public TwipsMeasure getMeasure()
    {
        return measure;
    }

    public RatioMeasure getProportion()
    {
        return proportion;
    }
}
