package com.solvalio.jpeg2000;

/**
 * Image component
 */
public class ImageComponent
    {
        /** Horizontal separation of samples against the reference grid */
        public int dx;

        /** Vertical separation of samples against the reference grid */
        public int dy;

        /** Component width in samples */
        public int width;

        /** Component height in samples */
        public int height;

        /** Precision in bits */
        public int bitDepth;

        /** Bits per pixel */
        public int bpp;

        /** 1 if the samples are signed, 0 if unsigned */
        public int signed;

        /** Number of resolution levels decoded */
        public int levels;

        /** Channel type from the channel definition box */
        public int channelType;

        /** Sample data, width * height values */
        public int[] data;


        public ImageComponent() {
        }

        /**
         * Copies the header of the given component. The sample data is not copied.
         */
        public ImageComponent( ImageComponent src ) {
            dx = src.dx;
            dy = src.dy;
            width = src.width;
            height = src.height;
            bitDepth = src.bitDepth;
            bpp = src.bpp;
            signed = src.signed;
            levels = src.levels;
            channelType = src.channelType;
        }

        public void dump( String prefix ) {
            System.out.println( prefix + "comp:" );

            String newprefix = prefix + "\t";

            System.out.println( newprefix + "dx: " + dx + "  dy: " + dy + "  w: " + width + "  h: " + height + "  prec: " + bitDepth + "  sgnd: " + signed );
        }
    }
