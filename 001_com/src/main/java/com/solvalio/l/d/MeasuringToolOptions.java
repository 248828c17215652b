package com.solvalio.l.d;

/**
 * The measuring tools' options: whether the dimension dialog shows after a measurement is drawn
 * (on unless set otherwise), whether the tools snap to the page content, and whether the tools draw
 * as with the shift key held (straight lines).
 */
public class MeasuringToolOptions {

	private static boolean showDimensionDialog = true;
	private static boolean snapToContent = false;
	private static boolean shiftPressed = false;

	private MeasuringToolOptions() {
	}

	public static void setShowDimensionDialog(boolean show) {
		showDimensionDialog = show;
	}

	public static boolean isShowDimensionDialog() {
		return showDimensionDialog;
	}

	public static void setSnapToContent(boolean snap) {
		snapToContent = snap;
	}

	public static boolean isSnapToContent() {
		return snapToContent;
	}

	public static void setShiftPressed(boolean shift) {
		shiftPressed = shift;
	}

	public static boolean isShiftPressed() {
		return shiftPressed;
	}
}
