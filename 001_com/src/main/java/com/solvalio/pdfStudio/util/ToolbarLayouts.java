/*
 * Loads a named toolbar layout bundled under /toolbarLayouts/ on the classpath and returns its
 * whole text, or "[]" when it cannot be read.
 */
package com.solvalio.pdfStudio.util;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

public class ToolbarLayouts {

	public static String readToolbarLayout(String layout) {
		try (InputStream is = ToolbarLayouts.class.getResourceAsStream("/toolbarLayouts/" + layout)) {
			try (Scanner s = new Scanner(is, StandardCharsets.UTF_8.name());) {
				// The \A delimiter matches only at the start of input, so next() returns the whole
				// stream. A missing resource gives a null stream and an empty one makes next()
				// throw, and in both cases "[]" is returned.
				return s.useDelimiter("\\A").next();
			}
		} catch (Exception e) {
			// if no layout could be read, show empty.
			e.printStackTrace();
			return "[]";
		}
	}
}
