/*
 * Packs ints, longs and shorts into byte arrays and reads them back, most significant byte first,
 * at an offset the caller gives. No method checks bounds beyond Java's own array checks. readInt
 * restores what writeInt stored, and readLong restores what writeLong stored. readShort and
 * readByte return zero-extended values, so a negative short or byte comes back in its unsigned
 * form.
 */
package com.solvalio.jpeg2000;

/**
 * Stream reading/writing utilities
 */
public class ByteUtil
    {
        // NOTE: all these use big-endian byte order (like JPEG2000)
        //
        public static void writeInt( byte[] buffer, int pos, int value ) {
            // The mask keeps one byte and the cast drops the sign-extended upper bits. For
            // 0x80000001 the shift gives a negative int, but the stored byte is still 0x80.
            buffer[ pos + 0 ] = (byte) ( ( value & 0xff000000 ) >> 24 );
            buffer[ pos + 1 ] = (byte) ( ( value & 0x00ff0000 ) >> 16 );
            buffer[ pos + 2 ] = (byte) ( ( value & 0x0000ff00 ) >> 8 );
            buffer[ pos + 3 ] = (byte) ( ( value & 0x000000ff ) >> 0 );
        }

        public static void writeLong( byte[] buffer, int pos, long value ) {
            buffer[ pos + 0 ] = (byte) ( ( value & 0xff00000000000000L ) >> 56 );
            buffer[ pos + 1 ] = (byte) ( ( value & 0x00ff000000000000L ) >> 48 );
            buffer[ pos + 2 ] = (byte) ( ( value & 0x0000ff0000000000L ) >> 40 );
            buffer[ pos + 3 ] = (byte) ( ( value & 0x000000ff00000000L ) >> 32 );
            buffer[ pos + 4 ] = (byte) ( ( value & 0x00000000ff000000L ) >> 24 );
            buffer[ pos + 5 ] = (byte) ( ( value & 0x0000000000ff0000L ) >> 16 );
            buffer[ pos + 6 ] = (byte) ( ( value & 0x000000000000ff00L ) >> 8 );
            buffer[ pos + 7 ] = (byte) ( ( value & 0x00000000000000ffL ) >> 0 );
        }

        public static void writeShort( byte[] buffer, int pos, int value ) {
            // Only the low 16 bits of value are written, so 0x12345 stores 0x23 and then 0x45.
            buffer[ pos + 0 ] = (byte) ( ( value & 0x0000ff00 ) >> 8 );
            buffer[ pos + 1 ] = (byte) ( ( value & 0x000000ff ) >> 0 );
        }

        public static void writeByte( byte[] buffer, int pos, int value ) {
            buffer[ pos ] = (byte) value;
        }

        /**
         * Writes the low len bytes of value, most significant first: 0x0102 with len 2 gives
         * 01 02, and with len 1 gives 02. This is the inverse of readBytes.
         */
        public static void writeBytes( byte[] buffer, int pos, int value, int len ) {
            for ( int i = len - 1; i >= 0; i-- ) {
                buffer[ pos++ ] = (byte) ( value >> ( i * 8 ) );
            }
        }

        public static void fill( byte[] buffer, int pos, int value, int len ) {
            while ( len > 0 ) {
                // Each pass stores the current top byte and then shifts value left, so bytes come
                // out most significant first. Zeros shifted in fill the tail: 0x11223344 with len
                // 6 gives 11 22 33 44 00 00.
                buffer[ pos++ ] = (byte) ( ( ( value & 0xff000000 ) >> 24 ) & 0xff );

                value = value << 8;
                len--;
            }
        }

        public static int readInt( byte[] buffer, int pos ) {
            int res = ( ( buffer[ pos ] & 0xff ) << 24 ) |
            ( ( buffer[ pos + 1 ] & 0xff ) << 16 ) |
            ( ( buffer[ pos + 2 ] & 0xff ) << 8 ) |
            ( ( buffer[ pos + 3 ] & 0xff ) << 0 );
            return res;
        }

        public static long readLong( byte[] buffer, int pos ) {
            long res = (   ( (long) buffer[ pos + 0 ] & 0xff ) << 56 ) |
                       (   ( (long) buffer[ pos + 1 ] & 0xff ) << 48 ) |
                       (   ( (long) buffer[ pos + 2 ] & 0xff ) << 40 ) |
                       (   ( (long) buffer[ pos + 3 ] & 0xff ) << 32 ) |
                       (   ( (long) buffer[ pos + 4 ] & 0xff ) << 24 ) |
                       (   ( (long) buffer[ pos + 5 ] & 0xff ) << 16 ) |
                       (   ( (long) buffer[ pos + 6 ] & 0xff ) << 8 ) |
                       ( ( (long) buffer[ pos + 7 ] & 0xff ) << 0 );
            return res;
        }

        public static int readShort( byte[] buffer, int pos ) {
            int res = ( ( buffer[ pos ] & 0xff ) << 8 ) |
            ( ( buffer[ pos + 1 ] & 0xff ) );
            return res;
        }

        public static int readByte( byte[] buffer, int pos ) {
            return buffer[ pos ] & 0xff;
        }

        public static int readBytes( byte[] buffer, int pos, int len ) {
        	int res = 0;
        	while ( len > 0 ) {
        		// Shifting left before each OR builds the value big-endian. If len is more than 4,
        		// the earliest bytes are shifted out of the int and only the last 4 read remain.
        		res = ( res << 8 ) | ( buffer[ pos++ ] & 0xff );
        		len--;
            }
            return res;
        }

        public static byte getByte( int[] data, int offset ) {
            // offset counts bytes across the whole int array, and byte 0 of each int is its top 8
            // bits. For example, offset 5 reads data[1] shifted right by 16.
            int intOffset = offset / 4;
            int shift = 24 - ( offset % 4 ) * 8;
            return (byte) ( ( data[ intOffset ] >> shift ) & 0xff );
        }
    }
