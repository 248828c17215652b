package com.solvalio.pdf.crypto;

import com.solvalio.pdf.codec.HashBuilder;
import com.solvalio.pdf.security.StreamCipher;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode with PKCS#5 padding; encrypted data starts with its 16-byte initialization
 * vector. AESV2 keys are the MD5 of the file key, the low 3 bytes of the object number, the low
 * 2 of the generation and "sAlT"; AESV3 uses the 32-byte file key for every object.
 */
public class AESCipher implements StreamCipher {

	private static final byte[] SALT = new byte[] { 0x73, 0x41, 0x6C, 0x54 };

	private int keySize;
	private byte[] key;
	private boolean aes256;

	public AESCipher(int keySize, byte[] key, boolean aes256) {
		this.keySize = keySize;
		this.key = key;
		this.aes256 = aes256;
	}

	private byte[] objectKey(int objnum, int gen) {
		if (aes256) {
			return key;
		}
		HashBuilder md5 = new HashBuilder();
		md5.update(key, 0, keySize / 8);
		md5.updateLowBytes(objnum, 3);
		md5.updateLowBytes(gen, 2);
		md5.update(SALT);
		return md5.digest();
	}

	private Cipher createCipher(int mode, int objnum, int gen, byte[] iv) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(objectKey(objnum, gen), "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	@Override
	public byte[] encrypt(int objnum, int gen, byte[] data) {
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			byte[] enc = createCipher(Cipher.ENCRYPT_MODE, objnum, gen, iv).doFinal(data);
			byte[] out = new byte[16 + enc.length];
			System.arraycopy(iv, 0, out, 0, 16);
			System.arraycopy(enc, 0, out, 16, enc.length);
			return out;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public byte[] decrypt(int objnum, int gen, byte[] in) throws IOException {
		if (in.length < 16) {
			throw new IOException("AES data shorter than its initialization vector");
		}
		try {
			byte[] iv = new byte[16];
			System.arraycopy(in, 0, iv, 0, 16);
			return createCipher(Cipher.DECRYPT_MODE, objnum, gen, iv).doFinal(in, 16, in.length - 16);
		} catch (GeneralSecurityException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	@Override
	public void writeEncrypted(int objnum, int gen, byte[] buf, OutputStream out) throws IOException {
		out.write(encrypt(objnum, gen, buf));
	}

	@Override
	public int getEncryptedLength(byte[] in) {
		// The IV, then the data padded up to the next whole block (a full block when it fits exactly).
		return 16 + (in.length / 16 + 1) * 16;
	}

	@Override
	public InputStream getDecryptingStream(final int objnum, final int gen, final InputStream objIn) {
		// The IV is read from the stream on first use.
		return new FilterInputStream(objIn) {
			private boolean started;

			private void start() throws IOException {
				if (!started) {
					started = true;
					byte[] iv = objIn.readNBytes(16);
					if (iv.length < 16) {
						throw new IOException("AES data shorter than its initialization vector");
					}
					try {
						in = new CipherInputStream(objIn, createCipher(Cipher.DECRYPT_MODE, objnum, gen, iv));
					} catch (GeneralSecurityException e) {
						throw new IOException(e.getMessage(), e);
					}
				}
			}

			@Override
			public int read() throws IOException {
				start();
				return super.read();
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				start();
				return super.read(b, off, len);
			}

			@Override
			public long skip(long n) throws IOException {
				start();
				return super.skip(n);
			}

			@Override
			public int available() throws IOException {
				start();
				return super.available();
			}
		};
	}

	@Override
	public String getName() {
		return aes256 ? "AESV3" : "AESV2";
	}
}
