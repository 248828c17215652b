/*
 * Holds an array of Subband objects and has no behaviour of its own.
 */
package com.solvalio.jpeg2000;

public class BandSet {
  Subband[] bands;
}
