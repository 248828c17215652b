/*
 * Declares an empty public class with no fields or methods.
 */
package com.solvalio.pdf.security.mac;

public class MacMarker {

}
