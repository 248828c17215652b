/*
 * Length held as a whole number of EMUs. It converts to points, twips and half points by division,
 * and the integer getters round half up. Arithmetic uses double dispatch: add(op) calls
 * op.addEmu(this), and each typed add or subtract here returns a new EmuMeasure, so any mix with
 * EMUs keeps full EMU precision. The emu field is set only in the constructors.
 */
package com.solvalio.layout.measure;

public class EmuMeasure implements Measure
{
    private long emu;
    public static final EmuMeasure ZERO = new EmuMeasure(0);

    public EmuMeasure(long emu)
    {
        this.emu = emu;
    }

    /**
     * Adds 0.5 before truncating, so 2.5f becomes 3 and 2.4f becomes 2.
     */
    public EmuMeasure(float emuFloat)
    {
        emu = (long) (emuFloat + 0.5);
    }

    public int getPoints()
    {
        // The 0.5 makes the cast round: 19050 EMU is 1.5 points and gives 2.
        return (int) (getPointsExact() + 0.5);
    }

    public float getPointsExact()
    {
        // 12700 EMU make one point.
        return emu / 12700f;
    }

    public int getTwips()
    {
        return (int) (getTwipsExact() + 0.5);
    }

    public float getTwipsExact()
    {
        // 635 EMU make one twip, so 1270 EMU gives 2.0.
        return emu / 635f;
    }

    public int getHalfPoints()
    {
        return (int) (getHalfPointsExact() + 0.5);
    }

    public float getHalfPointsExact()
    {
        return (emu / 6350f);
    }

    public Measure scale(int numerator, int denominator)
    {
        // Multiplies before the integer division so less is lost: 1000 EMU scaled by 1/3 gives
        // 333.
        return new EmuMeasure((numerator * emu) / denominator);
    }

    public Measure add(Measure op)
    {
        return op.addEmu(this);
    }

    public Measure addTwips(TwipsMeasure op)
    {
        return new EmuMeasure(emu + op.getEmu());
    }

    public Measure addPoints(PointMeasure op)
    {
        return new EmuMeasure(emu + op.getEmu());
    }

    public Measure subtractHalfPoints(HalfPointMeasure op)
    {
        // Like every typed subtract method in this class, the result is op minus this.
        return new EmuMeasure(op.getEmu() - emu);
    }

    public Measure addEmu(EmuMeasure op)
    {
        return new EmuMeasure(emu + op.emu);
    }

    @Override
    public Measure subtractFrom(Measure op)
    {
        return new EmuMeasure(op.getEmu() - emu);
    }

    public Measure subtractEmu(EmuMeasure op)
    {
        return new EmuMeasure(op.getEmu() - emu);
    }

    public Measure subtractTwips(TwipsMeasure op)
    {
        return new EmuMeasure(op.getEmu() - emu);
    }

    public Measure subtractPoints(PointMeasure op)
    {
        return new EmuMeasure(op.getEmu() - emu);
    }

    @Override
    public Measure addHalfPoints(HalfPointMeasure op)
    {
        return new EmuMeasure(emu + op.getEmu());
    }

    @Override
    public Measure negate()
    {
        return new EmuMeasure(-emu);
    }

    public long getEmu()
    {
        return emu;
    }

    public float getEmuExact()
    {
        return emu;
    }
}
