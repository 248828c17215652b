/*
 * Stand-in for the Morena scanning SDK, which no registry serves: a scanning device. None is found
 * on this system.
 */
package eu.gnome.morena;

public interface Scanner extends Device {

	int[] getSupportedModes();

	int[] getSupportedResolutions();

	int getResolution();

	int getFunctionalUnit();

	int getFeederFunctionalUnit();

	void startTransfer(TransferListener listener, int functionalUnit) throws Exception;

	void cancelTransfer();
}
