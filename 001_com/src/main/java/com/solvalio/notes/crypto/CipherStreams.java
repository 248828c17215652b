package com.solvalio.notes.crypto;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts whole files with a password: AES in CBC mode under a key derived from
 * the password (PBKDF2). The encrypted stream starts with the random salt and IV it was written
 * with, so openDecrypting reads back exactly what openEncrypting wrote with the same password.
 */
public class CipherStreams {

	private static final int SALT_LENGTH = 16;
	private static final int IV_LENGTH = 16;
	private static final int ITERATIONS = 10000;

	private CipherStreams() {
	}

	/**
	 * Returns a stream that encrypts what is written to it into out; closing it writes the last block.
	 */
	public static OutputStream openEncrypting(OutputStream out, char[] password) throws IOException, CipherException {
		SecureRandom random = new SecureRandom();
		byte[] salt = new byte[SALT_LENGTH];
		byte[] iv = new byte[IV_LENGTH];
		random.nextBytes(salt);
		random.nextBytes(iv);
		out.write(salt);
		out.write(iv);
		return new CipherOutputStream(out, createCipher(Cipher.ENCRYPT_MODE, password, salt, iv));
	}

	public static OutputStream wrapOutput(OutputStream out, char[] password) throws IOException, CipherException {
		return openEncrypting(out, password);
	}

	/**
	 * Returns a stream that reads in decrypted. A wrong password or a file that was never
	 * encrypted fails with an IOException while reading.
	 */
	public static InputStream openDecrypting(InputStream in, char[] password) throws IOException, CipherException {
		byte[] salt = new byte[SALT_LENGTH];
		byte[] iv = new byte[IV_LENGTH];
		DataInputStream din = new DataInputStream(in);
		din.readFully(salt);
		din.readFully(iv);
		return new CipherInputStream(in, createCipher(Cipher.DECRYPT_MODE, password, salt, iv));
	}

	public static InputStream wrapInput(InputStream in, char[] password) throws IOException, CipherException {
		return openDecrypting(in, password);
	}

	private static Cipher createCipher(int mode, char[] password, byte[] salt, byte[] iv) throws CipherException {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
			byte[] key = factory.generateSecret(new PBEKeySpec(password, salt, ITERATIONS, 128)).getEncoded();
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			return cipher;
		} catch (GeneralSecurityException e) {
			throw new CipherException(e);
		}
	}
}
