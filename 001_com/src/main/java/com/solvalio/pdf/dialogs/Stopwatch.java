/*
 * Measures wall-clock milliseconds since construction or the last restart, either still running or
 * fixed at the last stop.
 */
package com.solvalio.pdf.dialogs;

import java.io.PrintStream;

public class Stopwatch {
	private long startTime;
	/**
	 * -1 means stop has not been called, so elapsed time keeps growing.
	 */
	private long stopTime = -1;

	public Stopwatch() {
		startTime = System.currentTimeMillis();
	}
	
	public void restart() {
		startTime = System.currentTimeMillis();
	}
	
	public void stop() {
		stopTime = System.currentTimeMillis();
	}
	
	public long getElapsedMillis() {
		if (stopTime == -1) {
			return System.currentTimeMillis()-startTime;
		} else {
			return stopTime-startTime;
		}
	}
	
	public void printElapsed(PrintStream printStream) {
		printStream.print(getElapsedMillis()+" ms");
	}

	public String getElapsedText() {
		return getElapsedMillis()+" ms";
	}
}
