/*
 * Stand-in for the Morena scanning SDK, which no registry serves: a device found by the Manager.
 */
package eu.gnome.morena;

public interface Device {
}
