package com.solvalio.jpeg2000;

/**
 * Data for a tile component
 */
public class TileComponentData
    {
        /** Decoded samples (in internal format) */
        int[] samples;

        /** Raw bytes (if not 8-bit aligned) */
        byte[] bytes;

        /** Subband flags for encoding */
        byte[] flags;

        /** Code-blocks for encoding */
        CodeBlock[] blocks;

        /** Number of code-blocks horizontally */
        short numBlocksX;

        /** Number of code-blocks vertically */
        short numBlocksY;
    }
