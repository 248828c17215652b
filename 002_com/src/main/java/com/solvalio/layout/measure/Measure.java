/*
 * Common interface for lengths in different units. Each implementation gives its value in points,
 * twips, half points and EMUs, both as ints and as floats, and its arithmetic returns new
 * measures. add(op) is double-dispatched: each class calls op.addX(this) for its own unit X, so
 * the pair of types chooses the result unit.
 */
package com.solvalio.layout.measure;

public interface Measure
{
    public int getPoints();

    public float getPointsExact();

    public int getTwips();

    public float getTwipsExact();

    public int getHalfPoints();

    public float getHalfPointsExact();
    
    public long getEmu();
    
    public float getEmuExact();
    
    /**
     * Implementations multiply by multiply, then integer-divide by divide.
     */
    public Measure scale(int multiply, int divide);
    
    public Measure add(Measure op);
    
    public Measure addEmu(EmuMeasure op);
    
    public Measure addTwips(TwipsMeasure op);

    public Measure addPoints(PointMeasure op);

    public Measure addHalfPoints(HalfPointMeasure op);

    public Measure subtractEmu(EmuMeasure op);
    
    public Measure subtractTwips(TwipsMeasure op);

    public Measure subtractPoints(PointMeasure op);

    public Measure subtractFrom(Measure op);

    public Measure subtractHalfPoints(HalfPointMeasure op);
    
    public Measure negate();
}
