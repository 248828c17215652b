package com.solvalio.jpeg2000;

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
                        ImageInfo image, Reporter reporter ) throws IOException;

        /**
         * Called when encoding packet
         */
        boolean encodePacket( Object context, EncoderOutput encoder,
                        Reporter reporter ) throws IOException;

        /**
         * Called for each component
         */
        boolean encodeBytes( Object context, int compno, byte[] bytes,
                        int len, EncoderOutput encoder, Reporter reporter ) throws IOException;

        /**
         * Called when encoding is complete
         */
        boolean finishBlock( Object context, EncoderOutput encoder,
                        Reporter reporter ) throws IOException;

        /**
         * Set up the callback
         */
        void setup( Object context, CodestreamHeader header,
                        ImageInfo image, Reporter reporter );
    }
