/*
 * Retrofit service with one GET call that fetches paywall.xml, resolved against the base URL of
 * the Retrofit instance that creates it.
 */
package com.solvalio.pdfStudioViewer.controller;

import retrofit2.Call;
import retrofit2.http.GET;

public interface PaywallService {

	@GET("sampleapp/paywall/paywall.xml")
	Call<PaywallConfig2> fetchPaywall();
}
