package com.solvalio.pdfStudio.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The application log. {@link #start()} opens log0.txt in {@link #logDir} and copies everything
 * written to standard output and standard error into it. The logs of earlier runs are kept as
 * log1.txt, log2.txt ... up to {@link #MAX_LOGS} files, log0 being the newest. When the log folder
 * cannot be written, the log goes to the temporary folder instead and is the backup log.
 */
public class AppLog {
	/** Number of log files kept, the current one included. */
	public static final int MAX_LOGS = 5;

	/** The folder of the log files; set before {@link #start()}. */
	public static File logDir = new File(System.getProperty("user.home"));

	private static final String BACKUP_LOG_NAME = "backuplog.txt";
	private static final String SUPPORT_LOG_NAME = "supportlog.txt";

	private static File logFile;
	private static PrintStream logStream;
	private static PrintStream originalOut;
	private static PrintStream originalErr;

	private AppLog() {
	}

	private static File logFile(File dir, int index) {
		return new File(dir, "log" + index + ".txt");
	}

	/**
	 * Starts the log for this run: the earlier logs move up one place, the oldest is dropped, and
	 * standard output and error are copied into a new log0.txt.
	 */
	public static synchronized void start() {
		if (logStream != null) {
			return;
		}
		File dir = logDir;
		try {
			if (dir == null || !(dir.isDirectory() || dir.mkdirs()) || !dir.canWrite()) {
				throw new IOException("Cannot write to the log folder " + dir);
			}
			logFile(dir, MAX_LOGS - 1).delete();
			for (int i = MAX_LOGS - 2; i >= 0; i--) {
				File f = logFile(dir, i);
				if (f.exists()) {
					f.renameTo(logFile(dir, i + 1));
				}
			}
			logFile = logFile(dir, 0);
		} catch (IOException e) {
			logFile = new File(System.getProperty("java.io.tmpdir"), BACKUP_LOG_NAME);
		}
		try {
			logStream = new PrintStream(new FileOutputStream(logFile), true, "UTF-8");
		} catch (IOException e) {
			logStream = null;
			return;
		}
		originalOut = System.out;
		originalErr = System.err;
		System.setOut(new PrintStream(new TeeStream(originalOut, logStream), true));
		System.setErr(new PrintStream(new TeeStream(originalErr, logStream), true));
		log("Log started " + formatDate(Calendar.getInstance()));
	}

	/** Stops copying output into the log and closes it. */
	public static synchronized void cleanup() {
		if (logStream == null) {
			return;
		}
		System.setOut(originalOut);
		System.setErr(originalErr);
		logStream.close();
		logStream = null;
	}

	/** The text of log i, 0 being the current run; null when there is no such log. */
	public static String getLog(int index) {
		return read(logFile(logDir, index));
	}

	/** The number of log files present, 0 to MAX_LOGS. */
	public static int getLogCount() {
		int n = 0;
		while (n < MAX_LOGS && logFile(logDir, n).exists()) {
			n++;
		}
		return n;
	}

	/** The text of the log written to the temporary folder when the log folder could not be written, or null. */
	public static String getBackupLog() {
		return read(new File(System.getProperty("java.io.tmpdir"), BACKUP_LOG_NAME));
	}

	/** The name of the file the logs are collected into for a support request. */
	public static String getLogFileName() {
		return SUPPORT_LOG_NAME;
	}

	/** The path of the current log file. */
	public static String getLogFilePath() {
		return (logFile != null ? logFile : logFile(logDir, 0)).getAbsolutePath();
	}

	/** The title of the log window: the log file path. */
	public static String getLogTitle() {
		return getLogFilePath();
	}

	private static String read(File f) {
		if (f == null || !f.isFile()) {
			return null;
		}
		try {
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	public static String formatDate(Calendar cal) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime());
	}

	public static void log(String message) {
		System.out.println(message);
	}

	public static void info(String message) {
		log(message);
	}

	public static void logInfo(String message) {
		log(message);
	}

	public static void logWarning(String message) {
		log("Warning: " + message);
	}

	public static void recordProductCode(String productCode) {
		log("Product code: " + productCode);
	}

	/** Logs the time since start, in milliseconds: "Load stamps: 12 ms". */
	public static void logDuration(long start, String task) {
		log(task + ": " + (System.currentTimeMillis() - start) + " ms");
	}

	public static void logElapsed(long start, String task) {
		logDuration(start, task);
	}

	public static void timing(long start, String task) {
		logDuration(start, task);
	}

	public static void error(Throwable t) {
		logError(t, null);
	}

	public static void error(Throwable t, String context) {
		logError(t, context);
	}

	/** Logs the time, the context (a document name or the task) and the stack trace. */
	public static void logError(Throwable t, String context) {
		System.err.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " Error"
				+ (context != null ? " (" + context + ")" : "") + ":");
		if (t != null) {
			t.printStackTrace();
		}
	}

	/** Logs a document that could not be loaded, with the document's name as context. */
	public static void logLoadError(Throwable t, String documentName) {
		logError(t, documentName);
	}

	public static void logException(Throwable t, String context) {
		logError(t, context);
	}

	public static void report(Throwable t, String context) {
		logError(t, context);
	}

	/** Writes everything to two streams. */
	private static class TeeStream extends OutputStream {
		private final OutputStream first;
		private final OutputStream second;

		TeeStream(OutputStream first, OutputStream second) {
			this.first = first;
			this.second = second;
		}

		@Override
		public void write(int b) throws IOException {
			first.write(b);
			second.write(b);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			first.write(b, off, len);
			second.write(b, off, len);
		}

		@Override
		public void flush() throws IOException {
			first.flush();
			second.flush();
		}
	}
}
