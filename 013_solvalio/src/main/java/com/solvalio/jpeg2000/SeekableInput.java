package com.solvalio.jpeg2000;

import java.io.IOException;

/**
 * Superclass for seekable input streams.
 */
public abstract class SeekableInput implements StreamInput
    {
        /**
         * These are redeclared abstract from StreamInput. Every subclass must implement them
         * together with position, seek and length below, which add random access.
         */
        @Override
		public abstract int read( byte[] ba, int off, int len ) throws IOException;

        @Override
		public abstract int read( byte[] ba ) throws IOException;

        /**
         * isSeekable stays abstract as well, so each subclass decides what it reports.
         */
        @Override
		public abstract boolean isSeekable();

        @Override
		public abstract long skip( long l ) throws IOException;

        /**
         * Get the current position in the stream.
         * @return the position
         * @throws IOException
         */
        abstract public long position() throws IOException;

        /**
         * Seek to absolute position in the stream
         * @param pos offset in bytes from beginning of stream
         * @throws IOException
         */
        abstract public void seek( long pos ) throws IOException;

        /**
         * Get total length of the source in bytes
         * @return stream length
         * @throws IOException
         */
        abstract public long length() throws IOException;
    }
