/*
 * Rule for scaling by a whole percent, applied to a Measure or to a raw float.
 */
package com.solvalio.layout.measure;

public interface Scalable
{
    public Measure applyTo(Measure measure);
    
    public float applyToFloat(float value);
    
    public int getPercent();
}
