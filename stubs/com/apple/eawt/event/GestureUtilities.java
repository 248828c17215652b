/*
 * Stand-in for the macOS application extensions (com.apple.eawt), which no JDK on this system
 * provides and no registry serves. No trackpad gestures are delivered here, so listeners are
 * accepted and never called.
 */
package com.apple.eawt.event;

import java.awt.Component;

public class GestureUtilities {

	public static void addGestureListenerTo(Component component, MagnificationListener listener) {
	}

	public static void addGestureListenerTo(Component component, GesturePhaseListener listener) {
	}
}
