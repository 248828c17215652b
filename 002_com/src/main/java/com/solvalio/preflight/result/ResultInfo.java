package com.solvalio.preflight.result;

/**
 * What produced a preflight result and how long the run took.
 */
public class ResultInfo {
	private String producer;
	private long duration;

	public ResultInfo(String producer) {
		this.producer = producer;
	}

	/**
	 * @param duration the run time in milliseconds.
	 */
	public void setDuration(long duration) {
		this.duration = duration;
	}
}
