/*
 * Sends a submit-form action's field data to an http or https URL as a POST body, or writes it to
 * a temporary file that is passed to an email handler for mailto URLs. submit checks the URL, the
 * protocol and the callback's required-field report, then picks one encoding from the action flags
 * in a fixed order: PDF, XFDF, URL-encoded HTML, XML, and FDF otherwise. The field array is read
 * once and passed to each writer. The SubmitCallback supplies the bytes for the PDF format and
 * receives the HTTP response. IO and encoding failures are rethrown as PDFException.
 */
package com.solvalio.pdf.form.submit;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.EmailHandler;
import com.solvalio.pdf.actions.SubmitFormAction;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.common.URLConnector;
import com.solvalio.pdf.core.fields.FieldSelection;
import com.solvalio.pdf.forms.AcroForm;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.logging.Logger;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class FormSubmitter {
	/**
	 * Bit masks tested with bitwise AND against the action's flags; several can be set at once,
	 * e.g. flags 0x24 has both XFDF and HTML bits, and XFDF wins because it is tested first.
	 */
	public static final int FLAG_INCLUDE_EMPTY = 0x02;
	public static final int FLAG_EXCLUDE = 0x01;

	public static final int FLAG_HTML = 0x04;
	public static final int FLAG_XFDF = 0x20;
	public static final int FLAG_PDF = 0x100;
	
	/**
	 * MIME strings used for the Accept and Content-Type request headers.
	 */
	public final static String MIME_HTML = "text/html";
	public final static String MIME_TEXT = "text/plain";
	public final static String MIME_FDF = "application/vnd.fdf";
	public final static String MIME_XFDF = "application/vnd.adobe.xfdf";
	public final static String MIME_XDP = "application/vnd.adobe.xdp+xml";
	public final static String MIME_PDF = "application/pdf";
	public final static String MIME_XML = "application/xml"; 

	/**
	 * Submits a SubmitForm action to the specified URL/email.  The product name is passed to the server in the 'Solvalio-Product' header.
	 *
	 * @param submitForm
	 * @param form
	 * @param reason
	 * @param emailHandler
	 * @param product
	 * @throws PDFException
	 */
	public static void submit (SubmitFormAction submitForm, AcroForm form, 
			SubmitCallback reason, EmailHandler emailHandler, String product) throws PDFException {
		try {
			URL url = submitForm.getURL();

			// A null URL is rejected before its protocol is read.
			if (url == null) {
				throw new PDFException (Messages.bundle.getString("InvalidURL"));
			}
			
			String protocol = url.getProtocol();
			
			if (protocol == null) {
				throw new PDFException (Messages.bundle.getString("UnrecognizedProtocolError") 
						+ ": null");
			}
			
			// FTP is refused outright, before the flags are read or any data is written.
			if (protocol.equalsIgnoreCase("ftp")) {
				throw new PDFException (Messages.bundle.getString("SubmitFTPNotSupported"));
			}
			
			// mailto can only deliver through the handler, so a missing handler fails before
			// anything is written.
			if (protocol.equalsIgnoreCase("mailto") && emailHandler == null) {
				throw new PDFException (Messages.bundle.getString("NoEmailHandlerError"));
			}

			// Checked before a connection is opened or a temp file is created, so nothing is sent
			// when a required field is empty.
			if (reason.hasEmptyRequiredFields()) {
				throw new PDFException (Messages.bundle.getString("EmptyRequiredFields"));
			}
			
			int flags = submitForm.getFlags();
			
			boolean includeEmpty = (flags & FormSubmitter.FLAG_INCLUDE_EMPTY) != 0;
			boolean exclude = (flags & FormSubmitter.FLAG_EXCLUDE) != 0;
			// The same selection array is handed to every writer below.
			PdfArray fields = FieldSelection.toFieldArray(submitForm.getFields ());
			
			if (protocol.equalsIgnoreCase("http") || protocol.equalsIgnoreCase("https")) {
				// The cast relies on the connector returning an HttpURLConnection for http and
				// https URLs.
				HttpURLConnection connection = (HttpURLConnection) new URLConnector (url).openConnection();

				connection.setUseCaches(false);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setInstanceFollowRedirects(true);
				// 2 * 60 * 1000 = 120000 ms, a two-minute limit for connecting and another for
				// reading.
				connection.setConnectTimeout(2 * 60 * 1000);
				connection.setReadTimeout(2 * 60 * 1000);

				connection.setRequestMethod("POST");
				
				// Only HTML, plain text, FDF and XFDF are listed as acceptable response types.
				connection.setRequestProperty("Accept", MIME_HTML + ", " + MIME_TEXT + ", " + MIME_FDF + ", " + MIME_XFDF);
				connection.setRequestProperty("Solvalio-Product", product);

				// The Content-Type order must match the writer chain below, or the header would
				// describe a different body than the one written.
				if ((flags & FLAG_PDF) != 0) {
					connection.setRequestProperty("Content-Type", MIME_PDF);
				} else if ((flags & FLAG_XFDF) != 0) {
					connection.setRequestProperty("Content-Type", MIME_XFDF);
				} else if ((flags & FLAG_HTML) != 0) {
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				} else if (submitForm.isXmlFormat()) {
					connection.setRequestProperty("Content-Type", MIME_XML);
				} else {
					connection.setRequestProperty("Content-Type", MIME_FDF);
				}

				Logger.log("Writing XFDF to URLConnection");
				// The finally block disconnects even when writing or response handling throws.
				try {
				DataOutputStream out = new DataOutputStream(connection.getOutputStream());
				if ((flags & FLAG_PDF) != 0) {
					writePdf (out, reason);
				} else if ((flags & FLAG_XFDF) != 0) {
					// In debug mode, also dump the XFDF to standard output
					if (Logger.isDebug()) {
						// In debug mode the XFDF is written twice: once to a temp file copied to
						// standard output, then again to the connection.
						File tempFile = File.createTempFile ("XFDF", "xfdf");
						tempFile.deleteOnExit();
						FileOutputStream debugOut = new FileOutputStream (tempFile);
						try {
							writeXfdf (form, debugOut, includeEmpty, exclude, fields);
						} finally {
							debugOut.close();
						}
						int bytesRead;
						byte[] buffer = new byte[1024];

						FileInputStream fin = new FileInputStream (tempFile);
						while ((bytesRead = fin.read(buffer)) != -1) {
							System.out.write(buffer, 0, bytesRead);
						}
						System.out.println();
						fin.close();
					}
					writeXfdf (form, out, includeEmpty, exclude, fields);
				} else if ((flags & FLAG_HTML) != 0) {
					writeUrlEncoded (form, out, includeEmpty, exclude, fields);
				} else if (submitForm.isXmlFormat()) {
					writeXml (form, out, includeEmpty, exclude, fields);
				} else {
					writeFdf (form, out, includeEmpty, exclude, fields);
				}

				// The body is closed before the response code is read, since the request must be
				// complete before the response arrives.
				out.flush();
				out.close();
				Logger.log("Done writing, waiting for response");
				// HttpURLConnection.getInputStream throws IOException for error status codes,
				// which the outer catch turns into a SendingFormError.
				reason.handleResponse(connection.getResponseCode(), connection.getContentType(), connection.getInputStream());
				Logger.log("Response received, disconnecting");
				} finally {
				connection.disconnect();
				}
			} else if (protocol.equalsIgnoreCase("mailto")) {
				/*
				 * Write the form data to a temp file if using mailto
				 */
				File tempFile = File.createTempFile ("TMP_", ".tmp");
				// The file is kept for the email handler and removed only when the JVM exits.
				tempFile.deleteOnExit();
				FileOutputStream out = new FileOutputStream (tempFile);
				
				// The suffix passed to the handler matches the format written, e.g. ".xfdf" when
				// the XFDF bit is set.
				String suffix = "";
				try {
				
				if ((flags & FLAG_PDF) != 0) {
					writePdf (out, reason);
					suffix = ".pdf";
				} else if ((flags & FLAG_XFDF) != 0) {
					writeXfdf (form, out, includeEmpty, exclude, fields);
					suffix = ".xfdf";
				} else if ((flags & FLAG_HTML) != 0) {
					writeUrlEncoded (form, out, includeEmpty, exclude, fields);
					suffix = ".html";
				} else if (submitForm.isXmlFormat()){
					writeXml (form, out, includeEmpty, exclude, fields);
					suffix = ".xml";
				} else {
					writeFdf (form, out, includeEmpty, exclude, fields);
					suffix = ".fdf";
				}
				} finally {
				// Closing before sendEmail ensures all bytes reach the file before the handler
				// reads it.
				out.close();
				}
				
				String to = url.getPath();
				// A leading "//" is stripped, so a path "//recipient" becomes "recipient".
				if (to.startsWith("//")) {
					to = to.substring(2);
				}
				// Parameter values are returned as they appear in the query, without URL decoding;
				// e.g. "subject=Hi%20there" yields "Hi%20there".
				String subject = getQueryParam (url, "subject");
				String body = getQueryParam (url, "body");

				emailHandler.sendEmail(to, tempFile, suffix, subject, body);
			} else {
				throw new PDFException (Messages.bundle.getString("UnrecognizedProtocolError") 
						+ ": " + protocol);
			}
		} catch (UnsupportedEncodingException e) {
			// This catch must precede the IOException one because UnsupportedEncodingException is
			// a subclass of it.
			throw new PDFException (Messages.bundle.getString("EncodingFormError"), e);
		} catch (IOException e) {
			Logger.logException (e);
			throw new PDFException (Messages.bundle.getString("SendingFormError"), e);
		}
	}
	
	/**
	 * Returns the value for the specified query parameter
	 * @param url
	 * @param paramName
	 * @return
	 */
	private static String getQueryParam (URL url, String paramName) {
		if (url.getQuery() != null) {
			// Splits on '&' and returns the part after the first '=' of the first part matching
			// the regex name=.+; an empty value does not match, so "subject=&subject=A" yields
			// "A".
			String[] parts = url.getQuery().split("&");
			String value;
			for (String part : parts) {
				// paramName is used inside a regular expression, so regex metacharacters in it are
				// not matched literally.
				if (!ColorUtil.isEmpty((Object)part) && part.matches(paramName + "=.+")) {
					value = part.substring(part.indexOf("=") + 1, part.length());
					return value;
				}
			}
			return null;
		} else {
			return null;
		}
	}
	
	/**
	 * Writes the form data to the specified stream using the URL encoding
	 * 
	 * @param stream
	 * @param includeEmpty
	 * @param fieldNames 
	 * @param exclude 
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 * @throws PDFException
	 */
	private static void writeUrlEncoded (AcroForm form, OutputStream stream, boolean includeEmpty, boolean exclude, PdfArray fieldNames) throws UnsupportedEncodingException, IOException, PDFException {
		StringBuffer buf = new StringBuffer();
		FormField field;
		// Each submitted field is joined with '&', which is added only when the buffer already
		// holds a field.
		List<FormField> fields = FieldSelection.selectFields(exclude, fieldNames, form.getFieldList());

		for (int i = 0; i < fields.size(); i++) {
			field = fields.get(i);
			if (FieldSelection.shouldSubmit(field, includeEmpty)) {
				if (buf.length() > 0) {
					buf.append("&");
				}
				FieldSelection.writeFormData(field, buf);
			}
		}
		
		// DataOutputStream.writeBytes keeps only the low byte of each char; other streams use the
		// platform default charset via getBytes.
		if (stream instanceof DataOutputStream) {
			((DataOutputStream)stream).writeBytes(buf.toString());
		} else {
			stream.write(buf.toString().getBytes());
		}
	}
	
	/**
	 * The PDF format is written entirely by the callback; no field selection applies.
	 */
	private static void writePdf (OutputStream stream, SubmitCallback reason) throws IOException, PDFException {
		reason.writeTo(stream);
	}
	
	/**
	 * Writes the form data to the specified stream using the FDF format
	 * @param stream
	 * @param includeEmpty
	 * @throws IOException
	 * @throws PDFException
	 */
	private static void writeFdf (AcroForm form, OutputStream stream, boolean includeEmpty, boolean exclude, PdfArray fieldNames) throws IOException, PDFException {
		// The FDF, XFDF and XML writers all take the same list from FieldSelection.selectFields,
		// built from the exclude flag and the action's field array.
		form.writeFdfObjects(stream, null, includeEmpty, FieldSelection.selectFields(exclude, fieldNames, form.getFieldList()));
	}
	
	/**
	 * Writes the form data to the specified stream using the XFDF format
	 * @param stream
	 * @param includeEmpty
	 * @throws IOException
	 * @throws PDFException
	 */
	private static void writeXfdf (AcroForm form, OutputStream stream, boolean includeEmpty, boolean exclude, PdfArray fieldNames) throws IOException, PDFException {
		form.writeXfdfXml(stream, null, includeEmpty, FieldSelection.selectFields(exclude, fieldNames, form.getFieldList()));
	}
	
	/**
	 * Writes the form data to the specified stream as the form's own XML (one element a field).
	 */
	private static void writeXml (AcroForm form, OutputStream stream, boolean includeEmpty, boolean exclude, PdfArray fieldNames) throws IOException, PDFException {
		// Unlike the FDF and XFDF writers, this passes no null argument and adds a true flag
		// before the field list.
		form.writeXmlList(stream, includeEmpty, true, FieldSelection.selectFields(exclude, fieldNames, form.getFieldList()));
	}

	/**
	 * submit calls hasEmptyRequiredFields first, writeTo only when the PDF flag is set, and
	 * handleResponse only on the http and https path.
	 */
	public interface SubmitCallback {
		void writeTo (OutputStream stream) throws IOException, PDFException;
		void handleResponse (int code, String type, InputStream responseStream) throws PDFException;
		boolean hasEmptyRequiredFields();
	}
}
