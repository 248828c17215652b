package com.solvalio.jpeg2000;

import com.solvalio.jp2.MessageListener;

import java.io.IOException;

/**
 * Interface for stream processors.
 */
public interface StreamProcessor
    {
        /**
         * Process the stream.
         * 
         * @return true if success
         */
        boolean process( Object context, StreamInput stream, MessageListener reporter ) throws IOException;
    }
