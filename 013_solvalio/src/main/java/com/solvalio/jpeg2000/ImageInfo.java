package com.solvalio.jpeg2000;

/**
 * Image information
 */
public class ImageInfo
    {
        /** Left edge coordinate */
        public int x0;

        /** Top edge coordinate */
        public int y0;

        /** Right edge coordinate */
        public int x1;

        /** Bottom edge coordinate */
        public int y1;

        /** Number of components */
        public int numComps;

        /** Bit depth */
        public int bitDepth;

        /** Packed pixel data */
        public byte[] data;

        /**
         * Per-component data
         */
        public ImageComponent[] comps;

        /** Colour space: 1 sRGB, 2 grey, 3 sYCC, 4 e-sYCC, 5 CMYK, -1 unknown */
        public int colourSpace;

        /** Embedded ICC profile, or null */
        public byte[] iccData;

        /**
         * Copies the header of src into dst. dst gets its own component objects; the sample
         * data stays with src.
         */
        public static void copy( ImageInfo src, ImageInfo dst ) {
            dst.x0 = src.x0;
            dst.y0 = src.y0;
            dst.x1 = src.x1;
            dst.y1 = src.y1;
            dst.numComps = src.numComps;
            dst.bitDepth = src.bitDepth;
            dst.colourSpace = src.colourSpace;
            dst.iccData = src.iccData == null ? null : src.iccData.clone();
            if (src.comps == null) {
                dst.comps = null;
            } else {
                dst.comps = new ImageComponent[ src.comps.length ];
                for (int i = 0; i < src.comps.length; i++) {
                    dst.comps[ i ] = new ImageComponent( src.comps[ i ] );
                }
            }
        }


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
