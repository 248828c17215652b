package com.solvalio.fields;

import com.solvalio.document.PdfDocument;
import com.solvalio.keygen.KeyRequestTool;
import com.solvalio.keygen.Logger;
import com.solvalio.pdf.IPdfDocument;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PdfPreferences;
import com.solvalio.pdf.config.RuntimeSettings;
import com.solvalio.pdf.form.FormField;

import java.applet.Applet;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Vector;

/**
 * jPDFFields API: This class provides access to the fields of a PDF document.  The fields can be imported or exported.
 */

public class PdfFields {	
	/**
	 * Set by each constructor before initFields runs. The delegating methods below test it and its
	 * field manager for null, and then do nothing or return null or false.
	 */
	private PdfDocument document;
	
	/**
	 * Returned by getVersion only in demo mode.
	 */
	private static final String demoTitle = "jPDFFields v2016R1.01 - Demo Version";
	
	static {
		// Runs once when the class is loaded, before any instance is built.
		RuntimeSettings.setOption(false);
	}
	
	/**
	 * Creates the fields wrapper from a PDF document stream.
	 *
	 * @param stream InputStream of a pdf document
	 */	
	public PdfFields(InputStream stream, PdfPreferences pdfpref) throws PDFException {
		document = new PdfDocument(stream, pdfpref);
		// Fields on every page are prepared right after loading, so the accessors below need no
		// separate setup call.
		initFields();
	}
	
	/**
	 * Creates the fields wrapper from a PDF file name.
	 *
	 * @param filename filename of a pdf document
	 */	
	public PdfFields(String filename, PdfPreferences pdfpref) throws PDFException {
		document = new PdfDocument(filename, pdfpref);
		initFields();
	}
	
	public PdfFields(URL url, PdfPreferences pdfpref) throws PDFException {
		document = new PdfDocument(url, pdfpref);
		initFields();
	}
	
	/**
	 * Returns the underlying PDF document
	 * 
	 * @return the underlying PDF document
	 */
	public IPdfDocument getPdfDocument() {
		return document.getDocument();
	}
	
	/**
	 * Returns the version of jPDFFields
	 * 
	 * @return String representing version of jPDFFields
	 */	
	public static String getVersion() {
		if (Logger.isDemoMode())
			return demoTitle;
		else
			return "jPDFFields v2016R1.01";
	}
	
	/**
	 * Saves the document to an OutputStream.
	 *
	 * @param stream OutputStream of a document
	 * @param docname document name
	 * @param flatten whether to flatten the fields
	 */
	public void saveTo(OutputStream stream, String docname, boolean flatten) throws PDFException,IOException{
		// With no document or field manager this does nothing and throws nothing.
		if (document != null && document.getFieldManager() != null)
			document.getFieldManager().saveTo(stream, docname, flatten);
	}
	
	/**
	 * Saves the document to a file.
	 *
	 * @param path File storing path
	 * @param flatten whether to flatten the fields
	 */
	public void saveToFile(String path, boolean flatten) throws PDFException,IOException{
		if (document != null && document.getFieldManager() != null)
			document.getFieldManager().saveToFile(path, flatten);
	}
	
	/**
	 * Store all fields in a stream.
	 * 
	 * @param stream Output stream where fields are stored
	 * @param encoding Character encoding.
	 */
	public void exportFields(OutputStream stream, String encoding, boolean write_whole_pdf)	throws PDFException {
		if (document != null && document.getFieldManager() != null)
			document.getFieldManager().exportFields(stream, encoding, write_whole_pdf);
	}
	
	/**
	 * Load all fields from a file.
	 * 
	 * @param filename Name of file to load fields from
	 */
	public void importFieldsFromFile(String filename, boolean append) throws PDFException {
		if (document != null && document.getFieldManager() != null)
			document.getFieldManager().importFieldsFromFile(filename, append);
	}
	
	/**
	 * Store all fields in a file.
	 * 
	 * @param filename Name of file to store fields in
	 */
	public void exportFieldsToFile(String filename, boolean write_whole_pdf)	throws IOException, PDFException {
		if (document != null && document.getFieldManager() != null)
			document.getFieldManager().exportFieldsToFile(filename, write_whole_pdf);
	}
	
	public void importFields(InputStream stream, String encoding, boolean append) throws IOException,PDFException{
		if (document != null && document.getFieldManager() != null)
			document.getFieldManager().importFields(stream, encoding, append);
	}
	/**
	 * Sets options, using false for the first option.
	 */
	public void setOptions(boolean fieldTextAntiAlias, boolean fieldBackground)throws PDFException{
		applyOptions(false, fieldTextAntiAlias, fieldBackground);
	}
	
	/**
	 * Sets options on the document.
	 */
	public void applyOptions(boolean displayAnnotationsField, boolean fieldTextAntiAlias, boolean fieldBackground) throws PDFException {
		// This needs only the document, not its field manager.
		if(document!=null){
			document.configureOptions(displayAnnotationsField,fieldTextAntiAlias, fieldBackground);
		}
	}
	
	/**
	 * This is an utility method.  Returns a Vector of field objects.
	 *
	 * @return a vector of Field objects, or null if there is no document
	 */
	public Vector<FormField> getFields() {
		// Returns null, not an empty vector, when there is no document or field manager, so
		// callers must check.
		if (document != null && document.getFieldManager() != null)
			return document.getFieldManager().getFields();
		else
			return null;
	}
	
	/**
	 * This is an utility method.  Searches for a field with given name.
	 *
	 * @param fieldname A string representing the name of the field to be searched
	 * @return the matching field
	 */
	public FormField getField(String fieldname){
		// Returns null without a document or field manager.
		if (document != null && document.getFieldManager() != null)
			return document.getFieldManager().getField(fieldname);
		else
			return null;
	}
	
	/**
	 * Load all fields from a stream.
	 */
	public void readFields(InputStream stream) throws PDFException {
		if (document != null && document.getFieldManager() != null)
			document.getFieldManager().readFields(stream);
	}
	
	/**
	 * Load all fields from a file.
	 */
	public void loadFile(String filename) throws PDFException {
		if (document != null && document.getFieldManager() != null)
			document.getFieldManager().loadFile(filename);
	}
	
	/**
	 * Merges fields from an input stream with the current fields.
	 */
	public void mergeFields(InputStream stream) throws PDFException {
		if (document != null && document.getFieldManager() != null)
			document.getFieldManager().mergeFields(stream);
	}
	
	/**
	 * Load all fields from a file.
	 */
	public void loadFromFile(String filename)throws PDFException,IOException{
		if (document != null && document.getFieldManager() != null)
			document.getFieldManager().loadFromFile(filename);
	}
	
	/**
	 * Load all fields from a stream.
	 */
	public void loadFields(InputStream stream) throws PDFException, IOException{
		if (document != null && document.getFieldManager() != null)
			document.getFieldManager().loadFields(stream);
	}
	
	public void setKey(String key) throws PDFException{
		if (document != null && document.getFieldManager() != null)
			document.getFieldManager().setKey(key);
	}
	
	public void commit() throws PDFException{
		if (document != null && document.getFieldManager() != null)
			document.getFieldManager().commit();
	}

	public void setPassword(String password) throws IOException, PDFException {
		// Only the document is needed, so this works even without a field manager.
		if( document != null )
			document.applyPassword(password);
	}
	
	/**
	 * This is an utility method.  Saves the in memory PDF document
	 * into a OutputStream.
	 *
	 * @param stream OutputStream reference
	 */
	public void exportPdf(OutputStream stream) throws IOException,PDFException{
		if(document !=null)
			document.writeTo(stream);
	}
	
	/**
	 * Registers a license key.
	 * 
	 * @param key	string representing the license key
	 * @param applet	applet instance running the code
	 */
	public static void registerLicense(String key, Applet applet){
		// The byte argument selects the product for the key check. It must match the value used in
		// checkLicense and Launcher.
		Logger.registerKey(key, (byte) 21, applet);		
	}
	
	/**
	 * Checks whether the given license key is valid.
	 *
	 * @return <code> true </code> if the license key is valid.
	 */
	public static boolean checkLicense(String key){
		// Uses the same product byte as registerLicense.
		return Logger.checkKey(key, (byte) 21);
	}
	
	/**
	 * Tests if a doc was modified.
	 *
	 * @return A boolean representing the status of the PDF document
	 */
	public boolean isModified(){
		// Reports false rather than failing when there is no document or field manager.
		// hasSignatures and isReadOnly follow the same rule.
		if (document != null && document.getFieldManager() != null)
			return document.getFieldManager().isModified();
		else
			return false;
	}
	
	public boolean hasSignatures() {
		if (document != null && document.getFieldManager() != null)
			return document.getFieldManager().hasSignatures();
		else
			return false;	
	}
	
	public boolean isReadOnly() {
		if (document != null && document.getFieldManager() != null)
			return document.getFieldManager().isReadOnly();
		else
			return false;
	}
	
	/**
	 * Check for encryption
	 * @return true if document is encrypted
	 */
	public boolean isEncrypted(){
		return document.hasEncryption();
	}
	
	/*
	 * Initializes fields in all pages.
	 */
	private void initFields() throws PDFException{
		// Called from each constructor. A PDFException from any page aborts construction, and the
		// page count is read again on each pass.
		for(int i=0; i < document.getPageCount(); i++) {
			document.getPage(i).prepareFields();
		}
	}
	
	/**
	 * Checks if a form field with the given name exists
	 * 
	 * @param name Name of the field
	 * @return true if the field exists; false otherwise
	 */
	public boolean hasField(String name) throws PDFException {
		return document.containsField(name);
	}
	
	/**
	 * Runs the key request tool for jPDFFields.
	 */
	public static class Launcher extends KeyRequestTool {
		
		/**
		 * Passes the same product byte as registerLicense, along with the request file name and
		 * jar name.
		 */
		public static void main(String[] args) {
			(new Launcher()).runCommand(args, "jPDFFields v2016R1.01", (byte) 21, "jPDFFields.keyreq", "jPDFFields.jar");
		}
		
	}
}
