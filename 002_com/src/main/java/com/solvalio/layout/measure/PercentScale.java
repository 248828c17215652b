/*
 * Scales measures or floats by a whole-number percent.
 */
package com.solvalio.layout.measure;

public class PercentScale implements Scalable
{
    private int percent = 0;
    
    public PercentScale(int percent)
    {
        this.percent = percent;
    }

    public int getPercent()
    {
        return percent;
    }
    
    @Override
    public Measure applyTo(Measure measure)
    {
        // Uses the measure's own scale, so rounding follows its unit: 50 percent of 7 points gives
        // 3 points.
        return measure.scale(percent, 100);
    }

    @Override
    public float applyToFloat(float value)
    {
        // The float form does not truncate: 50 percent of 7 gives 3.5.
        return percent * value / 100f;
    }
}
