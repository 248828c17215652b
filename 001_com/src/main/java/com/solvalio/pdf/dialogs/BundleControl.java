/*
 * Loads .properties resource bundles as UTF-8 text into a PropertyResourceBundle and leaves every
 * other bundle format to the default control.
 */
package com.solvalio.pdf.dialogs;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Reads .properties bundles as UTF-8. Java before 9 reads them as ISO-8859-1; Java 9 and later
 * read UTF-8 by default and do not need this control.
 */
public class BundleControl extends ResourceBundle.Control {

	@Override
	public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
			throws IllegalAccessException, InstantiationException, IOException {
		// Class bundles ("java.class") are not text files, so the default control loads them.
		if (!"java.properties".equals(format)) { //$NON-NLS-1$
			return super.newBundle(baseName, locale, format, loader, reload);
		}
		String resourceName = toResourceName(toBundleName(baseName, locale), "properties"); //$NON-NLS-1$
		InputStream stream = null;
		// On a reload the URL connection cache is bypassed, so an edited file is read again.
		if (reload) {
			URL url = loader.getResource(resourceName);
			if (url != null) {
				URLConnection connection = url.openConnection();
				connection.setUseCaches(false);
				stream = connection.getInputStream();
			}
		} else {
			stream = loader.getResourceAsStream(resourceName);
		}
		if (stream == null) {
			// Null tells ResourceBundle that no bundle exists for this locale, so it goes on to
			// the next candidate locale.
			return null;
		}
		// The reader closes the stream once the bundle has read all its entries.
		try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
			return new PropertyResourceBundle(reader);
		}
	}
}
