package com.solvalio.jpeg2000;

/**
 * Options of a tile decode; the decoder reads none yet.
 */
class DecodeOptions {
}
