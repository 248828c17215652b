/*
 * Stand-in for the Morena TWAIN SDK, which no registry serves: a TWAIN data source. None is
 * installed on this system.
 */
package SK.gnome.twain;

public interface TwainSource {

	boolean hasMoreImages();

	double getActualXResolution();

	double getActualYResolution();

	int getUnits();
}
