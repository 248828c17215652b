/*
 * Length in whole half points. Twips and EMUs follow exactly (10 twips and 6350 EMU per half
 * point), but integer points drop an odd half. add(op) dispatches to op.addHalfPoints(this), and
 * mixed results take the finer unit: with twips a TwipsMeasure, with points a HalfPointMeasure,
 * with EMUs an EmuMeasure, so no precision is lost. The typed subtract methods return op minus
 * this.
 */
package com.solvalio.layout.measure;

public class HalfPointMeasure implements Measure
{
    private int halfPoints = 0;
    
    public HalfPointMeasure(int halfPoints)
    {
        this.halfPoints = halfPoints;
    }
    
    public int getPoints()
    {
        // Integer division truncates, so 3 half points give 1 point.
        return halfPoints / 2;
    }

    public float getPointsExact()
    {
        return halfPoints / 2f;
    }

    public int getTwips()
    {
        return halfPoints * 10;
    }

    public float getTwipsExact()
    {
        return halfPoints * 10;
    }
    
    public int getHalfPoints()
    {
        return halfPoints;
    }

    public float getHalfPointsExact()
    {
        return halfPoints;
    }

    public HalfPointMeasure scale(int numerator, int denominator)
    {
        if (denominator == 0)
            {throw new IllegalArgumentException("Can not divide by 0.");}
        // Multiplies first, then truncates: 5 half points scaled by 1/2 give 2.
        return new HalfPointMeasure((numerator * halfPoints) / denominator);
    }
    
    @Override
    public Measure add(Measure op)
    {
        return op.addHalfPoints(this);
    }
    
    @Override
    public Measure addTwips(TwipsMeasure op)
    {
        // Twips are the finer unit, so the sum is kept in twips: 3 half points plus 7 twips give
        // 37 twips.
        return new TwipsMeasure(getTwips() + op.getTwips());
    }
    
    public Measure addPoints(PointMeasure op)
    {
        // A point is exactly two half points, so the sum stays exact in half points.
        return new HalfPointMeasure(halfPoints + op.getHalfPoints());
    }

    @Override
    public Measure addHalfPoints(HalfPointMeasure op)
    {
        return new HalfPointMeasure(halfPoints + op.halfPoints);
    }

    @Override
    public Measure subtractFrom(Measure op)
    {
        // Adding op to the negated receiver yields op minus this.
        return negate().add(op);
    }

    @Override
    public Measure subtractTwips(TwipsMeasure op)
    {
        // The result is op minus this, in twips: 50 twips minus 3 half points give 20.
        return new TwipsMeasure(op.getTwips() - getTwips());
    }

    public Measure subtractPoints(PointMeasure op)
    {
        return new HalfPointMeasure(op.getHalfPoints() - halfPoints);
    }

    @Override
    public Measure subtractHalfPoints(HalfPointMeasure op)
    {
        return new HalfPointMeasure(op.halfPoints - halfPoints);
    }
    
    public Measure negate()
    {
        return new HalfPointMeasure(-halfPoints);
    }
    
    public long getEmu()
    {
        // EMUs: 635 to a twip, 10 twips to a half point
        return halfPoints * 6350;
    }
    
    public float getEmuExact()
    {
        // EMUs: 635 to a twip, 10 twips to a half point
        return halfPoints * 6350;
    }
    
    @Override
    public Measure addEmu(EmuMeasure op)
    {
        // EMUs are finer than half points, so a mixed sum is returned in EMUs.
        return new EmuMeasure(getEmu() + op.getEmu());
    }
    
    @Override
    public Measure subtractEmu(EmuMeasure op)
    {
        return new EmuMeasure(op.getEmu() - getEmu());
    }
}
