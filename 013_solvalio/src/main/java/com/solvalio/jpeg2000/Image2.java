package com.solvalio.jpeg2000;

/**
 * Image information
 */
public class Image2
    {
        /** Left edge coordinate */
        int x0;

        /** Top edge coordinate */
        int y0;

        /** Right edge coordinate */
        int x1;

        /** Bottom edge coordinate */
        int y1;

        /** Number of components */
        int numComps;

        /** Bit depth */
        int bitDepth;

        /** Packed pixel data */
        byte[] data;

        /**
         * Per-component data
         */
        ImageComponent[] comps;


        public void dump( String prefix ) {
            System.out.println( prefix + "image:" );

            String newprefix = prefix + "\t";

            System.out.println( newprefix + "x0: " + x0 + "  y0: " + y0 + "  x1: " + x1 + "  y1: " + y1 + "  numcomps: " + numComps );
            System.out.println( newprefix + "comp[0]:" );
            // comps is not null-checked. It must hold at least one component or dump throws,
            // unlike the null-guarded dumps in TcdImage and TileComponent.
            comps[ 0 ].dump( newprefix + "\t" );
        }
    }
