/*
 * Length in whole points, converted exactly to twips (times 20), half points (times 2) and EMUs
 * (times 12700). add(op) and subtractFrom(op) hand the work back to op.addPoints or
 * op.subtractPoints with this as the argument, so the pair of types picks the result. Mixed sums
 * come back in the finer unit of the two. Each typed subtract method returns op minus this.
 */
package com.solvalio.layout.measure;

public class PointMeasure implements Measure
{
    private int points = 0;
    
    public PointMeasure(int points)
    {
        this.points = points;
    }
    
    public int getPoints()
    {
        return points;
    }

    public float getPointsExact()
    {
        return points;
    }

    public int getTwips()
    {
        // 20 twips make a point.
        return points * 20;
    }

    public float getTwipsExact()
    {
        return points * 20;
    }
    
    public int getHalfPoints()
    {
        return points * 2;
    }

    public float getHalfPointsExact()
    {
        return points * 2;
    }

    public PointMeasure scale(int numerator, int denominator)
    {
        if (denominator == 0)
            {throw new IllegalArgumentException("Can not divide by 0.");}

        // Multiplies before dividing and drops the remainder: 10 points scaled by 1/3 give 3.
        return new PointMeasure((numerator * points) / denominator);
    }
    
    @Override
    public Measure add(Measure op)
    {
        // Double dispatch: op's addPoints chooses the result type for this pair.
        return op.addPoints(this);
    }
    
    public Measure addPoints(PointMeasure op)
    {
        return new PointMeasure(points + op.getPoints());
    }
    
    @Override
    public Measure addTwips(TwipsMeasure op)
    {
        return new TwipsMeasure(getTwips() + op.getTwips());
    }
    
    @Override
    public Measure subtractHalfPoints(HalfPointMeasure op)
    {
        // Half points are finer, so the result uses them: 9 half points minus 2 points give 5 half
        // points.
        return new HalfPointMeasure(op.getHalfPoints() - getHalfPoints());
    }
    
    @Override
    public Measure subtractEmu(EmuMeasure op)
    {
        return new EmuMeasure(op.getEmu() - getEmu());
    }

    @Override
    public Measure addHalfPoints(HalfPointMeasure op)
    {
        return new HalfPointMeasure(getHalfPoints() + op.getHalfPoints());
    }

    @Override
    public Measure subtractFrom(Measure op)
    {
        return op.subtractPoints(this);
    }

    @Override
    public Measure subtractPoints(PointMeasure op)
    {
        return new PointMeasure(op.getPoints() - points);
    }

    @Override
    public Measure subtractTwips(TwipsMeasure op)
    {
        // The result is in twips: 50 twips minus 2 points give 10.
        return new TwipsMeasure(op.getTwips() - getTwips());
    }

    @Override
    public Measure addEmu(EmuMeasure op)
    {
        return new EmuMeasure(getEmu() + op.getEmu());
    }

    @Override
    public Measure negate()
    {
        return new PointMeasure(-points);
    }
    
    public long getEmu()
    {
        // EMUs: 12700 to a point
        return points * 12700;
    }
    
    public float getEmuExact()
    {
        // Same factor as getEmu, widened to float.
        return points * 12700;
    }
}
