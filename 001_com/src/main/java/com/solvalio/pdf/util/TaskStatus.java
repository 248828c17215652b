package com.solvalio.pdf.util;

/**
 * Tells a long task run in steps whether to go on (false once the user cancelled it).
 */
public interface TaskStatus {

	boolean shouldContinue();
}
