package com.solvalio.jpeg2000;

import com.solvalio.jp2.MessageListener;

import java.util.logging.Logger;

/**
 * Forwards decoder messages to an optional Java Logger; does nothing when no
 * logger is set.
 */
public class DebugLogger implements MessageListener {
  private Logger logger;

  public static final int LEVEL_SEVERE = 1;
  public static final int LEVEL_WARNING = 2;
  public static final int LEVEL_INFO = 4;

  public DebugLogger(Logger logger) {
    this.logger = logger;
  }

  /**
   * Each method drops the message when no logger was given, so callers need no null check.
   */
  public void info(String msg) {
    if (logger != null) {
      logger.info(msg);
    }
  }

  public void warning(String msg) {
    if (logger != null) {
      logger.warning(msg);
    }
  }

  public void severe(String msg) {
    if (logger != null) {
      logger.severe(msg);
    }
  }
}
