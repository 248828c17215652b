/*
 * Stand-in for the JSane SANE scanner client, which no registry serves: an image scanned through
 * SANE. None is produced on this system.
 */
package com.solvalio.uk.org.jsane.JSane_Base;

public class JSane_Image {
}
