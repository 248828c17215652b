package com.solvalio.jp2;

import java.io.IOException;

/**
 * One step of reading or writing a JP2 file.
 */
interface ProcessStep {
	boolean run(Object state, OutputTarget target, MessageListener listener) throws IOException;
}
