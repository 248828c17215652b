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
        boolean encodeImage( Object context, EncoderOutput encoder,
                        ImageInfo image, MessageListener reporter ) throws IOException;

        /**
         * Called when encoding packet
         */
        boolean encodePacket( Object context, EncoderOutput encoder,
                        MessageListener reporter ) throws IOException;

        /**
         * Called for each component
         */
        boolean encodeBytes( Object context, int compno, byte[] bytes,
                        int len, EncoderOutput encoder, MessageListener reporter ) throws IOException;

        /**
         * Called when encoding is complete
         */
        boolean finishBlock( Object context, EncoderOutput encoder,
                        MessageListener reporter ) throws IOException;

        /**
         * Set up the callback
         */
        void setup( Object context, CodestreamHeader header,
                        ImageInfo image, MessageListener reporter );
    }
