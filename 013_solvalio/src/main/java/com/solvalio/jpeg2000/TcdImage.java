/*
 * Holds the tile data for the tile coder and prints it for debugging, printing null when no tiles
 * are set.
 */
package com.solvalio.jpeg2000;

/**
 * Tile coder/decoder image information
 */
public class TcdImage
    {
        /** Tile data */
        TileData tiles;

        public void dump( String prefix ) {
            System.out.println( prefix + "tcd_image:" );

            String newprefix = prefix + "\t";

            if (tiles == null)
                System.out.println( newprefix + "tiles: null" );
            else
                tiles.dump( newprefix );
        }
    }
