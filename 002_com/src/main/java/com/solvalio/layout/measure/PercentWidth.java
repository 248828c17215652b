/*
 * Holds the raw integer read from a percent-type table width; getPercent returns it unchanged.
 */
package com.solvalio.layout.measure;

public class PercentWidth implements WidthSpec
{
    int percent;
    
    public PercentWidth(int percent)
    {
        this.percent = percent;
    }

    public int getPercent()
    {
        return percent;
    }
}
