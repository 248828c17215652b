package com.solvalio.jpeg2000;

import com.solvalio.jp2.MessageListener;

/**
 * Coding parameters
 */
public class CodingParameters
    {
        /** Number of layers */
        short numLayers;

        /** Left edge of first tile */
        int tx0;

        /** Top edge of first tile */
        int ty0;

        /** Tile width in reference grid */
        int tdx;

        /** Tile height in reference grid */
        int tdy;

        /** Profile name */
        String name;

        /** Number of components */
        int numComponents;

        /**
         * Code-block width exponent minus 2
         */
        int cblkw;
        
        /** Precinct sizes for each resolution level */
        byte[] precinctSizes;

        /** Number of tiles horizontally */
        int numTilesX;

        /** Number of tiles vertically */
        int numTilesY;

        /** Progression order */
        int progressionOrder;

        /**
         * Multiple component transform flag
         */
        int mct;

        /** Comment bytes */
        byte[] comments;

        /** Raw coding parameter data */
        byte[] rawData;

        /**
         * Rate control parameters
         */
        RateControl rateControl = new RateControl();

        /** Coder state */
        CoderState coderState = new CoderState();

        /** Tile-specific parameters */
        TileParams[] tileParams;

        /** Number of resolution levels */
        int numResolutions;

        /**
         * Code-block height exponent minus 2
         */
        int cblkh;
        
        /** Coding style: Csty */
        int codingStyle;

        /** Quality parameter */
        int quality;

		/** Number of decomposition levels */
		int numLevels;

		/** Profile of the codestream (Rsiz) */
		int flags;

		/** Resolution levels left out when decoding */
		Reduction dwt = new Reduction();

		/** Where the coders report */
		MessageListener listener;

		/**
		 * Number of highest resolution levels not decoded
		 */
		static class Reduction {
			int levels;
		}
		/**
		 * Debug print of the tile grid origin and size, the first step size, and the first five
		 * data values of tile 0.
		 */
		public void dump( String prefix ) {
            System.out.println( prefix + "cp:" );

            String newprefix = prefix + "\t";

            System.out.println( newprefix + "tx0: " + tx0 + ", ty0: " + ty0 + ", tdx: " + tdx + ", tdy: " + tdy );
            // Only tileParams is null-checked. Its first entry, that entry's first component and
            // that component's first step size must all exist.
            if (tileParams != null)
                System.out.println( newprefix + "tcps[0]...stepsizes[0]: " + tileParams[ 0 ].componentParams[ 0 ].quantSteps[ 0 ].exponent + "," + tileParams[ 0 ].componentParams[ 0 ].quantSteps[ 0 ].mantissa );
            // The order matters. The null test on tileParams must come before tileParams[0] is
            // read, and short-circuit evaluation skips the read when tileParams is null.
            if (tileParams == null || tileParams[0].data == null)
            	System.out.println( newprefix + "tcps.m_data: null" );
            else
            	System.out.println( newprefix + "tcps[0].m_data,5: " + tileParams[0].data[ 0 ] + "," + tileParams[ 0 ].data[ 1 ] + "," + tileParams[ 0 ].data[ 2 ] + "," + tileParams[ 0 ].data[ 3 ] + "," + tileParams[ 0 ].data[ 4 ] );
        }
    }
