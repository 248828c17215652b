package com.solvalio.pdfStudio.geo;

import com.solvalio.pdfStudio.geo.api.IpInfoApi;
import com.solvalio.pdfStudio.geo.api.IpInfoResponse;
import com.solvalio.pdfStudio.util.AppLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Geo-location helper that resolves only a country code.
 *
 * How it works
 *	IpLocator.getInstance().lookup() fires one HTTPS request to IPinfo, logs the
 *	country code it receives and passes it on to the registered listeners.
 */

public class IpLocator {
	
	/** IPinfo base URL: only what the solvalio.ipinfo.url property names; without it none, and no host is reached. */
	private static final String BASE_URL = System.getProperty("solvalio.ipinfo.url");
	/** Connect, write and read timeout of the HTTP client. */
    private static final int TIMEOUT_SECONDS = 10;

	/** Shared singleton instance. */
    private static IpLocator instance;

    private final IpInfoApi service;
    private final List<GeoListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Never reset, so only one lookup ever runs per process; a failed lookup is not retried by
     * later calls.
     */
    private final AtomicBoolean lookupStarted = new AtomicBoolean(false);
    /**
     * Volatile because the lookup thread writes it and other threads read it through getCountry
     * and addListener.
     */
    private volatile String country;
    /** Set once the lookup has finished, whether it succeeded or not. */
    private volatile boolean lookupDone;

    private IpLocator() {
		if (BASE_URL == null) {
			this.service = null;
			return;
		}
		OkHttpClient client = new OkHttpClient.Builder()
				.connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
				.writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
				.readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS).build();

		Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL).client(client)
				.addConverterFactory(GsonConverterFactory.create()).build();

		this.service = retrofit.create(IpInfoApi.class);
	}

    /**
     * Lazily creates the single shared instance; synchronized so that concurrent first calls
     * cannot build two clients.
     */
    public static synchronized IpLocator getInstance() {
        if (instance == null) {
            instance = new IpLocator();
        }
        return instance;
    }

	public void lookup() {
		if (!lookupStarted.compareAndSet(false, true)) {
			return;
		}

		try {
			AppLog.log("IpInfo: Starting IP geolocation lookup...");
			if (service == null) {
				throw new java.io.IOException("lookup service unavailable: no address");
			}

			// Synchronous call: blocks the calling thread until the response arrives or a
			// 10-second timeout ends it.
			Response<IpInfoResponse> response = service.fetchInfo().execute();

			if (response.isSuccessful() && response.body() != null) {
				String resolvedCountry = response.body().getCountry();
				// Stored before notifying, so a listener added during notification is answered
				// directly.
				this.country = resolvedCountry;
				AppLog.log("IpInfo: Country resolved to \"" + resolvedCountry + "\"");
				notifyListeners(resolvedCountry);
			} else {
				AppLog.log("IpInfo: Lookup failed - HTTP " + response.code());
				// Failure leaves country null and hands null to listeners.
				notifyListeners(null);
			}
		} catch (Exception e) {
			AppLog.log("IpInfo: Lookup error - " + e.getMessage());
			notifyListeners(null);
		}
	}

	public String getCountry() {
		return country;
	}

	public void addListener(GeoListener listener) {
		if (listener == null) {
			return;
		}

		// After a successful lookup a late listener is called at once on the caller's thread;
		// otherwise it is queued, and answered at once if the lookup has already finished.
		if (lookupStarted.get() && country != null) {
			listener.onCountryResolved(country);
			return;
		}

		listeners.add(listener);
		if (lookupDone && listeners.remove(listener)) {
			listener.onCountryResolved(country);
		}
	}

	private void notifyListeners(String country) {
		lookupDone = true;
		for (GeoListener listener : listeners) {
			// Removed one by one so that each queued listener is called at most once.
			if (!listeners.remove(listener)) {
				continue;
			}
			try {
				listener.onCountryResolved(country);
			} catch (Exception e) {
				AppLog.log("IpInfo: Listener error - " + e.getMessage());
			}
		}
	}
}
