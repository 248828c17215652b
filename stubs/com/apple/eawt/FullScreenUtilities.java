/*
 * Stand-in for the macOS application extensions (com.apple.eawt), which no JDK on this system
 * provides and no registry serves. Windows have no macOS full-screen mode here.
 */
package com.apple.eawt;

import java.awt.Window;

public class FullScreenUtilities {

	public static void setWindowCanFullScreen(Window window, boolean canFullScreen) {
	}
}
