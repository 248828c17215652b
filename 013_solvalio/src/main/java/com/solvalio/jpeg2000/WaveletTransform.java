/*
 * Applies colour transforms in place across parallel component arrays. These are a reversible
 * integer transform, an irreversible one with a fixed-point forward step and a float inverse, and
 * general matrix products over component rows. Fixed-point values carry 13 fractional bits;
 * fixedMul drops them after each product, and matrixMultiply matches this by scaling its matrix by
 * 8192. inverseIctInt and matrixMultiplyVector keep float results in int arrays as raw float bits.
 * Per-orientation norm tables are also kept here.
 */
package com.solvalio.jpeg2000;

/**
 * Wavelet transform and color space transforms
 */
public class WaveletTransform
    {
        static final double[] normsLow = { 1.732, .8292, .8292 };
        static final double[] normsHigh = { 1.732, 1.805, 1.573 };

        /**
         * Returns the shared static array itself, so a caller that writes to it changes the values
         * for every later use.
         */
        static double[] getNormsLow() {
            return normsLow;
        }

        static double[] getNormsHigh() {
            return normsHigh;
        }

        /**
         * Addition binds tighter than the shift, so bit 12 of the product is added before 13 bits
         * are dropped, which rounds to nearest. fixedMul(1, 4096) gives (4096 + 4096) >> 13 = 1,
         * and fixedMul(3, 8192) gives 3.
         */
        static int fixedMul( int a, int b ) {
            long temp = (long) a * b;
            return (int) ( temp + ( temp & 0x1000 ) >> 13 );
        }

        /**
         * Forward RCT Color Transformation
         */
        static void forwardRct( int[] i0, int[] i1, int[] i2, int n ) {
            for ( int i = 0; i < n; i++ ) {
                int r = i0[ i ];
                int g = i1[ i ];
                int b = i2[ i ];
                // The output order is luma, then b minus g, then r minus g, the order inverseRct
                // expects. r 10, g 20, b 30 gives 20, 10, -10.
                int y = ( r + g * 2 + b ) >> 2;
                int u = b - g;
                int v = r - g;
                i0[ i ] = y;
                i1[ i ] = u;
                i2[ i ] = v;
            }
        }

        /**
         * Inverse RCT Color Transformation
         */
        static void inverseRct( int[] i0, int[] i1, int[] i2, int n ) {
            for ( int i = 0; i < n; i++ ) {
                int y = i0[ i ];
                int u = i1[ i ];
                int v = i2[ i ];
                // Reverses forwardRct exactly: 20, 10, -10 gives g = 20 - (0 >> 2) = 20, then r =
                // 10 and b = 30.
                int g = y - ( ( u + v ) >> 2 );
                int r = v + g;
                int b = u + g;
                i0[ i ] = r;
                i1[ i ] = g;
                i2[ i ] = b;
            }
        }

        /**
         * orient indexes a three-entry table, so only 0, 1 and 2 are valid.
         */
        double getNormLow( int orient ) {
            return normsLow[ orient ];
        }

        /**
         * Forward ICT Color Transformation
         */
        static void forwardIct( int[] i0, int[] i1, int[] i2, int n ) {
            for ( int i = 0; i < n; i++ ) {
                int r = i0[ i ];
                int g = i1[ i ];
                int b = i2[ i ];
                // fixedMul divides each product by 8192, so each constant acts as its value over
                // 8192.
                int y = fixedMul( r, 2449 ) + fixedMul( g, 4809 ) + fixedMul( b, 934 );
                int u = -fixedMul( r, 1382 ) - fixedMul( g, 2714 ) + fixedMul( b, 4096 );
                int v = fixedMul( r, 4096 ) - fixedMul( g, 3430 ) - fixedMul( b, 666 );
                i0[ i ] = y;
                i1[ i ] = u;
                i2[ i ] = v;
            }
        }

        /**
         * Inverse ICT Color Transformation
         */
        void inverseIct( float[] i0, float[] i1, float[] i2, int n ) {
            for ( int i = 0; i < n; i++ ) {
                float y = i0[ i ];
                float u = i1[ i ];
                float v = i2[ i ];
                float r = y + v * 1.402f;
                float g = y - u * 0.34413f - v * 0.71414f;
                float b = y + u * 1.772f;
                i0[ i ] = r;
                i1[ i ] = g;
                i2[ i ] = b;
            }
        }

        /**
         * Inverse ICT Color Transformation (integer version)
         */
        static void inverseIctInt( int[] i0, int[] i1, int[] i2, int n ) {
            for ( int i = 0; i < n; i++ ) {
                // The ints hold float bit patterns rather than integer samples, and the results
                // are stored back the same way.
                float y = Float.intBitsToFloat( i0[ i ] );
                float u = Float.intBitsToFloat( i1[ i ] );
                float v = Float.intBitsToFloat( i2[ i ] );
                float r = y + v * 1.402f;
                float g = y - u * 0.34413f - v * 0.71414f;
                float b = y + u * 1.772f;
                i0[ i ] = Float.floatToIntBits( r );
                i1[ i ] = Float.floatToIntBits( g );
                i2[ i ] = Float.floatToIntBits( b );
            }
        }

        double getNormHigh( int orient ) {
            return normsHigh[ orient ];
        }

        /**
         * Matrix multiplication for color transforms
         */
        static boolean matrixMultiply( float[] matrix, int numCols,
                        int[][] data, int numRows, int precision ) {
            int offset = 0;
            int rows = numRows * numRows;
            int col;
            int row;
            int k;
            int temp = 0;
            int[][] dataPtr = data;
            int step = 8192;
            // The first numRows slots hold one column of samples. The rest hold the numRows by
            // numRows matrix, row-major, scaled by 8192 into 13-bit fixed point.
            int[] tempData = new int[ numRows + rows ];

            int idx = numRows;
            for ( col = 0; col < rows; col++ ) {
                tempData[ idx + col ] = (int) ( matrix[ offset++ ] * step );
            }

            for ( col = 0; col < numCols; col++ ) {
                for ( row = 0; row < numRows; row++ ) {
                    // The column is copied first because the loop below overwrites data in place
                    // while still needing every input of that column.
                    tempData[ row ] = dataPtr[ row ][ col ];
                }

                for ( row = 0; row < numRows; row++ ) {
                    dataPtr[ row ][ col ] = 0;
                    for ( k = 0; k < numRows; k++ ) {
                        dataPtr[ row ][ col ] += MathUtil.fixedMul( tempData[ idx + row * numRows + k ],
                            tempData[ k ] );
                    }
                }
            }
            return true;
        }

        /**
         * Matrix multiplication for vectors
         */
        static boolean matrixMultiplyVector( float[] matrix, int numCols,
                        int[][] data, int numRows, int precision ) {
            int offset = 0, i, j, k, idx;
            float[] temp = new float[ numRows + numRows ];
            idx = numRows;
            for ( i = 0; i < numCols; i++ ) {
                // the matrix is read from its start again for every column
                int matrixPos = 0;
                for ( j = 0; j < numRows; j++ ) {
                    temp[ j ] = data[ j ][ i ];
                }
                for ( j = 0; j < numRows; j++ ) {
                    temp[ idx + j ] = 0;
                    for ( k = 0; k < numRows; k++ ) {
                        // Each input is an integer sample widened to float; only the output is
                        // written as float bits.
                        temp[ idx + j ] += matrix[ matrixPos++ ] * temp[ k ];
                    }
                    data[ j ][ i ] = Float.floatToIntBits( temp[ idx + j ] );
                }
            }

            return true;
        }

        /**
         * Compute column norms
         */
        static void columnNorms( double[] matrix, int numCols, float[] data ) {
            double[] colSums = matrix;
            float[] matrixData = data;

            // For each column i, sums the squares of data[i], data[i + numCols] and so on over
            // numCols rows, then writes the square root into matrix[i], overwriting it. An
            // identity matrix gives 1 for every column.
            for ( int i = 0; i < numCols; i++ ) {
                colSums[ i ] = 0.0;
                int p = i;
                for ( int j = 0; j < numCols; j++ ) {
                    float tmp = matrixData[ p ];
                    p += numCols;
                    colSums[ i ] += tmp * tmp;
                }
                colSums[ i ] = Math.sqrt( colSums[ i ] );
            }
        }
    }
