package com.solvalio.jp2;

/**
 * Hands the codec's messages on to a listener (which may be null) and keeps the first severe one,
 * the failure the reader and writer report.
 */
class FailureRelay implements MessageListener {
	private final MessageListener listener;
	private String failure;

	FailureRelay(MessageListener listener) {
		this.listener = listener;
	}

	@Override
	public void severe(String msg) {
		if (failure == null || failure.isEmpty()) {
			failure = msg.trim();
		}
		if (listener != null) {
			listener.severe(msg);
		}
	}

	@Override
	public void warning(String msg) {
		if (listener != null) {
			listener.warning(msg);
		}
	}

	@Override
	public void info(String msg) {
		if (listener != null) {
			listener.info(msg);
		}
	}

	/**
	 * @return the first severe message, or the given text when there was none
	 */
	String getFailure(String otherwise) {
		return failure != null && !failure.isEmpty() ? failure : otherwise;
	}
}
