/*
 * Stand-in for the macOS application extensions (com.apple.eawt), which no JDK on this system
 * provides and no registry serves: the start or end of a gesture. None is delivered here.
 */
package com.apple.eawt.event;

public abstract class GesturePhaseEvent {
}
