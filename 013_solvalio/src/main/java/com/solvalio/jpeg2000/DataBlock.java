package com.solvalio.jpeg2000;

/**
 * A code-block of compressed data
 */
public class DataBlock
    {
        /**
         * There is no constructor, so data, state and component start null and flag starts 0.
         */
        byte[] data;
        CoderState state;

        TileComponentData component;
        byte flag;
    }
