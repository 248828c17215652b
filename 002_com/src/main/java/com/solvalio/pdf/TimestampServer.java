package com.solvalio.pdf;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * A time-stamp authority (RFC 3161) that signatures can be stamped by: its URL, the optional user
 * and password sent as HTTP Basic authentication, the name it is listed under and the number of
 * bytes reserved in a signature for its token.
 */
public class TimestampServer {

	private String serverURL, user, pwd, displayName;

	/**
	 * Bytes added to a signature's size for the token, 5500 unless set.
	 */
	private int lengthEstimate = 5500;

	/**
	 * @param serverURL
	 *            the URL time-stamp requests are posted to
	 * @param user
	 *            user name, or null for a server without authentication
	 * @param pwd
	 *            password, or null
	 * @param displayName
	 *            the name the server is listed under
	 */
	public TimestampServer(String serverURL, String user, String pwd, String displayName) {
		this.serverURL = serverURL;
		this.user = user;
		this.pwd = pwd;
		this.displayName = displayName;
	}

	public String getServerURL() {
		return serverURL;
	}

	public String getUser() {
		return user;
	}

	public String getPWD() {
		return pwd;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getLengthEstimate() {
		return lengthEstimate;
	}

	public void setLengthEstimate(int lengthEstimate) {
		this.lengthEstimate = lengthEstimate;
	}

	/**
	 * No hash algorithm is fixed for a server, so the signer tries its own list.
	 */
	public ASN1ObjectIdentifier getTspAlgorithm() {
		return null;
	}
}
