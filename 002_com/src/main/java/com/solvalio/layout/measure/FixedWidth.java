/*
 * Width spec fixed at a twips value; resolving ignores the parent width and returns that value as
 * is.
 */
package com.solvalio.layout.measure;

public class FixedWidth implements WidthSpec
{
    private TwipsMeasure measure;
    
    public FixedWidth(int twips)
    {
        measure = new TwipsMeasure(twips);
    }
    
    public Measure resolveWidth(Measure parentWidth)
    {
        return measure;
    }

    public Measure getMeasure()
    {
        return measure;
    }

    public float getPoints()
    {
        // Exact points from twips, so 30 twips give 1.5.
        return measure.getPointsExact();
    }
}
