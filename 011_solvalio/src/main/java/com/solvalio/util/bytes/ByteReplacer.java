package com.solvalio.util.bytes;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Collects replacements of byte ranges of one buffer, all given as offsets into the original
 * bytes, and builds the rewritten buffer once.
 */
public class ByteReplacer {
	private static class Replacement {
		final int start;
		final int end;
		final byte[] bytes;

		Replacement(int start, int end, byte[] bytes) {
			this.start = start;
			this.end = end;
			this.bytes = bytes;
		}
	}

	private List<Replacement> replacements = new ArrayList<Replacement>();

	/**
	 * Replaces the bytes from start (included) to end (excluded) with the given bytes.
	 */
	public void replace(int start, int end, byte[] bytes) {
		replacements.add(new Replacement(start, end, bytes));
	}

	public boolean hasReplacements() {
		return !replacements.isEmpty();
	}

	/**
	 * The source bytes with every recorded range replaced, in the order of the ranges in the
	 * source.
	 */
	public byte[] apply(byte[] src) {
		List<Replacement> sorted = new ArrayList<Replacement>(replacements);
		sorted.sort(Comparator.comparingInt(r -> r.start));

		ByteArrayOutputStream out = new ByteArrayOutputStream(src.length);
		int pos = 0;
		for (Replacement r : sorted) {
			// A range starting inside one already replaced keeps only its part after it.
			int start = Math.max(r.start, pos);
			out.write(src, pos, start - pos);
			out.write(r.bytes, 0, r.bytes.length);
			pos = Math.max(r.end, start);
		}
		out.write(src, pos, src.length - pos);
		return out.toByteArray();
	}
}
