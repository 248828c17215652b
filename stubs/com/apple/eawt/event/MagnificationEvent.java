/*
 * Stand-in for the macOS application extensions (com.apple.eawt), which no JDK on this system
 * provides and no registry serves: a pinch gesture. None is delivered here.
 */
package com.apple.eawt.event;

public abstract class MagnificationEvent {

	public abstract double getMagnification();
}
