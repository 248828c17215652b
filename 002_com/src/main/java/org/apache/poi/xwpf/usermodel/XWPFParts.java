/*
 * Builds the root XML beans of the settings and numbering parts by parsing the part's stored
 * content again on every call, so each call returns a new bean tree. Each getter opens the part's
 * stream, parses it with the generated XmlBeans factory and closes the stream in a finally block,
 * even when parsing fails.
 */
package org.apache.poi.xwpf.usermodel;

import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.POIXMLException;
import org.apache.xmlbeans.XmlException;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTNumbering;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSettings;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.NumberingDocument;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.SettingsDocument;

/**
 * The XML beans of the settings and numbering parts, which XWPFSettings and XWPFNumbering keep to
 * themselves. Each is parsed from the part's content.
 */
public final class XWPFParts {

	private XWPFParts() {
	}

	public static CTSettings getCTSettings(XWPFSettings settings) {
		try {
			InputStream is = settings.getPackagePart().getInputStream();
			try {
				return SettingsDocument.Factory.parse(is).getSettings();
			} finally {
				is.close();
			}
		} catch (XmlException e) {
			throw new POIXMLException(e);
		} catch (IOException e) {
			throw new POIXMLException(e);
		}
	}

	public static CTNumbering getCTNumbering(XWPFNumbering numbering) {
		try {
			InputStream is = numbering.getPackagePart().getInputStream();
			try {
				return NumberingDocument.Factory.parse(is).getNumbering();
			} finally {
				is.close();
			}
		} catch (XmlException e) {
			throw new POIXMLException(e);
		} catch (IOException e) {
			throw new POIXMLException(e);
		}
	}
}
