package com.solvalio.jpeg2000;

/**
 * Information on one packet of a tile; the coder records none yet.
 */
class Sample {
}
