/*
 * Holds one component of a tile: its bounds, its resolution levels with their subbands, and its
 * sample array. A dump method prints a few fixed values for debugging.
 */
package com.solvalio.jpeg2000;

/**
 * Component data for a tile
 */
public class TileComponent
    {
        /** Left edge coordinate */
        int x0;

        /** Top edge coordinate */
        int y0;

        /** Right edge coordinate */
        int x1;

        /** Bottom edge coordinate */
        int y1;
        
        /** Number of resolution levels */
        int numResolutions;
        
        /** Number of decomposition levels */
        int numLevels;
        
        /** Resolution information */
        Resolution[] resolutions;

        /** Decoded sample data */
        int[] data;

        int numCodeBlocks;
        
        public void dump( String prefix ) {
            System.out.println( prefix + "opj_tcd_tilecomp_t:" );

            String newprefix = prefix + "\t";

            // Reads resolution 0, band 0, precinct 0 and code block 0 without checks, so each of
            // these must exist whenever resolutions is set.
            if (resolutions != null) {
                System.out.println( newprefix + "res[0].bands[0].numbps: " + resolutions[ 0 ].bands[ 0 ].numbps );
                System.out.println( newprefix + "res[0]...numbps: " + resolutions[ 0 ].bands[ 0 ].precincts[ 0 ].codeBlocks[ 0 ].numbps );
            }
            // Prints fixed indices up to 4004, so a non-null data array must hold at least 4005
            // samples.
            if (data != null) {
                System.out.println( newprefix + "data[0],5:  " + data[ 0 ] + " " + data[ 1 ] + " " + data[ 2 ] + " " + data[ 3 ] + " " + data[ 4 ] );
                System.out.println( newprefix + "data[5],5:  " + data[ 5 ] + " " + data[ 6 ] + " " + data[ 7 ] + " " + data[ 8 ] + " " + data[ 9 ] );
                System.out.println( newprefix + "data[40],5: " + data[ 40 ] + " " + data[ 41 ] + " " + data[ 42 ] + " " + data[ 43 ] + " " + data[ 44 ] + " " );
                System.out.println( newprefix + "data[4000],5: " + data[ 4000 ] + " " + data[ 4001 ] + " " + data[ 4002 ] + " " + data[ 4003 ] + " " + data[ 4004 ] + " " );
            } else {
            	System.out.println( newprefix + "data - null" );
            }
        }
    }
