/*
 * Stand-in for DJ Native Swing, which no registry serves. The file dialogs here are plain Swing,
 * so opening and closing the native interface only records its state.
 */
package chrriis.dj.nativeswing.swtimpl;

public class NativeInterface {
	private static boolean open;

	public static boolean isOpen() {
		return open;
	}

	public static void open() {
		open = true;
	}

	public static void close() {
		open = false;
	}
}
