/*
 * Stand-in for the macOS application extensions (com.apple.eawt), which no JDK on this system
 * provides and no registry serves: told when a gesture begins and ends.
 */
package com.apple.eawt.event;

public interface GesturePhaseListener {

	void gestureBegan(GesturePhaseEvent event);

	void gestureEnded(GesturePhaseEvent event);
}
