package com.solvalio.jp2;

/**
 * Array helpers of the codec.
 */
final class ArrayUtil {

	private ArrayUtil() {
	}

	/**
	 * The array itself when it holds at least size bytes, else a larger copy of it.
	 */
	static byte[] resize(byte[] array, int size) {
		if (array != null && array.length >= size) {
			return array;
		}
		byte[] grown = new byte[size];
		if (array != null) {
			System.arraycopy(array, 0, grown, 0, array.length);
		}
		return grown;
	}
}
