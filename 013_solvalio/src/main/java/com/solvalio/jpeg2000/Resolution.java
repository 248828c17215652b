package com.solvalio.jpeg2000;

/**
 * A resolution level for wavelet decomposition
 */
public class Resolution
    {
        /** Width in precincts */
        int pw;

        /** Height in precincts */
        int ph;

        /** Left edge coordinate */
        int x0;

        /** Top edge coordinate */
        int y0;

        /** Right edge coordinate */
        int x1;

        /** Bottom edge coordinate */
        int y1;

        /** Number of subbands */
        int numBands;

        /**
         * Subbands of this resolution level
         */
        Band[] bands = new Band[3];

		/**
		 * Every slot of bands is filled here, so callers can index bands[0] to bands[2] without a
		 * null check even when numBands is smaller.
		 */
		public Resolution() {
			bands[0] = new Band();
			bands[1] = new Band();
			bands[2] = new Band();
		}
    }
