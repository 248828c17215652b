package com.solvalio.pdf.security;

import com.solvalio.pdf.codec.HashBuilder;
import com.solvalio.pdf.crypto.RC4Engine;
import com.solvalio.pdf.crypto.RC4InputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * RC4 with a per-object key: the first keySize/8 bytes of the file key, then the low 3 bytes of
 * the object number and the low 2 of the generation, hashed by HashBuilder.
 */
public class RC4Cipher implements StreamCipher {

	private int keySize;
	private byte [] key;
	
	/**
	 * Create a new instance of the RC4 class
	 */
	public RC4Cipher(int keySize, byte [] key) {
		this.keySize = keySize;
		this.key = key;
	}
	
	
	/* (non-Javadoc)
	 * @see com.solvalio.pdf.security.StreamCipher#getEncryptedLength(byte[])
	 */
	@Override
	public int getEncryptedLength(byte [] buff) {
		// RC4 adds no padding, so output length always equals input length.
		return buff.length;
	}
	
	/* (non-Javadoc)
	 * @see com.solvalio.pdf.security.StreamCipher#writeEncrypted(int, int, byte[], java.io.OutputStream)
	 */
	@Override
	public void writeEncrypted(int ref, int gen, byte[] buff, OutputStream output) throws IOException {
		output.write(encrypt(ref, gen, buff)) ;
	}
	
	/* (non-Javadoc)
	 * @see com.solvalio.pdf.security.StreamCipher#encrypt(int, int, byte[])
	 */
	@Override
	public byte[] encrypt(int ref, int gen, byte[] buff) {
		//build a key based on the cryptkey, the refID, and the genID
		int keyLength = keySize / 8;

		//num bytes used to encrypt. (keysize + obj ref + gen) upto 16 bytes
		int keyBytes = Math.min(16, keyLength + 5);
		// A 40-bit key gives keyLength 5 and keyBytes min(16, 10) = 10; a 128-bit key gives
		// min(16, 21) = 16.
		byte[] hashBytes;

		//generate a hash key based on the string key, the ref, and gen id's
		HashBuilder pwMod = new HashBuilder();
		pwMod.update(key,  0, keyLength);
		pwMod.updateLowBytes(ref, 3);
		pwMod.updateLowBytes(gen, 2);
		
		//get the hash bytes.
		hashBytes = pwMod.digest();

		RC4Engine dcypt = new RC4Engine(hashBytes, 0, keyBytes);
		byte[] obuff = new byte[buff.length];

		//decrypt the data.
		dcypt.process(buff, obuff) ;
		
		return obuff;
	}
	
	/* (non-Javadoc)
	 * @see com.solvalio.pdf.security.StreamCipher#decrypt(int, int, byte[])
	 */
	@Override
	public byte[] decrypt(int ref, int gen, byte[] buff) throws IOException {
		// RC4 XORs a keystream, so decryption is the same operation as encryption.
		return encrypt(ref, gen, buff) ;
	}
	
	/* (non-Javadoc)
	 * @see com.solvalio.pdf.security.StreamCipher#getName()
	 */
	@Override
	public String getName() {
		return "RC4";
	}
	
	/* (non-Javadoc)
	 * @see com.solvalio.pdf.security.StreamCipher#getDecryptingStream(int, int, java.io.InputStream)
	 */
	@Override
	public InputStream getDecryptingStream(int ref, int gen, InputStream input) {
		//build a key based on the cryptkey, the refID, and the genID
		int keyLength = keySize / 8;

		//num bytes used to encrypt. (keysize + obj ref + gen) upto 16 bytes
		int keyBytes = Math.min(16, keyLength + 5);
		// Same key derivation as encrypt; the two must stay in step or streamed and buffered
		// data will not match.
		byte[] hashBytes;

		//generate a hash key based on the string key, the ref, and gen id's
		HashBuilder pwMod = new HashBuilder();
		pwMod.update(key,  0, keyLength);
		pwMod.updateLowBytes(ref, 3);
		pwMod.updateLowBytes(gen, 2);
		
		//get the hash bytes.
		hashBytes = pwMod.digest();
		
		return new RC4InputStream(input, hashBytes, keyBytes);
	}
}
