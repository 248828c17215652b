package com.solvalio.pdfStudio.geo.api;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Retrofit interface for IPinfo geolocation API.
 */
public interface IpInfoApi {
    
    /**
     * Fetches IP geolocation info using anonymous access (no token).
     * Endpoint: GET https://ipinfo.io/json
     * 
     * @return IP geolocation response
     */
    @GET("json")
    Call<IpInfoResponse> fetchInfo();
}
