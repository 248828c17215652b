package com.solvalio.l.d;

/**
 * The measuring tools' options: whether the dimension dialog shows after a measurement is drawn
 * (on unless set otherwise), whether the tools snap to the page content, and whether the tools draw
 * as with the shift key held (straight lines).
 */
public class u {

	private static boolean showDimensionDialog = true;
	private static boolean snapToContent = false;
	private static boolean shiftPressed = false;

	private u() {
	}

	public static void u(boolean show) {
		showDimensionDialog = show;
	}

	public static boolean k() {
		return showDimensionDialog;
	}

	public static void s(boolean snap) {
		snapToContent = snap;
	}

	public static boolean b() {
		return snapToContent;
	}

	public static void i(boolean shift) {
		shiftPressed = shift;
	}

	public static boolean z() {
		return shiftPressed;
	}
}
