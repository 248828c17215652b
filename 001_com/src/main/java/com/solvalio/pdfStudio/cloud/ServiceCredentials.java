package com.solvalio.pdfStudio.cloud;

/**
 * The client id and secret the program signs in to a cloud storage service with.
 */
public class ServiceCredentials {

	private String clientId;
	private String clientSecret;

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}
}
