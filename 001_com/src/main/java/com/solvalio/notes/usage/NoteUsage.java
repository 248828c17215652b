package com.solvalio.notes.usage;

/**
 * Usage counters of the page view's tools (output preview, compare, content editing, measuring,
 * redaction, erasing). UsageStats gives them their keys in usage.xml and loads, saves and resets
 * them.
 */
public class NoteUsage {

	public static int addImageCount = 0;
	public static int annotViewCount = 0;
	public static int compareOverlayCount = 0;
	public static int compareSideBySideCount = 0;
	public static int contentEditImageCount = 0;
	public static int contentEditNlnImageCount = 0;
	public static int contentEditNlnTextCount = 0;
	public static int contentEditPathCount = 0;
	public static int contentEditShadingCount = 0;
	public static int contentEditTextCount = 0;
	public static int contentImageCount = 0;
	public static int contentShapeCount = 0;
	public static int contentTextCount = 0;
	public static int eraseCount = 0;
	public static int measureCalibrateCount = 0;
	public static int measureCount = 0;
	public static int measureTypeCount = 0;
	public static int outputPreviewCount = 0;
	public static int pagesRotateCount = 0;
	public static int redactCount = 0;
	public static int signatureColorCount = 0;
	public static int textToPdfCount = 0;

	private NoteUsage() {
	}
}
