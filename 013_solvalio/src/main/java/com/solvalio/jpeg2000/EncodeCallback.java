package com.solvalio.jpeg2000;

import com.solvalio.jp2.MessageListener;

import java.io.IOException;

/**
 * Encoder callback interface
 */
public interface EncodeCallback
    {
        /**
         * Called before encoding starts
         */
        boolean startCompress( Object context, SeekableOutput encoder,
                        ImageInfo image, MessageListener reporter ) throws IOException;

        /**
         * Called when encoding packet
         */
        boolean encode( Object context, SeekableOutput encoder,
                        MessageListener reporter ) throws IOException;

        /**
         * Called for each component
         */
        boolean writeTile( Object context, int compno, byte[] bytes,
                        int len, SeekableOutput encoder, MessageListener reporter ) throws IOException;

        /**
         * Called when encoding is complete
         */
        boolean endCompress( Object context, SeekableOutput encoder,
                        MessageListener reporter ) throws IOException;

        /**
         * Set up the callback
         */
        void setupEncoder( Object context, CodestreamHeader header,
                        ImageInfo image, MessageListener reporter );
    }
