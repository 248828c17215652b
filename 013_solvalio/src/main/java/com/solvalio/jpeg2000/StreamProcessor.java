package com.solvalio.jpeg2000;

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
        boolean process( Object context, StreamInput stream, Reporter reporter ) throws IOException;
    }
