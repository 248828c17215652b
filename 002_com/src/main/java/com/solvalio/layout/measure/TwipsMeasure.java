/*
 * Length in whole twips, the finest integer unit among the point-based measures. Points and half
 * points are derived by dividing by 20 and 10, and EMUs by multiplying by 635. Sums with points or
 * half points stay in twips, and only EMU operands produce an EmuMeasure. add(op) and
 * subtractFrom(op) dispatch back to op's addTwips or subtractTwips with this, and the typed
 * subtract methods return op minus this.
 */
package com.solvalio.layout.measure;

public class TwipsMeasure implements Measure
{
    private int twips = 0;
    
    /**
     * Shared zero value. The field is set only in the constructors, so one instance serves every
     * caller.
     */
    public static final TwipsMeasure ZERO = new TwipsMeasure(0);

    
    public TwipsMeasure(int twips)
    {
        this.twips = twips;
    }
    
    public TwipsMeasure(float twips)
    {
        // The cast truncates toward zero, so 12.9f gives 12 and -12.9f gives -12.
        this.twips = (int) twips;
    }
    
    public int getPoints()
    {
        // 20 twips to a point
        return twips / 20;
    }

    public float getPointsExact()
    {
        // 20 twips to a point
        return twips / 20f;
    }

    public int getTwips()
    {
        return twips;
    }

    public float getTwipsExact()
    {
        return twips;
    }
    
    public int getHalfPoints()
    {
        // 10 twips to a half point
        return twips / 10;
    }

    public float getHalfPointsExact()
    {
        // 10 twips to a half point
        return twips / 10f;
    }
    
    public TwipsMeasure scale(int numerator, int denominator)
    {
        if (denominator == 0)
            {throw new IllegalArgumentException("Can not divide by 0.");}

        // Multiplies before dividing: 100 twips scaled by 1/3 give 33.
        return new TwipsMeasure((numerator * twips) / denominator);
    }

    public Measure add(Measure op)
    {
        return op.addTwips(this);
    }

    public Measure addTwips(TwipsMeasure op)
    {
        return new TwipsMeasure(twips + op.twips);
    }

    public Measure addPoints(PointMeasure op)
    {
        // Points convert exactly to twips, so the sum stays in twips: 5 twips plus 1 point give
        // 25.
        return new TwipsMeasure(twips + op.getTwips());
    }

    public Measure addHalfPoints(HalfPointMeasure op)
    {
        // A half point is exactly 10 twips, so 5 twips plus 2 half points give 25.
        return new TwipsMeasure(twips + op.getTwips());
    }

    @Override
    public Measure subtractFrom(Measure op)
    {
        return op.subtractTwips(this);
    }

    @Override
    public Measure subtractTwips(TwipsMeasure op)
    {
        return new TwipsMeasure(op.twips - twips);
    }

    public Measure subtractPoints(PointMeasure op)
    {
        return new TwipsMeasure(op.getTwips() - twips);
    }

    @Override
    public Measure subtractHalfPoints(HalfPointMeasure op)
    {
        // The result is op minus this: 3 half points (30 twips) minus 12 twips give 18 twips.
        return new TwipsMeasure(op.getTwips() - twips);
    }

    @Override
    public Measure negate()
    {
        return new TwipsMeasure(-twips);
    }

    public long getEmu()
    {
        // EMUs: 635 to a twip
        return 635 * twips;
    }
    
    public float getEmuExact()
    {
        // EMUs: 635 to a twip
        return 635 * twips;
    }
    
    @Override
    public Measure addEmu(EmuMeasure op)
    {
        // EMUs are finer than twips, so mixed sums keep EMUs.
        return new EmuMeasure(getEmu() + op.getEmu());
    }
    
    @Override
    public Measure subtractEmu(EmuMeasure op)
    {
        return new EmuMeasure(op.getEmu() - getEmu());
    }
}
