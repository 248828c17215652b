package com.solvalio.pdfStudio.speech;

import java.util.Arrays;

/**
 * Changes the speed, pitch and loudness of spoken audio as it streams: 16-bit signed little-endian
 * PCM bytes are fed in, processed bytes are read out. Speed changes keep the pitch (overlapping
 * windows of 30 ms, each placed where it best matches the one before); pitch changes resample the
 * stretched sound.
 */
public class SpeechProcessor {
	private final int channels;
	private final int windowFrames;
	private final int hopFrames;
	private final int searchFrames;
	private final float[] window;

	private volatile float rate = 1.0f;
	private volatile float pitch = 1.0f;
	private volatile float volume = 1.0f;
	private volatile float gain = 1.0f;
	private boolean monotone = false;
	private int skipFrames = 0;

	// input not yet used, interleaved samples
	private short[] input = new short[0];
	private int inputFrames = 0;
	private double inputPos = 0;
	private int lastPos = -1;

	// overlap-add accumulator of windowFrames frames
	private final float[] overlap;

	// stretched sound waiting for the pitch resampler
	private float[] stretched = new float[0];
	private int stretchedFrames = 0;
	private double resamplePos = 0;

	// finished bytes waiting to be read
	private byte[] output = new byte[0];
	private int outputStart = 0;
	private int outputEnd = 0;

	public SpeechProcessor(int sampleRate, int channels) {
		this.channels = Math.max(1, channels);
		windowFrames = Math.max(32, (sampleRate * 30 / 1000) & ~1);
		hopFrames = windowFrames / 2;
		searchFrames = windowFrames / 4;
		window = new float[windowFrames];
		for (int i = 0; i < windowFrames; i++) {
			window[i] = (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * i / windowFrames));
		}
		overlap = new float[windowFrames * this.channels];
	}

	/**
	 * Speed: 1.5 plays in two thirds of the time.
	 */
	public void setRate(float rate) {
		this.rate = rate;
	}

	public float getRate() {
		return rate;
	}

	/**
	 * Pitch factor: 2 sounds an octave higher at the same speed.
	 */
	public void setPitch(float pitch) {
		this.pitch = pitch;
	}

	public void setVolume(float volume) {
		this.volume = volume;
	}

	public void setGain(float gain) {
		this.gain = gain;
	}

	/**
	 * Kept for the caller; this processor does not flatten the pitch contour.
	 */
	public void setMonotone(boolean monotone) {
		this.monotone = monotone;
	}

	public boolean isMonotone() {
		return monotone;
	}

	/**
	 * Frames of the input to skip before anything is played.
	 */
	public void setStartOffset(int frames) {
		skipFrames = Math.max(0, frames);
	}

	/**
	 * How much shorter the output lasts than the input: the speed.
	 */
	public float getDurationFactor() {
		return rate;
	}

	public synchronized void feed(byte[] data, int length) {
		int frameBytes = 2 * channels;
		int frames = length / frameBytes;
		int from = 0;
		if (skipFrames > 0) {
			int skip = Math.min(skipFrames, frames);
			skipFrames -= skip;
			from = skip;
		}
		ensureInput(inputFrames + frames - from);
		for (int f = from; f < frames; f++) {
			for (int c = 0; c < channels; c++) {
				int b = (f * channels + c) * 2;
				input[(inputFrames) * channels + c] = (short) ((data[b] & 0xff) | (data[b + 1] << 8));
			}
			inputFrames++;
		}
		process(false);
	}

	/**
	 * No more input: the rest is processed (padded with silence) and can be read.
	 */
	public synchronized void flush() {
		process(true);
	}

	/**
	 * Copies up to max processed bytes into buffer; 0 when none are ready.
	 */
	public synchronized int read(byte[] buffer, int max) {
		int frameBytes = 2 * channels;
		int n = Math.min(Math.min(max, buffer.length), outputEnd - outputStart);
		n -= n % frameBytes;
		System.arraycopy(output, outputStart, buffer, 0, n);
		outputStart += n;
		return n;
	}

	private void process(boolean flush) {
		float speed = rate / pitch;
		if (flush) {
			// silence after the end lets the last windows finish
			int pad = windowFrames + searchFrames;
			ensureInput(inputFrames + pad);
			Arrays.fill(input, inputFrames * channels, (inputFrames + pad) * channels, (short) 0);
			inputFrames += pad;
		}
		while ((int) inputPos + searchFrames + windowFrames <= inputFrames) {
			int pos = bestPosition((int) inputPos);
			for (int i = 0; i < windowFrames; i++) {
				for (int c = 0; c < channels; c++) {
					overlap[i * channels + c] += input[(pos + i) * channels + c] * window[i];
				}
			}
			appendStretched(overlap, hopFrames);
			System.arraycopy(overlap, hopFrames * channels, overlap, 0, (windowFrames - hopFrames) * channels);
			Arrays.fill(overlap, (windowFrames - hopFrames) * channels, overlap.length, 0f);
			lastPos = pos;
			inputPos += hopFrames * speed;
		}
		if (flush) {
			appendStretched(overlap, windowFrames - hopFrames);
			Arrays.fill(overlap, 0f);
		}
		dropUsedInput();
		resample(flush);
	}

	/**
	 * The window start near target whose sound best continues the window placed last.
	 */
	private int bestPosition(int target) {
		if (lastPos < 0) {
			return target;
		}
		int natural = lastPos + hopFrames;
		int best = target;
		double bestScore = -Double.MAX_VALUE;
		int from = Math.max(0, target - searchFrames);
		for (int k = from; k <= target + searchFrames; k += 2) {
			if (natural + hopFrames > inputFrames || k + hopFrames > inputFrames) {
				break;
			}
			double score = 0;
			for (int i = 0; i < hopFrames; i += 2) {
				score += (double) input[(k + i) * channels] * input[(natural + i) * channels];
			}
			if (score > bestScore) {
				bestScore = score;
				best = k;
			}
		}
		return best;
	}

	private void appendStretched(float[] samples, int frames) {
		int need = (stretchedFrames + frames) * channels;
		if (stretched.length < need) {
			stretched = Arrays.copyOf(stretched, need * 2);
		}
		System.arraycopy(samples, 0, stretched, stretchedFrames * channels, frames * channels);
		stretchedFrames += frames;
	}

	/**
	 * Plays the stretched sound pitch times faster (linear interpolation), applies the loudness
	 * and queues the result as bytes.
	 */
	private void resample(boolean flush) {
		float step = pitch;
		float level = volume * gain;
		int max = (int) Math.ceil((stretchedFrames - resamplePos) / step) + 1;
		ensureOutput(max * channels * 2);
		while (resamplePos + 1 < stretchedFrames || (flush && resamplePos < stretchedFrames)) {
			int i = (int) resamplePos;
			double frac = resamplePos - i;
			for (int c = 0; c < channels; c++) {
				float a = stretched[i * channels + c];
				float b = i + 1 < stretchedFrames ? stretched[(i + 1) * channels + c] : a;
				int v = Math.round((float) (a + (b - a) * frac) * level);
				v = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
				output[outputEnd++] = (byte) v;
				output[outputEnd++] = (byte) (v >> 8);
			}
			resamplePos += step;
		}
		int used = Math.min((int) resamplePos, stretchedFrames);
		System.arraycopy(stretched, used * channels, stretched, 0, (stretchedFrames - used) * channels);
		stretchedFrames -= used;
		resamplePos -= used;
	}

	private void dropUsedInput() {
		int keep = Math.max(0, Math.min((int) inputPos - searchFrames, lastPos));
		if (keep > 0) {
			System.arraycopy(input, keep * channels, input, 0, (inputFrames - keep) * channels);
			inputFrames -= keep;
			inputPos -= keep;
			lastPos -= keep;
		}
	}

	private void ensureInput(int frames) {
		if (input.length < frames * channels) {
			input = Arrays.copyOf(input, frames * channels * 2);
		}
	}

	private void ensureOutput(int bytes) {
		if (outputStart > 0) {
			System.arraycopy(output, outputStart, output, 0, outputEnd - outputStart);
			outputEnd -= outputStart;
			outputStart = 0;
		}
		if (output.length < outputEnd + bytes) {
			output = Arrays.copyOf(output, (outputEnd + bytes) * 2);
		}
	}
}
