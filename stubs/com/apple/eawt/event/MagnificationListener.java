/*
 * Stand-in for the macOS application extensions (com.apple.eawt), which no JDK on this system
 * provides and no registry serves: receives pinch gestures.
 */
package com.apple.eawt.event;

public interface MagnificationListener {

	void magnify(MagnificationEvent event);
}
