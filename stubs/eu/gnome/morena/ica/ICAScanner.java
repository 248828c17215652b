/*
 * Stand-in for the Morena scanning SDK, which no registry serves: a scanner reached through macOS
 * Image Capture. None is found on this system.
 */
package eu.gnome.morena.ica;

import eu.gnome.morena.Scanner;

public interface ICAScanner extends Scanner {
}
