package com.solvalio.jp2;

import com.solvalio.jpeg2000.DebugLogger;

/**
 * Hands a codec message to the listener method of its level; the message is
 * dropped when no listener is set or the level is not one of
 * {@link DebugLogger#LEVEL_SEVERE}, {@link DebugLogger#LEVEL_WARNING},
 * {@link DebugLogger#LEVEL_INFO}.
 */
public final class LogUtil {

	private LogUtil() {
	}

	public static void log(MessageListener listener, int level, String msg) {
		if (listener == null) {
			return;
		}
		switch (level) {
		case DebugLogger.LEVEL_SEVERE:
			listener.severe(msg);
			break;
		case DebugLogger.LEVEL_WARNING:
			listener.warning(msg);
			break;
		case DebugLogger.LEVEL_INFO:
			listener.info(msg);
			break;
		default:
			break;
		}
	}
}
