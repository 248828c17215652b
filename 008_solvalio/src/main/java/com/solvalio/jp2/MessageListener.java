package com.solvalio.jp2;

/**
 * Receives the messages the JPEG 2000 codec reports while reading or writing
 * an image, one method per level.
 */
public interface MessageListener {

	void severe(String msg);

	void warning(String msg);

	void info(String msg);
}
