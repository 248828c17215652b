package com.solvalio.jpeg2000;

/**
 * A tile in the JPEG2000 tile grid
 */
public class Tile
    {
        /** Start position in stream */
        long startPos;

        /**
         * End position in stream
         */
        long endPos;

        /** Stream length in bytes */
        long length;

        /** Number of tile-parts */
        int numParts;

        /** Tile-part information */
        TilePart[] parts;

        /** Current tile-part being decoded */
        int currentPart;

        /**
         * Per-component information
         */
        int numComponents;
        /**
         * Nothing in this class keeps components.length and numComponents equal, so code that
         * fills one must set the other.
         */
        TileComponentInfo[] components;
    }
