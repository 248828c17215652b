/*
 * Stand-in for the Morena scanning SDK, which no registry serves: receives the pages of a transfer.
 */
package eu.gnome.morena;

import java.io.File;

public interface TransferListener {

	void transferDone(File file);

	void transferFailed(int code, String message);

	void transferProgress(int percent);
}
