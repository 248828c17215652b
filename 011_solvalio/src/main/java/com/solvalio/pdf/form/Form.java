package com.solvalio.pdf.form;

import com.solvalio.pdf.PDFException;
import com.solvalio.xml.XmlElement;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * The interactive form of a document: its fields, their calculation order, the XFA form it may
 * carry, and the import and export of field values (FDF, XFDF, XDP, XML, CSV, tab-delimited).
 */
public interface Form {
	public void saveXfdf(String path, boolean includeHidden) throws PDFException;

	public void saveFdf(String path, boolean includeHidden) throws PDFException, IOException;

	public void saveXdp(String path, boolean includeHidden) throws PDFException, IOException;

	public void writeXdp(OutputStream out, String relDocPath, boolean includeHidden) throws PDFException, IOException;

	public void writeTabDelimited(OutputStream out, boolean includeExport) throws IOException;

	public void saveTabDelimited(String path, boolean includeExport) throws IOException;

	public void writeCsv(OutputStream out, boolean includeExport) throws IOException;

	public void saveCsv(String path, boolean includeExport) throws IOException;

	public void saveXml(String path, boolean includeHidden, boolean standAlone) throws IOException;

	public void writeXml(OutputStream out, boolean includeExport, boolean standAlone) throws IOException;

	public void writeXfdf(OutputStream out, String relativeDocPath, boolean includeHidden) throws PDFException;

	public void writeFdf(OutputStream out, String relDocPath, boolean includeHidden) throws PDFException, IOException;

	/**
	 * @return the top-level fields
	 */
	public Vector<FormField> getFields();

	/**
	 * @return the field with the given fully qualified name, or null
	 */
	public FormField getFieldByName(String fieldName);

	public void loadFdf(String fileName) throws PDFException;

	public void loadFdfStream(InputStream fdfStream) throws PDFException;

	public void loadXdpFile(String fileName) throws PDFException, IOException;

	public void loadXdp(InputStream in) throws PDFException, IOException;

	public void loadXmlFile(String fileName) throws PDFException;

	public void loadXmlStream(InputStream in) throws PDFException;

	public void applyXmlFields(XmlElement docElement) throws PDFException;

	/**
	 * Rebuilds the appearance of every field.
	 */
	public void refreshAll() throws PDFException;

	/**
	 * @return the fields in the order their calculations run, or null when none is set
	 */
	public Vector<FormField> getCalculationOrder();

	/**
	 * @return the signature fields, or null when there are none
	 */
	public Vector<SignatureFormField> getSignatureFields();

	public boolean isXfaPresent();

	public boolean isXfaStatic();

	public boolean isXfaDynamic();

	/**
	 * Drops the XFA form, leaving the AcroForm fields.
	 */
	public void removeXfa();

	/**
	 * Writes a message in red, centred in the box (0, 0, w, h), in place of a field's content.
	 */
	public static void drawMessage(Graphics2D g2, double w, double h, String message) {
		if (message == null) {
			return;
		}
		g2.setColor(Color.RED);
		FontMetrics fm = g2.getFontMetrics();
		float x = (float) Math.max(0, (w - fm.stringWidth(message)) / 2);
		float y = (float) ((h - fm.getHeight()) / 2 + fm.getAscent());
		g2.drawString(message, x, y);
	}
}
