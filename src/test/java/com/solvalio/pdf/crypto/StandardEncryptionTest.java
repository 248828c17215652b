/*
 * Builds the O, U and UE entries of a standard security handler with the JDK's MD5, SHA-2, RC4 and
 * AES. StandardEncryption is then opened from each dictionary with a password, and its string or
 * stream cipher is checked against data encrypted here. The RC4 helpers derive revision 3 keys,
 * and hash6 and aes derive revision 6 entries. The first and last tests also check that a wrong
 * password raises PDFPasswordException.
 */
package com.solvalio.pdf.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solvalio.pdf.PDFPasswordException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfString;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/**
 * The standard security handler against encryption dictionaries and object strings built here
 * with the public specification's algorithms and the JDK's own RC4 and AES.
 */
class StandardEncryptionTest {

	/**
	 * Fills a password out to 32 bytes in padded. md5(PAD, ID) is also the input whose encryption
	 * gives the first 16 bytes of U.
	 */
	private static final byte[] PAD = {
			0x28, (byte) 0xBF, 0x4E, 0x5E, 0x4E, 0x75, (byte) 0x8A, 0x41, 0x64, 0x00, 0x4E, 0x56, (byte) 0xFF,
			(byte) 0xFA, 0x01, 0x08, 0x2E, 0x2E, 0x00, (byte) 0xB6, (byte) 0xD0, 0x68, 0x3E, (byte) 0x80, 0x2F, 0x0C,
			(byte) 0xA9, (byte) 0xFE, 0x64, 0x53, 0x69, 0x7A };
	/**
	 * Hashed into the keys and also passed to the StandardEncryption constructor, so both sides
	 * must use the same bytes.
	 */
	private static final byte[] ID = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] PLAIN = "Secret (text) in object 12".getBytes(StandardCharsets.US_ASCII);
	/**
	 * Permission flags as a signed 32-bit value; the dictionary stores this number, and the key
	 * hash takes its four bytes low byte first.
	 */
	private static final int P = -3904;

	/**
	 * MD5 over the parts concatenated in order, giving 16 bytes.
	 */
	private static byte[] md5(byte[]... parts) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		for (byte[] part : parts) {
			md.update(part);
		}
		return md.digest();
	}

	/**
	 * A single RC4 pass; RC4 encryption and decryption are the same operation, so this serves
	 * both.
	 */
	private static byte[] rc4(byte[] key, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance("ARCFOUR");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
		return c.doFinal(data);
	}

	/** RC4 with the key, then 19 more times with each key byte XORed with 1 to 19. */
	private static byte[] rc4x20(byte[] key, byte[] data) throws Exception {
		for (int i = 0; i <= 19; i++) {
			byte[] k = new byte[key.length];
			for (int j = 0; j < k.length; j++) {
				k[j] = (byte) (key[j] ^ i);
			}
			// Each pass works on the previous pass's output, so the 20 passes chain.
			data = rc4(k, data);
		}
		return data;
	}

	/**
	 * Takes the password's Latin-1 bytes and appends PAD from its start up to 32 bytes; for "user"
	 * that is 4 password bytes and 28 of PAD.
	 */
	private static byte[] padded(String pass) {
		byte[] p = pass.getBytes(StandardCharsets.ISO_8859_1);
		byte[] out = new byte[32];
		System.arraycopy(p, 0, out, 0, p.length);
		System.arraycopy(PAD, 0, out, p.length, 32 - p.length);
		return out;
	}

	/**
	 * Each of the 50 rounds hashes the whole 16-byte result of the round before.
	 */
	private static byte[] md5x50(byte[] hash) throws Exception {
		for (int i = 0; i < 50; i++) {
			hash = md5(hash);
		}
		return hash;
	}

	/**
	 * The password supplier always offers the single password given, and the ID is the same one
	 * the keys were hashed with.
	 */
	private static StandardEncryption open(PdfDictionary dict, String password) throws Exception {
		return new StandardEncryption(dict, () -> new String[] { password }, ID);
	}

	@Test
	void rc4With128BitKeyTakesUserPasswordAndDecryptsWithObjectKey() throws Exception {
		// P's four bytes, low byte first, as they enter the file key hash.
		byte[] le = { (byte) P, (byte) (P >> 8), (byte) (P >> 16), (byte) (P >> 24) };
		// O: the padded owner password is hashed, then rehashed 50 times, and the result keys 20
		// RC4 passes over the padded user password.
		byte[] o = rc4x20(md5x50(md5(padded("owner"))), padded("user"));
		// File key: MD5 over the padded user password, O, the P bytes and ID, then rehashed 50
		// times, giving 16 bytes.
		byte[] fileKey = md5x50(md5(padded("user"), o, le, ID));
		// U holds 32 bytes, but only the first 16 are computed; the rest stay zero.
		byte[] u = new byte[32];
		System.arraycopy(rc4x20(fileKey, md5(PAD, ID)), 0, u, 0, 16);

		PdfDictionary dict = new PdfDictionary();
		dict.put("Filter", new PdfName("Standard"));
		// Version 2, revision 3 and a 128-bit Length select the RC4 scheme the keys above follow.
		dict.put("V", new PdfInteger(2));
		dict.put("R", new PdfInteger(3));
		dict.put("Length", new PdfInteger(128));
		dict.put("P", new PdfInteger(P));
		dict.put("O", new PdfString(o, 1));
		dict.put("U", new PdfString(u, 1));

		// object 12, generation 3: file key, then the low 3 bytes of 12 and low 2 of 3
		byte[] objectKey = md5(fileKey, new byte[] { 12, 0, 0, 3, 0 });
		byte[] encrypted = rc4(objectKey, PLAIN);

		// decrypt must get the same 12 and 3 the object key was built from, since another pair
		// gives another key.
		assertArrayEquals(PLAIN, open(dict, "user").getStringCipher().decrypt(12, 3, encrypted));
		// The owner password must open the same dictionary and reach the same key.
		assertArrayEquals(PLAIN, open(dict, "owner").getStringCipher().decrypt(12, 3, encrypted));
		// The wrong password already fails while opening, before any decryption.
		assertThrows(PDFPasswordException.class, () -> open(dict, "wrong"));
	}

	@Test
	void rc4With128BitKeyMadeWithAPasswordOver32BytesOpensWithThatPassword() throws Exception {
		// 37 bytes in Latin-1, longer than the 32-byte padded block.
		String longUser = "a user password of more than 32 bytes";
		// The handler builds its own encryption dictionary here; the round trip needs only the
		// same user password on both sides.
		StandardEncryption made = new StandardEncryption("owner", longUser, null, ID, 0);
		byte[] encrypted = made.getStringCipher().encrypt(12, 3, PLAIN);

		// Opening the generated dictionary with the same long password must give back the key that
		// encrypted the string.
		assertArrayEquals(PLAIN, open(made.getEncryptDictionary(), longUser).getStringCipher().decrypt(12, 3, encrypted));
	}

	/** The revision 6 password hash (SHA-256/384/512 rounds over AES-128-CBC). */
	private static byte[] hash6(byte[] pass, byte[] salt, byte[] u) throws Exception {
		// The start key is SHA-256 of the password, the salt and, when given, the 48-byte U; the
		// calls here pass null.
		MessageDigest sha = MessageDigest.getInstance("SHA-256");
		sha.update(pass);
		sha.update(salt);
		if (u != null) {
			sha.update(u);
		}
		byte[] k = sha.digest();
		byte[] e = null;
		// Runs at least 64 rounds. After that, it stops once the last byte of the latest AES
		// output is at most round - 32, so e is always set before it is read.
		for (int round = 0; round < 64 || (e[e.length - 1] & 0xff) > round - 32; round++) {
			// Each unit is the password, the current key, and U when given; k is 48 or 64 bytes
			// after a SHA-384 or SHA-512 round.
			byte[] unit = new byte[pass.length + k.length + (u == null ? 0 : 48)];
			System.arraycopy(pass, 0, unit, 0, pass.length);
			System.arraycopy(k, 0, unit, pass.length, k.length);
			if (u != null) {
				System.arraycopy(u, 0, unit, pass.length + k.length, 48);
			}
			// The unit is repeated 64 times, which makes the length a multiple of 16, as AES
			// without padding needs.
			byte[] k1 = new byte[unit.length * 64];
			for (int i = 0; i < 64; i++) {
				System.arraycopy(unit, 0, k1, i * unit.length, unit.length);
			}
			Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
			// The AES-128 key is the first 16 bytes of k, and the IV is the next 16.
			aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, 0, 16, "AES"), new IvParameterSpec(k, 16, 16));
			e = aes.doFinal(k1);
			// The first 16 output bytes, read as an unsigned big-endian number mod 3, choose the
			// next hash: 0 SHA-256, 1 SHA-384, 2 SHA-512.
			int sum = new BigInteger(1, Arrays.copyOf(e, 16)).mod(BigInteger.valueOf(3)).intValue();
			k = MessageDigest.getInstance(new String[] { "SHA-256", "SHA-384", "SHA-512" }[sum]).digest(e);
		}
		// Only 32 bytes are kept, whichever hash ran last.
		return Arrays.copyOf(k, 32);
	}

	private static byte[] aes(int mode, String transform, byte[] key, byte[] iv, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance(transform);
		c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return c.doFinal(data);
	}

	@Test
	void aes256TakesUserPasswordAndDecryptsWithFileKey() throws Exception {
		// A fixed 32-byte key (1, 8, 15 and so on) that the AESV3 filter uses for every object.
		byte[] fileKey = new byte[32];
		for (int i = 0; i < 32; i++) {
			fileKey[i] = (byte) (i * 7 + 1);
		}
		// é takes two bytes in UTF-8, so the password is 5 bytes.
		byte[] pass = "usér".getBytes(StandardCharsets.UTF_8);
		byte[] validationSalt = "vsalt-01".getBytes(StandardCharsets.US_ASCII);
		byte[] keySalt = "ksalt-02".getBytes(StandardCharsets.US_ASCII);
		// U: the 32-byte validation hash, then the validation salt at offset 32 and the key salt
		// at offset 40.
		byte[] u = new byte[48];
		System.arraycopy(hash6(pass, validationSalt, null), 0, u, 0, 32);
		System.arraycopy(validationSalt, 0, u, 32, 8);
		System.arraycopy(keySalt, 0, u, 40, 8);
		// UE: the file key encrypted under the key-salt hash with a zero IV and no padding; its 32
		// bytes fit two AES blocks exactly.
		byte[] ue = aes(Cipher.ENCRYPT_MODE, "AES/CBC/NoPadding", hash6(pass, keySalt, null), new byte[16], fileKey);

		PdfDictionary filter = new PdfDictionary();
		// Strings and streams both name StdCF, whose AESV3 method and 32-byte length select
		// AES-256.
		filter.put("CFM", new PdfName("AESV3"));
		filter.put("Length", new PdfInteger(32));
		PdfDictionary cf = new PdfDictionary();
		cf.put("StdCF", filter);
		PdfDictionary dict = new PdfDictionary();
		dict.put("Filter", new PdfName("Standard"));
		dict.put("V", new PdfInteger(5));
		dict.put("R", new PdfInteger(6));
		dict.put("Length", new PdfInteger(256));
		dict.put("P", new PdfInteger(P));
		// O and OE are zero-filled, since only the user password is tried here.
		dict.put("O", new PdfString(new byte[48], 1));
		dict.put("OE", new PdfString(new byte[32], 1));
		dict.put("U", new PdfString(u, 1));
		dict.put("UE", new PdfString(ue, 1));
		dict.put("CF", cf);
		dict.put("StmF", new PdfName("StdCF"));
		dict.put("StrF", new PdfName("StdCF"));

		// An encrypted string is its 16-byte IV followed by the CBC body; with PKCS#5 padding the
		// 26 plain bytes become 32, so 48 bytes in all.
		byte[] iv = "initial-vector16".getBytes(StandardCharsets.US_ASCII);
		byte[] body = aes(Cipher.ENCRYPT_MODE, "AES/CBC/PKCS5Padding", fileKey, iv, PLAIN);
		byte[] encrypted = new byte[16 + body.length];
		System.arraycopy(iv, 0, encrypted, 0, 16);
		System.arraycopy(body, 0, encrypted, 16, body.length);

		// The string cipher and the stream cipher must both accept the same IV-prefixed bytes.
		assertArrayEquals(PLAIN, open(dict, "usér").getStringCipher().decrypt(12, 3, encrypted));
		assertArrayEquals(PLAIN, open(dict, "usér").getStreamCipher()
				.getDecryptingStream(12, 3, new ByteArrayInputStream(encrypted)).readAllBytes());
		// "user" is a different byte sequence from "usér", so it must be refused.
		assertThrows(PDFPasswordException.class, () -> open(dict, "user"));
	}
}
