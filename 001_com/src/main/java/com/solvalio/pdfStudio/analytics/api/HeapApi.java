package com.solvalio.pdfStudio.analytics.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The analytics service's server-side track call: one request carries a batch of events.
 */
public interface HeapApi {

	@POST("api/track")
	Call<Void> send(@Body HeapEventBatch batch);
}
