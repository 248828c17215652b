package com.solvalio.jpeg2000;

/**
 * Component header in tile-part
 */
public class ComponentHeader
    {
        /** Coding style: Csty */
        int style;
        /** Number of guard bits */
        int numGuardBits;

        /** Number of decomposition levels */
        int numLevels;

        /** Number of subbands */
        int numSubbands;

        /** Number of quantization bands */
        int numBands;

        int precision;

        /**
         * Per-band information
         */
        BandInfo[] bandInfos;
        
        /** Initialised block info. */
		CodeBlockInfo[] codeBlocks;

		/**
		 * Either tree may be null, because TagTree.buildTree returns null when the grid has width
		 * or height 0.
		 */
		TagTreeData inclusionTree;
		
		TagTreeData zeroBitPlaneTree;

    }
