package com.solvalio.pdf.log;

import com.solvalio.logging.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the errors of one operation, such as rendering or printing a page, and reports them
 * together when it ends. begin starts collecting on the current thread, error(Throwable, String)
 * records an error, and error(String) ends the operation and logs the collected errors under the
 * given message. Without begin, an error is logged at once.
 */
public class Log {
	private static final ThreadLocal<List<String>> collected = new ThreadLocal<List<String>>();

	private Log() {
	}

	/**
	 * Starts collecting errors on the current thread. Errors collected before are dropped.
	 */
	public static void begin() {
		collected.set(new ArrayList<String>());
	}

	/**
	 * @return true while errors are being collected on the current thread.
	 */
	public static boolean isActive() {
		return collected.get() != null;
	}

	/**
	 * Records an error, its message following the prefix.
	 */
	public static void error(Throwable t, String prefix) {
		String text = (prefix != null ? prefix : "") //$NON-NLS-1$
				+ (t == null ? "" : t.getMessage() != null ? t.getMessage() : t.toString()); //$NON-NLS-1$
		List<String> errors = collected.get();
		if (errors != null) {
			errors.add(text);
		} else {
			Logger.error(text);
		}
	}

	/**
	 * Ends collecting on the current thread. When errors were recorded, the message is logged
	 * with each of them on a line below it.
	 */
	public static void error(String message) {
		List<String> errors = collected.get();
		collected.remove();
		if (errors == null || errors.isEmpty()) {
			return;
		}
		StringBuilder sb = new StringBuilder(message);
		for (String e : errors) {
			sb.append('\n').append(e);
		}
		Logger.error(sb.toString());
	}
}
