package com.solvalio.logging;

/**
 * Logging for the libraries. Messages go to standard output, errors and stack traces to standard
 * error; the application's log (see AppLog.start) captures both. Debug output is written only when
 * the system property com.solvalio.debug is true, trace output only when com.solvalio.trace is.
 * With com.solvalio.strict true, readers stop at faults in a file that they otherwise log and skip.
 * The level (setLevel) says how much is written: 0 nothing, 1 errors only, 2 (the default)
 * messages, warnings and errors, above 2 debug output as well.
 */
public class Logger {
	private static final boolean debug = Boolean.getBoolean("com.solvalio.debug");
	private static final boolean trace = Boolean.getBoolean("com.solvalio.trace");
	private static final boolean verbose = Boolean.getBoolean("com.solvalio.verbose");
	private static final boolean devMode = Boolean.getBoolean("com.solvalio.dev");
	private static final boolean strict = Boolean.getBoolean("com.solvalio.strict");
	private static int level = 2;

	private Logger() {
	}

	public static void setLevel(int newLevel) {
		level = newLevel;
	}

	public static boolean isDebug() {
		return debug;
	}

	public static boolean isDebugEnabled() {
		return debug;
	}

	public static boolean isDebugMode() {
		return debug;
	}

	public static boolean isTraceEnabled() {
		return trace;
	}

	public static boolean isVerbose() {
		return verbose;
	}

	public static boolean isDevMode() {
		return devMode;
	}

	public static boolean isStrict() {
		return strict;
	}

	public static void log(String message) {
		if (level >= 2)
			System.out.println(message);
	}

	public static void log(Throwable t) {
		if (t != null && level >= 1) {
			t.printStackTrace();
		}
	}

	public static void logMessage(String message) {
		log(message);
	}

	public static void info(String message) {
		log(message);
	}

	public static void debug(String message) {
		if (debug || level > 2) {
			log(message);
		}
	}

	public static void logDebug(String message) {
		debug(message);
	}

	public static void warn(String message) {
		if (level >= 2)
			System.err.println("Warning: " + message);
	}

	public static void warn(Throwable t) {
		log(t);
	}

	public static void warning(String message) {
		warn(message);
	}

	public static void warning(Throwable t) {
		log(t);
	}

	public static void error(String message) {
		if (level >= 1)
			System.err.println("Error: " + message);
	}

	public static void error(Throwable t) {
		log(t);
	}

	public static void logError(String message) {
		error(message);
	}

	public static void logError(Throwable t) {
		log(t);
	}

	/** Logs an error with what it happened to, e.g. the name of the file or a message prefix. */
	public static void logError(Throwable t, String context) {
		if (context != null && level >= 1) {
			System.err.println(context);
		}
		log(t);
	}

	/** Logs how long a task took, given its start time from System.currentTimeMillis(). */
	public static void logElapsed(long start, String task) {
		log(task + ": " + (System.currentTimeMillis() - start) + " ms");
	}

	public static void logException(Throwable t) {
		log(t);
	}
}
