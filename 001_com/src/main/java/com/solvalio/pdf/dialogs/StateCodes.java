/*
 * Shared program state kept as public static int fields, each starting at zero and none final, so
 * any class can read or overwrite them directly. The values live only in memory for the life of
 * the loaded class.
 */
package com.solvalio.pdf.dialogs;

public class StateCodes {
	/**
	 * No code in this class assigns these fields, so each stays zero until some other class writes
	 * it.
	 */
	public static int STATE_R = 0;
	public static int STATE_H = 0;
	public static int STATE_F = 0;
	public static int STATE_M = 0;
	public static int STATE_S = 0;
	public static int STATE_E = 0;
	public static int STATE_O = 0;
	public static int STATE_D = 0;
	public static int STATE_I = 0;
	public static int STATE_J = 0;
	public static int STATE_N = 0;
	public static int STATE_B = 0;
	public static int STATE_C = 0;
	public static int STATE_L = 0;
	public static int STATE_G = 0;
	public static int STATE_Q = 0;
	public static int STATE_V = 0;
	public static int STATE_P = 0;
	public static int STATE_K = 0;
	public static int STATE_T = 0;
	public static int STATE_U = 0;
	// lowered by one for each batch print that goes ahead
	public static int state = 0;

	// Usage counters, loaded and saved by UsageStats.
	public static int srchAdvCount = 0;
	/**
	 * Each counter is a plain static int, so an increment is a separate read and write of the
	 * field.
	 */
	public static int srchAdvOpCount = 0;
	public static int srchAdvRecCount = 0;
	public static int srchAdvDirCount = 0;
	public static int srchQckCount = 0;
	public static int srchQckToAdvCount = 0;
	public static int imgToPdfCount = 0;
	public static int expHghlghtdCount = 0;
	public static int cmntsExpCount = 0;
	public static int cmntsImpCount = 0;
	public static int prntCount = 0;
	public static int prntSysCount = 0;
	public static int snpshtCount = 0;
	public static int tmplteJSAddPgCount = 0;
	public static int loupeCount = 0;
	public static int pnZoomCount = 0;
	public static int fmTxtCombCount = 0;
	public static int anntSrchCount = 0;
	public static int anntFltrCount = 0;
}
