package com.solvalio.jpeg2000;

/**
 * Information about a chunk of data in the stream
 */
public class ChunkInfo
    {
        /**
         * Start position in source
         */
        int start;

        /** Chunk length */
        int length;

        /** First entry in chunk */
        ChunkEntry first;

        /** Last entry in chunk */
        ChunkEntry  last;

        /** Number of images in chunk */
        int count;
    }
