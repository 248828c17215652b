package com.solvalio.jpeg2000;

/**
 * State for the arithmetic coder
 */
public class CoderState
    {
        /** Decoder state bits */
        int state;

        /** Context index */
        int index;

        /** Context states */
        int[] contexts;

        /** Most probable symbol */
        int mps;

        /** Bit count */
        int count;

        /** Bit position */
        int bitPos;

        /** Bit buffer */
        int bits;

        /**
         * Like every field here, flags starts at 0, and contexts stays null until it is assigned.
         */
        int flags;
    }
