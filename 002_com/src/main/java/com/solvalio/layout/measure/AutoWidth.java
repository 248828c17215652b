/*
 * Width spec whose resolved width is always zero twips, whatever the reference measure is.
 */
package com.solvalio.layout.measure;

public class AutoWidth implements WidthSpec
{
    private static final TwipsMeasure ZERO = new TwipsMeasure(0);

    public Measure resolveWidth(Measure referenceMeasure)
    {
        return ZERO;
    }
}
