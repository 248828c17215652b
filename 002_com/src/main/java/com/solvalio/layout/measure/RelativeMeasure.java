/*
 * Proportion stored as an integer over 2000.
 */
package com.solvalio.layout.measure;

public class RelativeMeasure implements Proportional
{
    private int relative = 0;

    public RelativeMeasure(int relative)
    {
        this.relative = relative;
    }

    @Override
    public float resolve(Measure referenceMeasure)
    {
        // The result is in twips: 1000 against 1440 twips gives 720.
        return relative * referenceMeasure.getTwipsExact() / 2000f;
    }
}
