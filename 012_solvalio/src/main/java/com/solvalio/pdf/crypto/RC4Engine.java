package com.solvalio.pdf.crypto;

/**
 * RC4 keystream. The key schedule runs once in the constructor; each call to process continues
 * the keystream where the previous call stopped. Input and output may be the same array.
 */
public class RC4Engine {

	private final byte[] state = new byte[256];
	private int x;
	private int y;

	public RC4Engine(byte[] key, int offset, int length) {
		for (int i = 0; i < 256; i++) {
			state[i] = (byte) i;
		}
		int j = 0;
		for (int i = 0; i < 256; i++) {
			j = (j + (state[i] & 0xff) + (key[offset + i % length] & 0xff)) & 0xff;
			byte t = state[i];
			state[i] = state[j];
			state[j] = t;
		}
	}

	/**
	 * XORs every byte of in with the keystream into out, which must be at least as long.
	 */
	public void process(byte[] in, byte[] out) {
		process(in, 0, in.length, out, 0);
	}

	public void process(byte[] in, int inOff, int len, byte[] out, int outOff) {
		for (int i = 0; i < len; i++) {
			x = (x + 1) & 0xff;
			y = (y + (state[x] & 0xff)) & 0xff;
			byte t = state[x];
			state[x] = state[y];
			state[y] = t;
			out[outOff + i] = (byte) (in[inOff + i] ^ state[((state[x] & 0xff) + (state[y] & 0xff)) & 0xff]);
		}
	}
}
