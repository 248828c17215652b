/*
 * Produces detached CMS signatures from the signing information's content signer, certificate and
 * chain, and fetches RFC 3161 timestamp tokens over HTTP. The public sign methods run
 * createSignature or createSignatureWithCertId. Each builds the signed data, then rebuilds the
 * first signer with new unsigned attributes: a timestamp token over the signature value plus an
 * optional MAC token, or the MAC token alone when no timestamp is added. The estimate methods run
 * the same builders on absent content without fetching a timestamp, then add the server's length
 * estimate. timestampContent instead timestamps the bytes of a RangeSignedContent directly.
 */
package com.solvalio.eb.signing;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SigningInformation;
import com.solvalio.pdf.TimestampServer;
import com.solvalio.pdf.dialogs.Base64Encoder;
import com.solvalio.pdf.dialogs.ResourceUrl;
import com.solvalio.pdf.security.Sha1DigestCalculator;
import com.solvalio.pdf.security.mac.MacToken;
import com.solvalio.logging.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.ess.ESSCertID;
import org.bouncycastle.asn1.ess.SigningCertificate;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSAttributeTableGenerationException;
import org.bouncycastle.cms.CMSAttributeTableGenerator;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;

public class TimestampedSigner {
	
	/**
	 * Used as both the connect timeout and the read timeout of each timestamp request, so a
	 * stalled server fails that attempt with an IOException after 10 seconds at either stage.
	 */
	public final static int TIMEOUT_MS = 10000;
	
	/**
	 * Measures size by building a real signature over CMSAbsentContent with addTimestamp false, so
	 * it counts the certificates, the signature value and any MAC token attribute. Example: a
	 * 4000-byte signature plus a server estimate of 6000 gives 10000.
	 */
	public static int estimateLength(SigningInformation signingInfo, String symmeticAlgorithm, MacToken macToken) throws PDFException {
		int lengthEstimate = createSignature(signingInfo, new CMSAbsentContent(), false, symmeticAlgorithm, macToken).length;
		if (signingInfo.getTimestampServer() != null)
			lengthEstimate += signingInfo.getTimestampServer().getLengthEstimate();
		
		return lengthEstimate;
	}
	
	/**
	 * Same measurement as estimateLength, but through the certificate-id builder, whose extra
	 * signed signingCertificate attribute makes it match the output of signWithCertId rather than
	 * signWithTimestamp.
	 */
	public static int estimateLengthWithCertId(SigningInformation signingInfo, String symmeticAlgorithm, MacToken macToken) throws PDFException {
		int lengthEstimate = createSignatureWithCertId(signingInfo, new CMSAbsentContent(), false, symmeticAlgorithm, macToken).length;
		if (signingInfo.getTimestampServer() != null)
			lengthEstimate += signingInfo.getTimestampServer().getLengthEstimate();
		
		return lengthEstimate;
	}
	
	/**
	 * Passes addTimestamp true, so a token is requested whenever the signing information names a
	 * timestamp server; without one, only a non-null MAC token is attached.
	 */
	public static byte[] signWithTimestamp(SigningInformation signingInfo, CMSTypedData content, String symmeticAlgorithm, MacToken macToken) throws PDFException {
		return createSignature(signingInfo, content, true, symmeticAlgorithm, macToken);
	}

	private static byte[] createSignature(SigningInformation signingInfo, CMSTypedData content, boolean addTimestamp, String symmeticAlgorithm, MacToken macToken) throws PDFException {
		try {
			ContentSigner signer = signingInfo.getContentSigner(symmeticAlgorithm);
			
			SignerInfoGenerator sGen = new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build()) 
					.build(signer, ((X509Certificate) signingInfo.getSignerCertificate()));

			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
			generator.addSignerInfoGenerator(sGen);

			generator.addCertificates(new JcaCertStore( Arrays.asList(signingInfo.getCertificateChain()) ));
			
			// Passing false leaves the content out of the result, so the generator only reads the
			// content by calling its write method to compute the message digest.
			CMSSignedData signedData = generator.generate(content, false);
			
			// With a server and addTimestamp set, addTimestampToken attaches the MAC token itself,
			// so the else branch runs only when no timestamp is added; with neither a timestamp
			// nor a MAC token, the signed data is returned unchanged.
			if (addTimestamp && signingInfo.getTimestampServer() != null) {
				signedData = addTimestampToken(signedData, signingInfo.getTimestampServer(), macToken);
			} else if (macToken != null) {
				signedData = addSignatureAttribute(signedData, signingInfo, macToken);
			}
			
			return signedData.getEncoded();
		} catch (Throwable e) {
			e.printStackTrace();
			throw new PDFException(e.getMessage(), e);
		}
	}
	
	/**
	 * Attaches only the MAC token, as an unsigned attribute of the first signer; this class adds
	 * one signer info generator, so that is the only signer. The token is updated with the
	 * signature value before it is encoded, and its encoding is parsed back into an ASN.1
	 * primitive so that it can be the single value of the attribute set.
	 */
	@SuppressWarnings("unchecked")
	private static CMSSignedData addSignatureAttribute(CMSSignedData signedData, SigningInformation info, MacToken macToken) throws PDFException {
		Collection<SignerInformation> signers = signedData.getSignerInfos().getSigners();

		Iterator<SignerInformation> it = signers.iterator();
		if (!it.hasNext())
			throw new PDFException("Invalid Signature State: No Signers");

		SignerInformation signer = it.next();
		try {		
			macToken.updateMacBytes(signer.getSignature());
			byte[] macTokenBytes = macToken.getEncoded();
			ASN1InputStream asn1Stream = new ASN1InputStream(macTokenBytes);
			ASN1Primitive asn1TokenType = asn1Stream.readObject();
			asn1Stream.close();
			
			DERSet set = new DERSet(asn1TokenType);
			
			Attribute uAttr = new Attribute(MacToken.tokenTypeOid, set);
			ASN1EncodableVector unsignedAttrVec = new ASN1EncodableVector();
			unsignedAttrVec.add(uAttr);
			
			// replaceUnsignedAttributes swaps the whole unsigned table, which is empty on a
			// freshly generated signer. The rebuilt signer then takes the place of the original in
			// the collection handed to replaceSigners.
			SignerInformation signer2 = SignerInformation.replaceUnsignedAttributes(signer,
					new AttributeTable(unsignedAttrVec));
			signers.clear();
			signers.add(signer2);
			
			return CMSSignedData.replaceSigners(signedData, new SignerInformationStore(signers));
		} catch (IOException e) {
			throw new PDFException("Error connecting to Timestamp server: " + e.getMessage() );
		} catch (Throwable e) {
			// PDFExceptions pass through unchanged; for other errors, the message ends in a period
			// when the cause has no message of its own.
			if (e instanceof PDFException)
				throw (PDFException) e;
			throw new PDFException("Error applying timestamp" + (e.getMessage() == null? "." : ": " + e.getMessage()), e);
		}
	}

	/**
	 * Sign, using the signing certificate attribute and timestamp info.
	 */
	public static byte[] signWithCertId(SigningInformation signingInfo, CMSTypedData content, String symmeticAlgorithm, MacToken macToken) throws PDFException {
		return createSignatureWithCertId(signingInfo, content, true, symmeticAlgorithm, macToken);
	}

	/**
	 * Differs from createSignature only in its signed attributes: the default set gains an ESS
	 * signingCertificate attribute and loses signingTime. The new attribute binds the signer
	 * certificate by its digest and by its issuer and serial number. Timestamp and MAC handling
	 * afterwards are identical.
	 */
	private static byte[] createSignatureWithCertId(SigningInformation signingInfo, CMSTypedData content, boolean addTimestamp, String symmeticAlgorithm, MacToken macToken) throws PDFException {
		try {
			ContentSigner signer = signingInfo.getContentSigner(symmeticAlgorithm);
			
			JcaSignerInfoGeneratorBuilder builder = new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build());

			// create table with the signing certificate attribute
			IssuerSerial is = new IssuerSerial(new GeneralNames(new GeneralName(new X509CertificateHolder( signingInfo.getSignerCertificate().getEncoded() ).getIssuer())),
												((X509Certificate) signingInfo.getSignerCertificate()).getSerialNumber());
			
	        // The digest covers the complete DER encoding of the signer certificate, and ESSCertID
	        // pairs it with the issuer and serial number built above.
	        DigestCalculator digestCalculator = new Sha1DigestCalculator();  

	        OutputStream digOut = digestCalculator.getOutputStream();  

	        digOut.write(signingInfo.getSignerCertificate().getEncoded());  
	        digOut.close();  

	        byte[] hash = digestCalculator.getDigest();   

	        final ESSCertID essCertId = new ESSCertID(hash, is); 
			// This generator runs when the signer info is generated. Each call takes the default
			// signed attributes, including content type and message digest, then adds and removes
			// entries; AttributeTable's add and remove return new tables rather than changing the
			// original.
			builder.setSignedAttributeGenerator(new CMSAttributeTableGenerator() {
				
				@Override
				public AttributeTable getAttributes(@SuppressWarnings("rawtypes") Map parameters)
						throws CMSAttributeTableGenerationException {
					return ((CMSAttributeTableGenerator)new DefaultSignedAttributeTableGenerator()).getAttributes(parameters).
							add(PKCSObjectIdentifiers.id_aa_signingCertificate, new SigningCertificate(essCertId)).remove(CMSAttributes.signingTime);
							
				}
			});
			
			SignerInfoGenerator sGen = builder.build(signer, ((X509Certificate) signingInfo.getSignerCertificate())); 

			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
			generator.addSignerInfoGenerator(sGen);

			generator.addCertificates(new JcaCertStore( Arrays.asList(signingInfo.getCertificateChain()) ));
			
			CMSSignedData signedData = generator.generate(content, false);
			
			if (addTimestamp && signingInfo.getTimestampServer() != null) {
				signedData = addTimestampToken(signedData, signingInfo.getTimestampServer(), macToken);
			} else if (macToken != null) {
				signedData = addSignatureAttribute(signedData, signingInfo, macToken);
			}
			
			return signedData.getEncoded();
		} catch (Throwable e) {
			e.printStackTrace();
			throw new PDFException(e.getMessage(), e);
		}
	}
	
	/**
	 * Timestamps the document bytes themselves rather than a signature value. The content must be
	 * a RangeSignedContent; any other type fails the cast and surfaces as a PDFException. Both
	 * byte ranges are written into memory, and the encoded TimeStampToken is returned as is, with
	 * no CMS structure built around it here.
	 */
	public static byte[] timestampContent(SigningInformation signingInfo, CMSTypedData content, String digestAlgorithm) throws PDFException {
		try {
			RangeSignedContent cont = (RangeSignedContent)content;
			ByteArrayOutputStream baout = new ByteArrayOutputStream();
			cont.write(baout);
			
			byte[] data = baout.toByteArray();
			TimeStampToken token = requestTimestampToken(signingInfo.getTimestampServer(), data);
			return token.getEncoded();
		} catch (Throwable t) {
			throw new PDFException(t.getMessage(), t);
		}
	}
	
	
	
	/**
	 * Requests a token over the first signer's signature value, not over the content, so the
	 * timestamp dates the signature. The token and, when present, the MAC token become the
	 * unsigned attributes of a rebuilt signer, timestamp first. The signed data is then rebuilt
	 * around that signer.
	 */
	@SuppressWarnings("unchecked")
	private static CMSSignedData addTimestampToken(CMSSignedData signedData, TimestampServer timestampServer, MacToken macToken) throws PDFException {
		Collection<SignerInformation> signers = signedData.getSignerInfos().getSigners();
		Iterator<SignerInformation> it = signers.iterator();

		if (!it.hasNext())
			throw new PDFException("Invalid Signature State: No Signers");

		SignerInformation signer = it.next();
		try {
			TimeStampToken stamp = requestTimestampToken(timestampServer, signer.getSignature());
			// Diagnostic output only; the generation time is not checked here.
			System.out.println(stamp.getTimeStampInfo().getGenTime());
			// Parsing the token's encoding yields the ContentInfo primitive that becomes the
			// single value of the attribute.
			ASN1InputStream asn1Stream = new ASN1InputStream(stamp.getEncoded());
			ASN1Primitive asn1Token = asn1Stream.readObject();
			asn1Stream.close();
			
			DERSet set = new DERSet(asn1Token);
			
			// id-aa-signatureTimeStampToken
			Attribute uAttr = new Attribute(new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.2.14"), set);
			ASN1EncodableVector unsignedAttrVec = new ASN1EncodableVector();
			unsignedAttrVec.add(uAttr);
			
			if (macToken != null) {
				// The MAC token is updated with the same signature bytes the timestamp covers, and
				// only then encoded.
				macToken.updateMacBytes(signer.getSignature());
				byte[] macTokenBytes = macToken.getEncoded();
				ASN1InputStream asn1Stream2 = new ASN1InputStream(macTokenBytes);
				ASN1Primitive asn1TokenType = asn1Stream2.readObject();
				asn1Stream2.close();
				
				DERSet set2 = new DERSet(asn1TokenType);
				
				uAttr = new Attribute(MacToken.tokenTypeOid, set2);
				unsignedAttrVec.add(uAttr);
			}
			
			SignerInformation signer2 = SignerInformation.replaceUnsignedAttributes(signer,
					new AttributeTable(unsignedAttrVec));
			signers.clear();
			signers.add(signer2);
			
			return CMSSignedData.replaceSigners(signedData, new SignerInformationStore(signers));
		} catch (IOException e) {
			throw new PDFException("Error connecting to Timestamp server: " + e.getMessage() );
		} catch (TSPException e) {
			throw new PDFException("Error processing Timestamp request." , e);
		} catch (NoSuchAlgorithmException e) {
			throw new PDFException("Error getting SHA1 message digest.", e); 
		} catch (Throwable e) {
			if (e instanceof PDFException)
				throw (PDFException) e;
			throw new PDFException("Error applying timestamp" + (e.getMessage() == null? "." : ": " + e.getMessage()), e);
		}
	}
	
	
	/**
	 * With no algorithm configured, tries SHA-512, then SHA-1, then SHA-256. Failures of the first
	 * two are swallowed, and a null token also moves on to the next algorithm. The last attempt's
	 * exception propagates, and when no attempt yields a token a PDFException says so.
	 */
	private static TimeStampToken requestTimestampToken(TimestampServer timestampServer, byte[] data) throws NoSuchAlgorithmException, IOException, PDFException, TSPException {
		
		long t1 = System.currentTimeMillis();
		
		TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
		// Asks the timestamp authority to include its certificate in the token; the same generator
		// is reused for every attempt below.
		generator.setCertReq(true);
		
		TimeStampToken result = null;
		// A configured algorithm gets a single attempt: its exceptions propagate, and a null token
		// ends in the PDFException below.
		if (timestampServer.getTspAlgorithm() != null) {
			result = postTimestampRequest(generator, timestampServer, data, timestampServer.getTspAlgorithm());
		} else {
			try {
				Logger.log("Try SHA512");
				result = postTimestampRequest(generator, timestampServer, data, TSPAlgorithms.SHA512);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			if (result == null) {
				try {
					Logger.log("Try SHA1");
					result = postTimestampRequest(generator, timestampServer, data, TSPAlgorithms.SHA1);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			if (result == null) {
				Logger.log("Try SHA256");
				result = postTimestampRequest(generator, timestampServer, data, TSPAlgorithms.SHA256);
			}
		}
		
		long t2 = System.currentTimeMillis();
		// Elapsed request time in milliseconds, printed to stdout only.
		System.out.println(t2 - t1);
		
		if (result == null)
			throw new PDFException("Timestamp server returned no timestamp token.");
		return result;
	}
	
	
	private static TimeStampToken postTimestampRequest(TimeStampRequestGenerator generator, TimestampServer timestampServer, byte[] data, ASN1ObjectIdentifier hashAlgorithm) throws IOException, PDFException, TSPException, NoSuchAlgorithmException {
		// The message imprint is the digest of data under the same algorithm the request names,
		// looked up by its OID string. The nonce is a random non-negative 64-bit number, from 0 to
		// 2^64-1, that validate later checks against the response.
		TimeStampRequest request = generator.generate(hashAlgorithm, MessageDigest.getInstance(hashAlgorithm.toString()).digest(data), new BigInteger(64, new SecureRandom()));
		byte[] requestData  = request.getEncoded();
		
		HttpURLConnection httpConnection = (HttpURLConnection) (new ResourceUrl(timestampServer.getServerURL())).openConnection();
		httpConnection.setDoOutput(true);
		httpConnection.setDoInput(true);
		httpConnection.setRequestMethod("POST");
		
		httpConnection.setRequestProperty("Content-type", "application/timestamp-query");
		httpConnection.setRequestProperty("Content-length", String.valueOf(requestData.length));

		httpConnection.setConnectTimeout(TIMEOUT_MS);
		httpConnection.setReadTimeout(TIMEOUT_MS);
		
		// Basic authentication is sent only when both the user and the password are set; they are
		// joined as user:password and turned into bytes with the platform default charset.
		if (timestampServer.getUser() != null && timestampServer.getPWD() != null) {
			String user = timestampServer.getUser() + ":" + timestampServer.getPWD();
			httpConnection.setRequestProperty("Authorization", "Basic " + Base64Encoder.encode(user.getBytes(), false));
		}
		
		OutputStream output = null;
		InputStream input = null;
		try {
			output = httpConnection.getOutputStream();
			output.write(requestData);
			output.flush();
			
			// Any status other than 200 fails this attempt: the error body, if there is one, is
			// logged line by line, then a PDFException reports the code and message. Under the
			// fallback in requestTimestampToken, this failure lets the next algorithm be tried.
			if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				InputStream error = httpConnection.getErrorStream();
				if (error != null) {
					BufferedReader in = new BufferedReader( new InputStreamReader(error) );
					try {
						String line;
						Logger.log("ErrorStream:");
						line = in.readLine();
						while (line != null) {
							Logger.log(line);
							line = in.readLine();
						}
					} finally {
						in.close();
					}
				}
				
				throw new PDFException("Error getting timestamp from server: " + httpConnection.getResponseCode() + " - " + httpConnection.getResponseMessage());
			}
			
			input = httpConnection.getInputStream();

			TimeStampResponse response = new TimeStampResponse(input);
			
			// validate throws a TSPException when the response does not match the request, for
			// example when the nonce or the imprint differs.
			response.validate(request);

			TimeStampToken timeStampToken = response.getTimeStampToken();
			// A response without a token, such as one with a rejection status, is not treated as
			// an error here. The null goes back to requestTimestampToken, which either tries the
			// next algorithm or throws.
			if (timeStampToken == null) {
				Logger.log("Null timestamp token for hash algorithm " + hashAlgorithm.toString());
				Logger.log("Response status string:" + response.getStatusString());
				Logger.log(String.valueOf(response.getFailInfo()));
			}
			return timeStampToken;
		} finally {
			if (output != null)
				output.close();
			if (input != null)
				input.close();
			httpConnection.disconnect();
		}
	}
}
