package com.solvalio.pdfStudio.geo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

/**
 * The country lookup answers its listeners once it has finished.
 */
public class IpLocatorTest {

	@Test
	public void listenerAddedAfterFinishedLookupIsAnswered() {
		IpLocator locator = IpLocator.getInstance();
		// no lookup address is set in tests, so the lookup finishes without a country
		locator.lookup();

		AtomicBoolean answered = new AtomicBoolean();
		locator.addListener(country -> answered.set(true));
		assertTrue(answered.get());
	}
}
