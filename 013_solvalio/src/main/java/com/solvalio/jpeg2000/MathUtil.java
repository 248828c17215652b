package com.solvalio.jpeg2000;

/**
 * Integer math utility functions
 */
public class MathUtil
    {

        /**
         * This is the ceiling for positive a and b, for example ceilDiv(7, 2) = 4. Unlike
         * ceilDivPow2, a + b - 1 is computed in int and can overflow.
         */
        public static int ceilDiv( int a, int b ) {
            return ( a + b - 1 ) / b;
        }

        static int clamp( int val, int min, int max ) {
            if ( val < min ) {
                return min;
            } else if ( val > max ) {
                return max;
            }
            return val;
        }

        public static int ceilDivPow2( int a, int bits ) {
            // Long arithmetic keeps a + 2^bits - 1 from overflowing. Example: ceilDivPow2(5, 1) = 3.
            return (int) ( ( (long) a + ( 1 << bits ) - 1 ) >> bits );
        }

        static int floorDivPow2( int a, int bits ) {
            return a >> bits;
        }

        /**
         * Compute floor of log base 2
         */
        public static int floorLog2( int val ) {
            // Returns 0 for any val at most 1, including 0 and negatives. For example, 8 gives 3.
            int r = 0;
            while ( val > 1 ) {
                val >>= 1;
                r++;
            }
            return r;
        }

        static int fixedMul( int a, int b ) {
            long temp = (long) a * b;
            return (int) ( temp + ( temp & 0x1000 ) >> 13 );
        }
    }
