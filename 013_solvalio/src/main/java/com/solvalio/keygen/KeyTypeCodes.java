/*
 * Holds named byte constants, each equal to the number in its name: 16 through 33, then 48 and 64;
 * the code that reads them gives their meaning.
 */
package com.solvalio.keygen;

public class KeyTypeCodes {

	/**
	 * Every value fits the signed byte range up to 127, so no cast is needed in these
	 * initializers.
	 */
	public final static byte CODE_16 = 16;
	public final static byte CODE_17 = 17;
	public final static byte CODE_18 = 18;
	public final static byte CODE_19 = 19;
	public final static byte CODE_20 = 20;
	public final static byte CODE_21 = 21;
	public final static byte CODE_22 = 22;
	public final static byte CODE_23 = 23;

	public final static byte CODE_24 = 24;
	public final static byte CODE_25 = 25;
	public final static byte CODE_26 = 26;
	public final static byte CODE_27 = 27;
	public final static byte CODE_28 = 28;
	public final static byte CODE_29 = 29;
	public final static byte CODE_30 = 30;
	public final static byte CODE_31 = 31;
	
	public final static byte CODE_64 = 64;

	public final static byte CODE_32 = 32;
	
	public final static byte CODE_33 = 33;
	
	public final static byte CODE_48 = 48;
}
