package com.solvalio.jpeg2000;

/**
 * Quantization information for a subband
 */
public class QuantInfo
{
    /** Number of bit planes coded */
    int numBits;

    /** Quantization style */
    int style;

    /**
     * Quantization step size
     */
    double delta;

    /** Exponents for no-quantization style */
    byte[] exponents;
}
