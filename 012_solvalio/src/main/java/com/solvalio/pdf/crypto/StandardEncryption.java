package com.solvalio.pdf.crypto;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPasswordException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PDFSecurityException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.codec.HashBuilder;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.permissions.PasswordPermissions;
import com.solvalio.pdf.security.IdentityFilter;
import com.solvalio.pdf.security.PdfPermissions;
import com.solvalio.pdf.security.RC4Cipher;
import com.solvalio.pdf.security.StreamCipher;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StandardEncryption {

	private StreamCipher streamCipher;
	private StreamCipher stringCipher;
	private byte[] fileId;
	private PdfDictionary encryptDict;
	private static final String FILTER_KEY = "Filter";
	private static final PdfName STANDARD_FILTER = new PdfName("Standard");

	private static final String V_KEY = "V";
	private static final PdfInteger V_RC4_40 = new PdfInteger(1);
	private static final PdfInteger V_RC4_128 = new PdfInteger(2);
	private static final PdfInteger V_AESV2 = new PdfInteger(4);
	private static final PdfInteger V_AESV3 = new PdfInteger(5);
	private static final String R_KEY = "R";
	private static final PdfInteger R_2 = new PdfInteger(2);
	private static final PdfInteger R_3 = new PdfInteger(3);
	private static final PdfInteger R_4 = new PdfInteger(4);
	private static final PdfInteger R_5 = new PdfInteger(5);
	private static final PdfInteger R_6 = new PdfInteger(6);

	private static final String ENCRYPT_METADATA_KEY = "EncryptMetadata";
	private static final String O_KEY = "O";
	private static final String OE_KEY = "OE";
	private static final String U_KEY = "U";
	private static final String UE_KEY = "UE";
	private static final String P_KEY = "P";
	private static final String PERMS_KEY = "Perms";

	private static final String LENGTH_KEY = "Length";
	private static final PdfInteger KEY_BITS_40 = new PdfInteger(40);
	private static final PdfInteger KEY_BITS_128 = new PdfInteger(128);
	private static final PdfInteger KEY_BITS_256 = new PdfInteger(256);

	private static final String CF_KEY = "CF";
	private static final String CFM_KEY = "CFM";
	private static final String STMF_KEY = "StmF";
	private static final String STRF_KEY = "StrF";

	private boolean authenticated;

	private static final int VERSION_FLAG = 0xFFFFF0C0;

	// Padding appended to passwords shorter than 32 bytes
	private final byte[] passwordPadding = new byte[] {
			0x28, (byte) 0xBF, 0x4E, 0x5E, 0x4E, 0x75, (byte) 0x8A, 0x41, 0x64, 0x00, 0x4E, 0x56, (byte) 0xFF,
			(byte) 0xFA, 0x01, 0x08, 0x2E, 0x2E, 0x00, (byte) 0xB6, (byte) 0xD0, 0x68, 0x3E, (byte) 0x80, 0x2F, 0x0C,
			(byte) 0xA9, (byte) 0xFE, 0x64, 0x53, 0x69, 0x7A };

	/*
	 * Reads an existing encryption dictionary and authenticates
	 * against it with the given passwords.
	 */
	public StandardEncryption(PdfDictionary encryptDict, IPassword pass, byte[] fileId) throws PDFException {
		this.fileId = fileId;
		this.authenticated = false;
		this.encryptDict = encryptDict;

		PdfObject obj = encryptDict.get(LENGTH_KEY);
		if (obj != null && obj.doubleValue() >= 256 && !isAes256Supported()) {
			throw new PDFSecurityException(Localizer.bundle.getString("Error256Encryption"));
		} else {
			obj = encryptDict.get(FILTER_KEY);
			if (obj.nameEquals(STANDARD_FILTER.getName())) {
				authenticate(pass);
			} else {
				throw new PDFSecurityException("Unsupported encryption filter: " + obj.toString());
			}
		}
	}

	/*
	 * Creates a new encryption dictionary from the user's password,
	 * permission and security choices.
	 */
	public StandardEncryption(String ownerPass, String userPass, PasswordPermissions perms, byte[] fileID, int encCode) throws PDFSecurityException {
		this(ownerPass, userPass, perms, fileID, encCode, null, null);
	}
	
	/**
	 * This method will create a basic PDFEncryption scheme based on the parameters passed in,
	 * reusing the keys of a previous encryption of the same revision when one is given.
	 */
	public StandardEncryption(String ownerPass, String userPass, PasswordPermissions perms, byte[] fileID, int encCode, StandardEncryption prevEnc, String prevUserPass) throws PDFSecurityException {
		encryptDict = new NewEncryptDict();
		authenticated = true;

		this.fileId = fileID;
		if (perms == null) {
			perms = new PasswordPermissions();
		}
		int perm = perms.getPermFlag();
		perm &= 0XFFFFFFFC;
		perm |= VERSION_FLAG;
		encryptDict.put(P_KEY, new PdfInteger(perm));
		if (encCode == 0) {
			encryptDict.put(V_KEY, V_RC4_128);
			encryptDict.put(R_KEY, R_3);
			encryptDict.put(LENGTH_KEY, KEY_BITS_128);
		} else if (encCode == 2) {
			encryptDict.put(V_KEY, V_RC4_40);
			encryptDict.put(R_KEY, R_2);
			encryptDict.put(LENGTH_KEY, KEY_BITS_40);
		} else if (encCode == 3) {
			encryptDict.put(V_KEY, V_AESV3);
			encryptDict.put(R_KEY, R_6);
			encryptDict.put(LENGTH_KEY, KEY_BITS_256);
		} else if (encCode == 1) {
			encryptDict.put(V_KEY, V_AESV2);
			encryptDict.put(R_KEY, R_4);
			encryptDict.put(LENGTH_KEY, KEY_BITS_128);
		} else if (encCode == 4) {
			encryptDict.put(V_KEY, V_AESV3);
			encryptDict.put(R_KEY, R_5);
			encryptDict.put(LENGTH_KEY, KEY_BITS_256);
		} else {
			throw new PDFSecurityException("Unrecognized encryption type: " + encCode);
		}
		encryptDict.put(FILTER_KEY, STANDARD_FILTER);

		byte[] fileKey;
		if (encCode == 2) {
			fileKey = createRev2Keys(ownerPass, userPass, perm, fileID);
		} else if (encCode == 3) {
			fileKey = createRev6Keys(ownerPass, userPass, perm, fileID, prevEnc, prevUserPass);
		} else if (encCode == 4) {
			fileKey = createRev5Keys(ownerPass, userPass, perm, fileID, prevEnc, prevUserPass);
		} else if (encCode == 0 || encCode == 1) {
			fileKey = createRev4Keys(ownerPass, userPass, perm, fileID);
		} else {
			throw new PDFSecurityException("Unrecognized encryption type: " + encCode);
		}

		if (encCode == 1 || encCode == 3 || encCode == 4) {
			PdfName cfmName;
			int keyLength = 128;
			boolean useAES256 = false;

			if (encCode == 3 || encCode == 4) {
				cfmName = new PdfName("AESV3");
				useAES256 = true;
				keyLength = 256;
			} else {
				cfmName = new PdfName("AESV2");
			}

			streamCipher = new AESCipher(keyLength, fileKey, useAES256);
			stringCipher = new AESCipher(keyLength, fileKey, useAES256);
			PdfName stdCfName = new PdfName("StdCF");
			encryptDict.put(STMF_KEY, stdCfName);
			encryptDict.put(STRF_KEY, stdCfName);

			PdfDictionary filterDict = new PdfDictionary();
			filterDict.put("Length", new PdfInteger(keyLength));
			filterDict.put("AuthEvent", new PdfName("DocOpen"));
			filterDict.put(CFM_KEY, cfmName);

			PdfDictionary cfDict = new PdfDictionary();
			cfDict.put("StdCF", filterDict);
			encryptDict.put(CF_KEY, cfDict);
		} else {
			int keyLength = 128;
			if (encCode == 2) {
				keyLength = 40;
			}
			streamCipher = new RC4Cipher(keyLength, fileKey);
			stringCipher = streamCipher;
		}
	}
	
	/**
	 * Creates the revision 6 entries of the encryption dictionary and returns the file key.
	 */
	private byte[] createRev6Keys(String ownerPass, String userPass, int perms, byte[] docId, StandardEncryption previousEncryption, String previousPassword) throws PDFSecurityException {
		try {		
	        SecureRandom r = new SecureRandom ();		
			byte [] encryptionKey = new byte[32];
			r.nextBytes(encryptionKey);
						
	        // Compute U value
	        // The ValidationKey is the revision 6 hash of the user password
			byte[] userPassBytes = toPasswordBytes(userPass);
	        byte[] validationSalt = new byte[16];
	        r.nextBytes (validationSalt);
	        byte[] validValue = hashRev6(userPassBytes, validationSalt, 0, null);
	        
	        byte[] userValue = new byte[48];
	        if (previousEncryption != null && ColorUtil.toInt(previousEncryption.encryptDict.get(R_KEY)) == R_6.intValue()){
	            // The value from the previous encryption dictionary is used to populate U.
	            PdfObject u = previousEncryption.encryptDict.get(U_KEY);
	            if (u instanceof PdfString) {
					userValue = ((PdfString)u).getBytes();
	            }
	            encryptionKey = previousEncryption.authenticateRev6Owner(previousPassword);
	        } else {
		        System.arraycopy(validValue, 0, userValue, 0, 32);
		        System.arraycopy (validationSalt, 0, userValue, 32, 16);	
	        }
	        encryptDict.put (U_KEY, new PdfString (userValue, 1));
	
	        // Compute UE
	        // The key validation key is the revision 6 hash of the user password with the key salt
	        byte[] validationKey = hashRev6(userPassBytes, validationSalt, 8, null);
	
	        // Use the validation key to encrypt the file key
	        Cipher aes = Cipher.getInstance ("AES/CBC/NoPadding");
	        aes.init (Cipher.ENCRYPT_MODE, new SecretKeySpec (validationKey, "AES"), ZERO_IV);
	
	        byte[] fileKeyEnc = null;
	        // If the base encryption has revision 6 encryption, use that as the file key rather than creating a new one
	        if (previousEncryption != null && ColorUtil.toInt(previousEncryption.encryptDict.get(R_KEY)) == R_6.intValue()){
	        	PdfObject ueObj = previousEncryption.encryptDict.get("UE");
	        	if (ueObj instanceof PdfString){
	        		fileKeyEnc = ((PdfString)ueObj).getBytes();
	        	}
	        } else {
		        fileKeyEnc = aes.doFinal (encryptionKey);	        		        	
	        }
	        encryptDict.put (UE_KEY, new PdfString (fileKeyEnc, 1));
	       
	        // Compute O value
	        // The ValidationKey is the revision 6 hash of the owner password
	        byte[] ownerPassBytes = toPasswordBytes(ownerPass);
	        byte[] validSalt = new byte[16];
	        r.nextBytes (validSalt);
	        byte[] ownerValidValue = hashRev6(ownerPassBytes, validSalt, 0, userValue);
	        byte[] ownerValue = new byte[48];
	        System.arraycopy(ownerValidValue, 0, ownerValue, 0, 32);
	        System.arraycopy (validSalt, 0, ownerValue, 32, 16);
	        encryptDict.put (O_KEY, new PdfString (ownerValue, 1));

	        // Compute OE value
	        // The key validation key is the revision 6 hash of the owner password with the key salt
	        byte[] ownerValidationKey = hashRev6(ownerPassBytes, validSalt, 8, userValue);
	
	        // Use the validation key to encrypt the file key
	        aes.init (Cipher.ENCRYPT_MODE, new SecretKeySpec (ownerValidationKey, "AES"), ZERO_IV);
	        byte[] fileKeyEncOwner = aes.doFinal (encryptionKey);
	        encryptDict.put (OE_KEY, new PdfString (fileKeyEncOwner, 1));
	
	        //Compute Perms value
	        byte [] pp = new byte[16];		        
	        pp[0] = (byte)(perms & 0xff);		        
	        pp[1] = (byte)((perms >> 8) & 0xff);		        
	        pp[2] = (byte)((perms >> 16) & 0xff);		        
	        pp[3] = (byte)((perms >> 24) & 0xff);
	        pp[4] = (byte)0xff;
	        pp[5] = (byte)0xff;
	        pp[6] = (byte)0xff;
	        pp[7] = (byte)0xff;
	        pp[8] = 'T';
	        pp[9] = 'a';
	        pp[10] = 'd';
	        pp[11] = 'b';
	        pp[15] = 0;
	        pp[14] = 0;
	        pp[13] = 0;
	        pp[12] = 0;
	           		
	        Cipher c = Cipher.getInstance ("AES/ECB/NoPadding");
	        c.init (Cipher.ENCRYPT_MODE, new SecretKeySpec (encryptionKey, "AES"));
	        byte[] permsValue = c.doFinal (pp); 
	        encryptDict.put (PERMS_KEY, new PdfString (permsValue, 1));		        

	        return encryptionKey;	

		} catch (Throwable e) {
			Logger.log(e);
			throw new PDFSecurityException(e.getMessage(), e);
		}
	}
	
	/**
	 * Creates the revision 5 entries of the encryption dictionary and returns the file key.
	 */
	private byte[] createRev5Keys(String ownerPass, String userPass, int perms, byte[] docId, StandardEncryption previousEncryption, String previousPassword) throws PDFSecurityException {		      
        try {
	        SecureRandom r = new SecureRandom ();		
			byte [] encryptionKey = new byte[32];
			r.nextBytes(encryptionKey);			
						
	        // Compute U value
	        // The ValidationKey is the SHA-256 hash of the user password
	        byte[] validationSalt = new byte[16];
	        r.nextBytes (validationSalt);
	        byte[] userPassBytes = toPasswordBytes(userPass);
	        
	        MessageDigest sha = MessageDigest.getInstance ("SHA-256");
	        sha.update (userPassBytes);
	        sha.update (validationSalt, 0, 8);
	        byte[] validValue = sha.digest ();
	        
	        byte[] userValue = new byte[48];
	        if (previousEncryption != null && ColorUtil.toInt(previousEncryption.encryptDict.get(R_KEY)) == R_5.intValue()){
	            // The value from the previous encryption dictionary is used to populate U.
	            PdfObject u = previousEncryption.encryptDict.get(U_KEY);
	            if (u instanceof PdfString) {
					userValue = ((PdfString)u).getBytes();
	            }
	            encryptionKey = previousEncryption.authenticateRev5Owner(previousPassword);
	        } else {
		        System.arraycopy(validValue, 0, userValue, 0, 32);
		        System.arraycopy (validationSalt, 0, userValue, 32, 16);	
	        }
	        
	        encryptDict.put (U_KEY, new PdfString (userValue, 1));
	
	        // Compute UE
	        // Use the key salt half of the validation salt
	        MessageDigest shaKey = MessageDigest.getInstance ("SHA-256");
	        shaKey.update (userPassBytes);
	        shaKey.update (validationSalt, 8, 8);

	        // The key validation key is the SHA-256 hash of the user password
	        byte[] validationKey = shaKey.digest ();
	
	        // Use the validation key to encrypt the file key
	        Cipher aes = Cipher.getInstance ("AES/CBC/NoPadding");
	        aes.init (Cipher.ENCRYPT_MODE, new SecretKeySpec (validationKey, "AES"), ZERO_IV);
	
	        byte[] fileKeyEnc = null;
	        // If the base encryption has revision 5 encryption, use that as the file key rather than creating a new one
	        if (previousEncryption != null && ColorUtil.toInt(previousEncryption.encryptDict.get(R_KEY)) == R_5.intValue()){
	        	PdfObject ueObj = previousEncryption.encryptDict.get("UE");
	        	if (ueObj instanceof PdfString){
	        		fileKeyEnc = ((PdfString)ueObj).getBytes();
	        	}
	        } else {
		        fileKeyEnc = aes.doFinal (encryptionKey);	        		        	
	        }
	        encryptDict.put (UE_KEY, new PdfString (fileKeyEnc, 1));
	       
	        // Compute O value
	        byte[] ownerValidationSalt = new byte[16];
	        r.nextBytes (ownerValidationSalt);

	        byte[] ownerPassBytes = toPasswordBytes(ownerPass);
	        sha = MessageDigest.getInstance ("SHA-256");
	        sha.update (ownerPassBytes);
	        sha.update (ownerValidationSalt, 0, 8);
	        sha.update (userValue);
	        byte[] ownerValidValue = sha.digest ();
	        byte[] ownerValue = new byte[48];
	        System.arraycopy(ownerValidValue, 0, ownerValue, 0, 32);
	        System.arraycopy (ownerValidationSalt, 0, ownerValue, 32, 16);
	        encryptDict.put (O_KEY, new PdfString (ownerValue, 1));

	        // Compute OE value
	        shaKey = MessageDigest.getInstance ("SHA-256");
	        shaKey.update (ownerPassBytes);
	        shaKey.update (ownerValidationSalt, 8, 8);
	        shaKey.update (userValue);
	        // The key validation key is the SHA-256 hash of the owner password
	        byte[] ownerValidationKey = shaKey.digest ();
	
	        // Use the validation key to encrypt the file key
	        aes.init (Cipher.ENCRYPT_MODE, new SecretKeySpec (ownerValidationKey, "AES"), ZERO_IV);
	        byte[] fileKeyEncOwner = aes.doFinal (encryptionKey);
	        encryptDict.put (OE_KEY, new PdfString (fileKeyEncOwner, 1));
	
	        //Compute Perms value
	        byte [] pp = new byte[16];		        
	        pp[0] = (byte)(perms & 0xff);		        
	        pp[1] = (byte)((perms >> 8) & 0xff);		        
	        pp[2] = (byte)((perms >> 16) & 0xff);		        
	        pp[3] = (byte)(perms >> 24);
	        pp[4] = (byte)0xff;
	        pp[5] = (byte)0xff;
	        pp[6] = (byte)0xff;
	        pp[7] = (byte)0xff;
	        pp[8] = 'T';
	        pp[9] = 'a';
	        pp[10] = 'd';
	        pp[11] = 'b';
	        pp[15] = 0;
	        pp[14] = 0;
	        pp[13] = 0;
	        pp[12] = 0;
	        
	        Cipher c = Cipher.getInstance ("AES/ECB/NoPadding");
	        c.init (Cipher.ENCRYPT_MODE, new SecretKeySpec (encryptionKey, "AES"));
	        byte[] permsValue = c.doFinal (pp); 
	        encryptDict.put (PERMS_KEY, new PdfString (permsValue, 1));		        

	        return encryptionKey;	

        } catch (Throwable e) {
			Logger.log(e);
			throw new PDFSecurityException(e.getMessage(), e);
		}
	}
	
	/*
	 * Creates an encryption dictionary with rev 3 or 4 security,
	 * given user inputs.
	 */
	private byte[] createRev4Keys(String ownerPass, String userPass, int perms, byte[] docId) throws PDFSecurityException {
		byte[] newOwnerPass = passwordPadding;
		if (ownerPass != null) {
			newOwnerPass = encodePassword(ownerPass, passwordPadding);
		}
		byte[] newUserPass = passwordPadding;
		if (userPass != null) {
			newUserPass = encodePassword(userPass, passwordPadding);
		}
		HashBuilder md5 = new HashBuilder();
		md5.update(newOwnerPass);
		byte[] key = md5.digest();
		byte[] ownerKey = repeatHash(key, 16, 50);
		key = new byte[32];
		RC4Engine rc4 = new RC4Engine(ownerKey, 0, 16);
		rc4.process(newUserPass, key);
		byte[] data = rc4IterateKey(key, ownerKey, 16, 19);
		encryptDict.put(O_KEY, new PdfString(data, 0));
		HashBuilder md5Key = new HashBuilder();
		md5Key.update(newUserPass);
		md5Key.update(data);
		md5Key.updateByte((byte) (perms & 0xff));
		md5Key.updateByte((byte) ((perms >> 8) & 0xff));
		md5Key.updateByte((byte) ((perms >> 16) & 0xff));
		md5Key.updateByte((byte) (perms >> 24));
		if (docId != null) {
			md5Key.update(docId);
		}
		byte[] fileKey = md5Key.digest();
		fileKey = repeatHash(fileKey, 16, 50);
		HashBuilder md5User = new HashBuilder();
		md5User.update(passwordPadding);
		if (docId != null) {
			md5User.update(docId);
		}
		byte[] hashKey = new byte[16];
		rc4 = new RC4Engine(fileKey, 0, 16);
		rc4.process(md5User.digest(), hashKey);
		data = rc4IterateKey(hashKey, fileKey, 16, 19);
		
		// Only the first 16 bytes of U are checked; the rest are random
		byte[] last16 = new byte[32];
		(new SecureRandom()).nextBytes(last16);
		System.arraycopy(data, 0, last16, 0, 16);
		
		encryptDict.put(U_KEY, new PdfString(last16, 0));
		
		return fileKey;
	}

	/*
	 * Creates encyption intended for use with rev 2 style 40 bit
	 * security.
	 */
	private byte[] createRev2Keys(String ownerPass, String userPass, int perms, byte[] docId) throws PDFSecurityException {
		byte[] newOwnerPass = passwordPadding;
		if (ownerPass != null) {
			newOwnerPass = encodePassword(ownerPass, passwordPadding);
		}
		byte[] newUserPass = passwordPadding;
		if (userPass != null) {
			newUserPass = encodePassword(userPass, passwordPadding);
		}
		HashBuilder md5 = new HashBuilder();
		md5.update(newOwnerPass);

		byte[] key = md5.digest();
		RC4Engine rc4 = new RC4Engine(key, 0, 5);
		key = new byte[32];
		rc4.process(newUserPass, key);
		encryptDict.put(O_KEY, new PdfString(key, 0));
		HashBuilder md5Key = new HashBuilder();
		md5Key.update(newUserPass);
		md5Key.update(key);
		md5Key.updateByte((byte) (perms & 0xff));
		md5Key.updateByte((byte) ((perms >> 8) & 0xff));
		md5Key.updateByte((byte) ((perms >> 16) & 0xff));
		md5Key.updateByte((byte) (perms >> 24));
		if (docId != null) {
			md5Key.update(docId);
		}
		byte[] fileKey = md5Key.digest();
		RC4Engine userKey = new RC4Engine(fileKey, 0, 5);
		byte[] user = new byte[32];
		userKey.process(passwordPadding, user);
		encryptDict.put(U_KEY, new PdfString(user, 0));
		return fileKey;
	}

	/*
	 * Encodes a password and pads or truncates it to 32 bytes.
	 */
	private byte[] encodePassword(String pass, byte[] arr) {
		byte[] newPass;
		if (pass == null) {
			newPass = arr;
		} else {
			newPass = PdfString.toBytes(pass);
			newPass = truncateBytes(padTo32(newPass, arr), 32);
		}
		return newPass;
	}

	/*
	 * Pads a byte[] to 32 bytes, or returns the byte[]
	 * unchanged if 32 bytes or longer.
	 */
	private byte[] padTo32(byte[] byt, byte[] fix) {
		byte[] newPass;
		if (byt.length >= 32) {
			newPass = byt;
		} else {
			newPass = new byte[32];
			System.arraycopy(byt, 0, newPass, 0, byt.length);
			System.arraycopy(fix, 0, newPass, byt.length, 32 - byt.length);
		}
		return newPass;
	}

	/*
	 * Recovers the user password by means of the given owner password.
	 * Returns null for V 5 and above, or on any error.
	 */
	public String recoverPassword(String pass) {
		try {
			PdfObject verObj = encryptDict.get(V_KEY);
			int ver = ColorUtil.toInt(verObj);
			if (ver >= 5) {
				return null;
			}
			byte[] fileKey = computeKeyForPassword(pass, true);
			return extractString(fileKey);// get password from file key
		} catch (Exception e) {
			return null;
		}
	}

	/*
	 * Takes advantage of the scheme the PDF reference uses to pad
	 * password byte[]s from the right.
	 */
	private String extractString(byte[] data) {
		int match = 0;
		int len = 0;
		for (int i = 0; i < data.length; i++) {
			if (data[i] == passwordPadding[match]) {
				match++;
			} else {
				match = (data[i] == passwordPadding[0]) ? 1 : 0;
			}
			len = i - match;
		}
		return new String(data, 0, len + 1);
	}

	/*
	 * Returns true if the empty string is not a valid user password.
	 */
	public boolean hasUserPassword() throws PDFException {
		byte[] user = getFileKeyFor(null);
		if (user == null) {
			return true;
		}
		return false;
	}

	/*
	 * Returns true if the empty string is not a valid owner password.
	 */
	public boolean hasOwnerPassword() throws PDFException {
		byte[] owner = computeKeyForPassword(null, false);
		if (owner == null) {
			return true;
		}
		return false;
	}

	public PasswordPermissions getPermissions() throws PDFException {
		PasswordPermissions access = null;
		if (getRevision() >= 3) {
			access = new PasswordPermissions(getPermissionFlags(), authenticated);
		} else {
			access = new PdfPermissions(getPermissionFlags(), authenticated);
		}
		return access;
	}

	public int getPermissionFlags() throws PDFException {
		PdfObject obj = encryptDict.get(P_KEY);
		return ColorUtil.toInt(obj);
	}

	public int getRevision() throws PDFException {
		PdfObject num = encryptDict.get(R_KEY);
		return ColorUtil.toInt(num);
	}

	/*
	 * Authenticates the security handler against the pass password
	 */
	private void authenticate(IPassword pass) throws PDFException {
		byte[] key = getFileKeyFor(null);
		if (key == null) {
			if (pass == null) {
				throw new PDFPermissionException(Localizer.bundle.getString("DocumentProtected")); //$NON-NLS-1$
			}

			String[] passes = pass.getPasswords();
			if (passes != null) {
				for (int i = 0; i < passes.length && key == null; i++) {
					if (passes[i] != null && passes[i].length() > 0) {
						key = computeKeyForPassword(passes[i], false);
						authenticated = key != null;
						if (key == null) {
							key = getFileKeyFor(passes[i]);
						}
					}
				}
			}

			if (key == null){
				throw new PDFPasswordException(Localizer.bundle.getString("InvalidPassword")); //$NON-NLS-1$
			}
		}
		
		PdfObject lenObj = encryptDict.get(LENGTH_KEY);
		int length = ColorUtil.toInt(lenObj);
		if (length == 0) {
			length = 40;
		}
		PdfObject verObj = encryptDict.get(V_KEY);
		int ver = ColorUtil.toInt(verObj);
		if (ver == 1 || ver == 2) {
			initRc4Cipher(length, key);
		} else if (ver >= 4) {
			initCryptFilters(length, key);
		} else {
			throw new PDFSecurityException("Unknown encryption algorithm: " + ver);
		}
	}

	/*
	 * True if the user is authenticated.
	 */
	public final boolean isAuthenticated() {
		return authenticated;
	}

	/*
	 * Checks to see if Permissions can be set with this owner
	 * password.
	 */
	public void checkOwnerPassword(String ownerPass) throws PDFException {
		if (hasOwnerPassword()) {
			if (ownerPass == null) {
				throw new PDFPermissionException("Invalid permissions password.");
			}
			byte[] owner = computeKeyForPassword(ownerPass, false);
			if (owner == null) {
				throw new PDFPermissionException("Invalid permissions password.");
			}
		}
	}

	/*
	 * Checks the owner password and records whether it matched.
	 * Returns true without checking when there is no owner password.
	 */
	public boolean authenticateOwner(String ownerPass) throws PDFException {
		if (hasOwnerPassword()) {
			if (ownerPass == null) {
				throw new PDFPermissionException("Invalid permissions password.");
			}
			byte[] owner = computeKeyForPassword(ownerPass, false);
			authenticated = owner != null;
			return authenticated;
		}

		return true;
	}

	/*
	 * Computes the file key for an owner password, or null if it does
	 * not match. Below revision 5, with permissions set, the decrypted
	 * O value is returned instead.
	 */
	private byte[] computeKeyForPassword(String pass, boolean permissions) throws PDFException {
		PdfObject revObj = encryptDict.get(R_KEY);
		int rev = ColorUtil.toInt(revObj);
		byte[] key = null;
		if (rev < 5) {
			key = authenticateRev2To4(pass, rev, permissions);
		} else if (rev == 5) {			
			key = authenticateRev5Owner(pass);
		} else if(rev == 6) {
			key = authenticateRev6Owner(pass);
		} else{
			throw new PDFSecurityException("Unsupported encryption revision: R == " + rev);
		}
		return key;
	}

	private byte[] authenticateRev2To4(String pass, int rev, boolean user) throws PDFException {
		PdfObject lenObj = encryptDict.get(LENGTH_KEY);
		int length = ColorUtil.toInt(lenObj);
		length /= 8;
		if (length == 0) {
			length = 5;
		}
		byte[] newPass = encodePassword(pass, passwordPadding);
		HashBuilder md5 = new HashBuilder();
		md5.update(newPass, 0, 32);
		byte[] key = md5.digest();
		if (rev >= 3) {
			key = repeatHash(key, length, 50);
		}
		PdfString str = (PdfString) encryptDict.get(O_KEY);
		byte[] o = str.getBytes();
		if (rev == 2) {
			RC4Engine rc4 = new RC4Engine(key, 0, length);
			byte[] keyCheck = new byte[o.length];
			rc4.process(o, keyCheck);
			if (user) {
				return keyCheck;
			} else {
				return validateUserPassword(keyCheck);
			}
		} else {
			byte[] working = (byte[]) o.clone();
			for (int i = 19; i >= 0; i--) {
				byte[] baby = new byte[key.length];
				for (int n = 0; n < key.length; n++) {
					baby[n] = (byte) (key[n] & 0xff ^ i);
				}
				RC4Engine rc4 = new RC4Engine(baby, 0, length);
				rc4.process(working, working);
			}
			if (user) {
				return working;
			} else {
				return validateOwnerPassword(working);
			}
		}
	}

	/*
	 * Returns the length of the encryption key in bits.
	 */
	public int getKeyLength() throws PDFException {
		PdfObject lenObj = encryptDict.get(LENGTH_KEY);
		int length = ColorUtil.toInt(lenObj);
		if (length == 0) {
			length = 40;
		}
		return length;
	}

	// Does nothing.
	public void addBaseEncryption(StandardEncryption baseEnc, int length, int rev) {
	}

	private byte[] repeatHash(byte[] key, int length, int times) {
		for (int i = 0; i < times; i++) {
			HashBuilder md5 = new HashBuilder();
			md5.update(key, 0, length);
			key = md5.digest();
		}
		return key;
	}

	private byte[] rc4IterateKey(byte[] src, byte[] key, int keyLen, int iterations) throws PDFSecurityException {
		byte[] newData = new byte[src.length];
		System.arraycopy(src, 0, newData, 0, src.length);
		for (int i = 1; i <= iterations; i++) {
			byte[] newKey = new byte[key.length];
			for (int j = 0; j < key.length; j++) {
				newKey[j] = (byte) (key[j] & 0xFF ^ i);
			}
			RC4Engine rc4 = new RC4Engine(newKey, 0, keyLen);
			rc4.process(newData, newData);
		}
		return newData;
	}

	/*
	 * Computes a key for password, valid for only the user
	 * password.
	 */
	private byte[] getFileKeyFor(String pass) throws PDFException {

		PdfObject rev = encryptDict.get(R_KEY);
		int num = ColorUtil.toInt(rev);
		byte[] fileKey = null;
		if (num < 5) {
			byte[] newPass = encodePassword(pass, passwordPadding);
			if (num >= 3) {
				fileKey = validateOwnerPassword(newPass);
			} else {
				fileKey = validateUserPassword(newPass);
			}

		} else if (num == 5) {
			fileKey = authenticateRev5User(pass);

		}
		 else if (num == 6) {
			fileKey =  authenticateRev6User(pass);
		} 
		else{
			throw new PDFSecurityException("Unsupported encryption revision: R == " + num);
		}
		return fileKey;
	}

	private byte[] validateUserPassword(byte[] pass) throws PDFException {

		HashBuilder md5 = new HashBuilder();
		md5.update(padTo32(pass, passwordPadding), 0, 32);
		byte[] o = ((PdfString) encryptDict.get(O_KEY)).getBytes();
		md5.update(padTo32(o, passwordPadding));
		PdfObject num = encryptDict.get(P_KEY);
		int perms = ColorUtil.toInt(num);
		for (int i = 0; i < 4; i++) {
			md5.updateByte((byte) perms);
			perms >>>= 8;
		}
		if (fileId != null) {
			md5.update(fileId);
		}
		byte[] fileKey = md5.digest();
		PdfString str = (PdfString) encryptDict.get(U_KEY);
		byte[] u = str.getBytes();
		byte[] uTest = new byte[u.length];

		RC4Engine rc4 = new RC4Engine(fileKey, 0, 5);
		rc4.process(u, uTest);

		if (Arrays.equals(uTest, passwordPadding)) {
			return fileKey;
		}
		return null;
	}

	private byte[] validateOwnerPassword(byte[] pass) throws PDFException {
		byte[] key = padTo32(pass, passwordPadding);
		HashBuilder md5 = new HashBuilder();
		md5.update(key, 0, 32);
		byte[] o = ((PdfString) encryptDict.get(O_KEY)).getBytes();
		md5.update(padTo32(o, passwordPadding));
		PdfObject perm = encryptDict.get(P_KEY);
		int perms = ColorUtil.toInt(perm);
		md5.updateByte((byte) (perms & 0xff));
		md5.updateByte((byte) ((perms >> 8) & 0xff));
		md5.updateByte((byte) ((perms >> 16) & 0xff));
		md5.updateByte((byte) (perms >> 24));
		if (fileId != null) {
			md5.update(fileId);
		}
		PdfObject metadataObj = encryptDict.get(ENCRYPT_METADATA_KEY);
		boolean encrypt = true;
		if (metadataObj != null) {
			PdfBoolean boolObj = (PdfBoolean) metadataObj;
			encrypt = boolObj.booleanValue();
		}
		if (!encrypt) {
			md5.updateByte((byte) 0xff);
			md5.updateByte((byte) 0xff);
			md5.updateByte((byte) 0xff);
			md5.updateByte((byte) 0xff);
		}
		byte[] md5Key = md5.digest();
		PdfObject lenObj = encryptDict.get(LENGTH_KEY);
		int length = ColorUtil.toInt(lenObj);
		length /= 8;
		if (length == 0) {
			length = 5;
		}
		md5Key = repeatHash(md5Key, length, 50);
		byte[] key2 = new byte[length];
		System.arraycopy(md5Key, 0, key2, 0, length);
		HashBuilder md5User = new HashBuilder();
		md5User.update(passwordPadding);
		if (fileId != null) {
			md5User.update(fileId);
		}
		byte[] checkUser = new byte[16];
		RC4Engine rc4 = new RC4Engine(key2, 0, length);
		rc4.process(md5User.digest(), checkUser);
		checkUser = rc4IterateKey(checkUser, key2, length, 19);
		byte[] oldUser = ((PdfString) encryptDict.get(U_KEY)).getBytes();
		byte[] oldUserKey = new byte[16];
		System.arraycopy(oldUser, 0, oldUserKey, 0, 16);
		if (Arrays.equals(checkUser, oldUserKey)) {
			return key2;
		}
		return null;
	}

	/* Take a PDF string and return the UTF-8 encoded bytes, truncated to 127 octets. */
	private byte[] toPasswordBytes(String password) throws PDFException {		
		byte[] passwordBytes;		
		try{			
			if(password == null || password.length() == 0){
				passwordBytes = new byte[0];
			}else{								
				passwordBytes = password.getBytes("UTF8");						
				if(passwordBytes.length > 127){
					byte[] shortBytes = new byte[127];
					System.arraycopy(passwordBytes, 0, shortBytes, 0, 127);		
					passwordBytes = shortBytes;
				}
			}
		}catch(UnsupportedEncodingException e){
			throw new PDFSecurityException("UTF-8 Encoding Not Available");
		}	
		return passwordBytes;
	}
	
    private boolean prefixEquals (byte[] first, byte[] second, int pfLength) {
        boolean rt = true;
        for (int i = 0; i < pfLength; i++) {
          if (first[i] != second[i]) {
              rt = false;
              break;
          }
        }
        return rt;
    }
    
	private byte[] truncateBytes(byte[] bytes, int length) {
		byte[] rv = bytes;
		if(bytes.length > length){
			rv = new byte[length];
			System.arraycopy(bytes, 0, rv, 0, length);
		}
		return rv;
	}
	
    /**
     * This will authenticate the owner password for revision 6 security
     *
     * @param password The password to authenticate, not null.
     * @return The decryption key
     *
     * @throws PDFException If there is an error authenticating the password.
     */
    private byte[] authenticateRev6Owner(String password) throws PDFException{
        try {
        	byte[] unicodePassword = truncateBytes(toPasswordBytes(password), 127);
        	byte[] oBytes = getHashEntry(encryptDict, O_KEY, 48, false);
        	if (oBytes == null){
        		return null;
        	}
        	byte[] oeBytes = getHashEntry(encryptDict, OE_KEY, 32, true);
        	if (oeBytes == null){
        		return null;
        	}
        	byte[] uBytes = getHashEntry(encryptDict, U_KEY, 48, false);
        	if (uBytes == null){
        		return null;
        	}

            byte[] validatePassword = hashRev6(unicodePassword, oBytes, 32, uBytes);

            //Validate with the first 32 bytes in the O value. 	    	            
            if (prefixEquals(validatePassword, oBytes, 32)){

                byte[] decryptionKey = hashRev6(unicodePassword, oBytes, 40, uBytes);
                
                Cipher aes = Cipher.getInstance ("AES/CBC/NoPadding");
                aes.init (Cipher.DECRYPT_MODE, new SecretKeySpec (decryptionKey, "AES"), ZERO_IV);
                byte fileKey[] = aes.doFinal (oeBytes);
                return fileKey;                
            }
        } catch (Throwable e) {
			Logger.log(e);
			throw new PDFSecurityException(e.getMessage(), e);
		}
        return null;
    }
    
    /**
	 * Computes the revision 6 hash of a password.
	 * 
	 * @param pass Password, in UTF8 encoding and the field truncated to 127 octets
	 * @param salt the array holding the 8-byte salt
	 * @param offset the offset of the salt in salt
	 * @param optU the 48-byte U value, or null when hashing a user password
	 * 
	 */
	private byte[] hashRev6(byte[] pass, byte[] salt, int offset, byte[] optU) throws GeneralSecurityException{ 			
			
		MessageDigest mds[] = {
				MessageDigest.getInstance ("SHA-256"), 
				MessageDigest.getInstance ("SHA-384"),
				MessageDigest.getInstance("SHA-512")
				};
		
		MessageDigest md = mds[0];	
		md.update (pass);
		md.update (salt, offset, 8);
		if (optU != null){
			md.update (optU, 0, 48);		
		}
		
		byte[] K = md.digest ();
		
		int round = 1;
		while(true){
			
			int positionIndex = 0;
			
			int len = 64 *(pass.length + K.length);
			if (optU != null){
				len += 3072;
			}
			
			byte[] rawSequence = new byte[len]; 
			
			/* Set the sequence to 64 repeats of the password plus K plus optional U octet string */
			for (int j = 0; j < 64; j++) {
				System.arraycopy (pass, 0, rawSequence, positionIndex, pass.length);
				positionIndex += pass.length;
				System.arraycopy (K, 0, rawSequence, positionIndex, K.length);
				positionIndex += K.length;
				if (optU != null) {
					System.arraycopy (optU, 0, rawSequence, positionIndex, 48);
					positionIndex += 48;
				}
			}		
			
			Cipher aes = Cipher.getInstance ("AES/CBC/NoPadding");
			aes.init (Cipher.ENCRYPT_MODE, new SecretKeySpec (K, 0, 16, "AES"), new IvParameterSpec (K, 16, 16));
			byte[] E = aes.doFinal (rawSequence);
		
			//Find out which digest to use next
			byte[] firstSixteen = truncateBytes(E, 16);
			BigInteger input = new BigInteger (1, firstSixteen);
			int nextDigest = input.mod(BigInteger.valueOf(3)).intValue();
			
			md = mds[nextDigest];			
			md.reset ();
			K = md.digest (E);
		
			if(round >= 64){
				int integerValue = E[E.length - 1] & 0xFF;
				if(integerValue <= (round - 32)){
					break;
				}
			}			
			round++;
		}	
		return truncateBytes(K, 32);
	}

    /**
     * This will compute the key to be used to decrypt the document based on the owner password
     * for revision 5 security.
     *
     * @param password The password to authenticate, not null.
     *
     * @return the decryption key to use.
     *
     * @throws PDFException If there is an error accessing the data.
     */
    private byte[] authenticateRev5Owner(String password) throws PDFSecurityException {

        try {	        	
        	byte[] unicodePassword = toPasswordBytes(password);
        	byte[] oBytes = getHashEntry(encryptDict, O_KEY, 48, false);
        	if (oBytes == null){
        		return null;
        	}
        	byte[] oeBytes = getHashEntry(encryptDict, OE_KEY, 32, true);
        	if (oeBytes == null){
        		return null;
        	}
        	byte[] uBytes = getHashEntry(encryptDict, U_KEY, 48, false);
        	if (uBytes == null){
        		return null;
        	}
        	
            MessageDigest sha = MessageDigest.getInstance ("SHA-256");
            sha.update (unicodePassword);
            sha.update (oBytes, 32, 8);
            sha.update (uBytes, 0, 48);

            byte[] hash = sha.digest ();

            //Validate with the first 32 bytes in the O value. 	    	            
            if (prefixEquals(hash, oBytes, 32)){

                MessageDigest md = MessageDigest.getInstance ("SHA-256");
                md.update (unicodePassword);
                md.update (oBytes, 40, 8);
                md.update (uBytes, 0, 48);
                byte[] decryptionKey = md.digest ();
                Cipher aes = Cipher.getInstance ("AES/CBC/NoPadding");
                aes.init (Cipher.DECRYPT_MODE, new SecretKeySpec (decryptionKey, "AES"), ZERO_IV);
                byte fileKey[] = aes.doFinal (oeBytes);
                return fileKey;                
            }
        } catch (Throwable e) {
			Logger.log(e);
			throw new PDFSecurityException(e.getMessage(), e);
		}

        return null;
    }
    
    /**
     * This will compute the key to be used to decrypt the document based on the user password
     * for revision 6 security.
     *
     * @param password The password to authenticate, not null.
     *
     * @return the decryption key to use. 
     *
     * @throws PDFException If there is an error accessing the data.
     */
    private byte[] authenticateRev6User(String password) throws PDFSecurityException {

        try {        	
        	byte[] unicodePassword = truncateBytes(toPasswordBytes(password), 127);
        	byte[] ueBytes = getHashEntry(encryptDict, UE_KEY, 32, true);
        	if(ueBytes == null){
        		return null;
        	}
        	byte[] uBytes = getHashEntry(encryptDict, U_KEY, 48, false);
        	if (uBytes == null){
        		return null;
        	}
        	
            
            byte[] validatePassword = hashRev6(unicodePassword, uBytes, 32, null);

            //Validate with the first 32 bytes in the U value. 	    	            
            if (prefixEquals(validatePassword, uBytes, 32)){

                byte[] decryptionKey = hashRev6(unicodePassword, uBytes, 40, null);
                Cipher aes = Cipher.getInstance ("AES/CBC/NoPadding");
                aes.init (Cipher.DECRYPT_MODE, new SecretKeySpec (decryptionKey, "AES"), ZERO_IV);
                byte fileKey[] = aes.doFinal (ueBytes);
                return fileKey;                
            }
        } catch (Throwable e) {
			Logger.log(e);
			throw new PDFSecurityException(e.getMessage(), e);
		}
        return null;
    }

    /**
     * This will compute the key to be used to decrypt the document based on the user password
     * for revision 5 security.
     *
     * @param password The password to authenticate, not null.
     *
     * @return the decryption key to use. 
     *
     * @throws PDFException If there is an error accessing the data.
     */
    private byte[] authenticateRev5User(String password) throws PDFSecurityException {

        try {
        	byte[] unicodePassword = toPasswordBytes(password);
        	byte[] uBytes = getHashEntry(encryptDict, U_KEY, 48, false);
        	if (uBytes == null){
        		return null;
        	}
        	byte[] ueBytes = getHashEntry(encryptDict, UE_KEY, 32, true);
        	if(ueBytes == null){
        		return null;
        	}

            MessageDigest sha = MessageDigest.getInstance ("SHA-256");
            sha.update (unicodePassword);
            sha.update (uBytes, 32, 8);

            //Validate with the first 32 bytes in the U value.
            if (prefixEquals(sha.digest (), uBytes, 32)){

                MessageDigest md = MessageDigest.getInstance ("SHA-256");
                md.update (unicodePassword);
                md.update (uBytes, 40, 8);
                byte[] decryptionKey = md.digest ();
                Cipher aes = Cipher.getInstance ("AES/CBC/NoPadding");
                aes.init (Cipher.DECRYPT_MODE, new SecretKeySpec (decryptionKey, "AES"), ZERO_IV);
                byte fileKey[] = aes.doFinal (ueBytes);
                return fileKey;
            }
        } catch (Throwable e) {
			Logger.log(e);
			throw new PDFSecurityException(e.getMessage(), e);
		}
        return null;
    }

	/**
	 * Returns the string entry under key if it has at least len bytes
	 * (exactly len when enforceLength is set), or null otherwise.
	 */
	private byte[] getHashEntry(PdfDictionary dict, String key, int len, boolean enforceLength) throws PDFException {
		PdfObject obj = dict.get(key);
		if (obj == null || (!(obj instanceof PdfString))){
			return null;
		}
		byte[] bytes = ((PdfString)obj).getBytes();
		if (enforceLength && bytes.length != len){
			return null;
		}
		if (bytes.length < len){
			return null;
		}
		return bytes;
	}

	/*
	 * Returns a cipher by which one can encrypt or decrypt streams
	 * in this PDF document.
	 */
	public StreamCipher getStreamCipher() {
		return streamCipher;
	}

	/**
	 * Returns a Security Cipher to use when decrypting or encrypting strings in this PDF document
	 */
	public StreamCipher getStringCipher(){
		return stringCipher;
	}

	/*
	 * Initializes algorithm for PDF streams and strings.
	 */
	private void initRc4Cipher(int len, byte[] key) {
		streamCipher = new RC4Cipher(len, key);
		stringCipher = streamCipher;
	}

	/*
	 * Initializes crypt filters for PDF streams and strings.
	 */
	private void initCryptFilters(int keyLength, byte[] fileKey) throws PDFException {
		PdfDictionary cfDict = null;
		cfDict = (PdfDictionary) encryptDict.get(CF_KEY);
		if (cfDict == null) {
			throw new PDFSecurityException("Missing CF dictionary.");
		}
		streamCipher = createCipherFor(STMF_KEY, cfDict, fileKey);
		stringCipher = createCipherFor(STRF_KEY, cfDict, fileKey);
	}

	private StreamCipher createCipherFor(String key, PdfDictionary cfDict, byte[] key2) throws PDFException {

		PdfName stmF = (PdfName) encryptDict.get(key);
		if (stmF == null || stmF.getName().equalsIgnoreCase("Identity")) {
			return new IdentityFilter();
		} else {
			PdfDictionary filterDict = (PdfDictionary) cfDict.get(stmF.getName());
			if (filterDict == null) {
				throw new PDFSecurityException("Missing filter dictionary: " + stmF.getName());
			}
			PdfObject obj = filterDict.get(LENGTH_KEY);
			int len = ColorUtil.toInt(obj);
			if (len == 0 || len == 16) {
				len = 128;
			} else if (len == 32) {
				len = 256;
			}
			
			PdfName cfm = (PdfName) filterDict.get(CFM_KEY);
			if (cfm == null || cfm.nameEquals("None")) {
				return new IdentityFilter();
			} else if (cfm.nameEquals("V2")) {
				return new RC4Cipher(len, key2);
			} else if (cfm.nameEquals("AESV2")) {
				return new AESCipher(len, key2, false);
			} else if (cfm.nameEquals("AESV3")) {
				return new AESCipher(len, key2, true);
			} else {
				throw new PDFSecurityException("Unrecognized encryption method: " + cfm.getName());
			}
		}
	}
	
	/*
	 * Retrieves the StandardEncryption Encryption Dictionary.
	 */
	public PdfDictionary getEncryptDictionary() {
		return encryptDict;
	}
	
	public static boolean isAes256Supported() {
		try {
			final KeyGenerator keyGen = KeyGenerator.getInstance("AES");
			keyGen.init(256);
			SecretKey sk = keyGen.generateKey();
			byte[] raw = sk.getEncoded();
			java.security.Key skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES"); 
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec); // may throw InvalidKeyException
			return true;
		} catch (NoSuchAlgorithmException e) {
			Logger.log(e);
		} catch (NoSuchPaddingException e) {
			Logger.log(e);
		} catch (InvalidKeyException e) {
			Logger.log(e);
		}
		return false;
	}

	private static final IvParameterSpec ZERO_IV = new IvParameterSpec (new byte[16]);
}
