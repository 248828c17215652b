package com.solvalio.jpeg2000;

/**
 * Rate control information
 */
public class RateInfo
    {
        /** Maximum number of passes */
        int numPasses;

        /** Averaged power per pass */
        double distortion;

        /** Rate in bytes */
        int rate;

        /**
         * Long cumulative rate
         */
        int cumulativeLength;
    }
