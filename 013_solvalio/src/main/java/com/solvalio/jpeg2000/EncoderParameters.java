package com.solvalio.jpeg2000;

/**
 * Encoder parameters
 */
public class EncoderParameters
    {
        /** Cinema mode */
        int cinemaMode;

        /** Number of layers */
        int numLayers;

        /** Code-block width */
        int codeblockWidth;

        /** Code-block height */
        int codeblockHeight;

        /** Tile X offset */
        int tileOffsetX;

        /** Tile Y offset */
        int tileOffsetY;

        /** Tile width */
        int tileWidth;

        /** Tile height */
        int tileHeight;

        /** Progression order */
        int progressionOrder;

        /** Multiple component transform flag */
        int mctFlag;

        /** Input file name */
        String inputFile;

        /** Output format */
        int outputFormat;

        /** Image X offset */
        int imageOffsetX;

        /** Image Y offset */
        int imageOffsetY;

        /** Subsample X */
        int subsampleX;

        /** Subsample Y */
        int subsampleY;

        /** Number of decompositions */
        int numDecompositions;

        /** Quality factor */
        int qualityFactor;

        /** ROI shift */
        int roiShift;

        /** Rate allocation type */
        int rateAlloc;

        /** Precinct width */
        int precinctWidth;

        /** Precinct height */
        int precinctHeight;

        /** Threshold value */
        int threshold;

        /** Irreversible transform flag */
        int irreversible;

        /** Compression ratio */
        int compressionRatio;

        /** TCP count */
        int tcpCount;

        /** Tile index for rate control */
        int tileIndex;

        /** Profile */
        int profile;

        /** Debug level */
        int debugLevel;

        /** Number of tiles */
        int numTiles;

        /** General flag */
        int flag;

        /** JP2 mode flag */
        int jp2Mode;

        /** Quantization step level */
        int quantStepLevel;

        /** Number of precincts */
        int numPrecincts;

        /** Rate level */
        int rateLevel;

        /** Extension flag */
        int extensionFlag;
    }
