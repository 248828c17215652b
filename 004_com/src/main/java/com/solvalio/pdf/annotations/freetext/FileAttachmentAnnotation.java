package com.solvalio.pdf.annotations.freetext;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.FileAttachment;
import com.solvalio.pdf.annotations.support.FileAttachmentComponent;
import com.solvalio.pdf.annotations.support.FileContentSource;
import com.solvalio.pdf.annotations.support.MemoryContentSource;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.resources.impl.DocumentResources;
import com.solvalio.pdf.resources.PageResources;
import com.solvalio.pdf.settings.ImageCompression;
import com.solvalio.pdf.util.ContentSource;
import com.solvalio.pdf.util.ContentWriter;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdf.EmbeddedFile;
import com.solvalio.pdfViewer.document.FileSpecUtil;
import com.solvalio.pdfViewer.document.ViewerDocument;
import com.solvalio.xml.XmlElement;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Annotation that shows one of four icons and carries an embedded file; the file lives in fileSpec
 * and is written to the "FS" entry of the annotation dictionary only by updateFileSpec.
 */
public class FileAttachmentAnnotation extends BaseAnnotation implements FileAttachment {
	private Image attachIcon = new ImageIcon(getClass().getResource("/images/render/attach.png")).getImage();
	private Image greenPinIcon = new ImageIcon(getClass().getResource("/images/render/pingreen.png")).getImage();
	private Image labelIcon = new ImageIcon(getClass().getResource("/images/render/label.png")).getImage();
	private Image graphIcon = new ImageIcon(getClass().getResource("/images/render/graph.png")).getImage();
	/**
	 * Starts on the paperclip to match the default iconName of "Paperclip".
	 */
	private Image currentIcon = attachIcon;
	private String popupText;
	private String iconName = "Paperclip";
	private EmbeddedFile fileSpec;
	private Date creationDate;

	/**
	 * Create a FileAttachmentAnnotation with no file content.
	 * 
	 * @param dblPage
	 *            the page value passed on to the base annotation.
	 * @param pdfResources
	 *            the resources object to use for this annotation.
	 */
	public FileAttachmentAnnotation(double dblPage, DocumentResources pdfResources) {
		super(dblPage, pdfResources);

		creationDate = new Date();
		annotDict.put("CreationDate", PdfConverter.toPdfDate(creationDate)); //$NON-NLS-1$
		setColor(Color.blue);
		setPrintable(true);
		setNoRotate(true);
		setNoZoom(true);
		// An empty spec, so getFileName, getFileSize and setFileName have an object to call before
		// any content is given.
		fileSpec = new EmbeddedFile(null, null, null, null);
	}

	/**
	 * Create a FileAttachmentAnnotation with the specified file content.
	 * 
	 * @param bFileContent
	 *            the file content to be associated with this annotation.
	 * @param strFileName
	 *            the name of the file that is associated with this annotation.
	 * @param dteModDate
	 *            the modification date of the file that is associated with this annotation.
	 * @param dteCreationDate
	 *            the creation date of the file that is associated with this annotation.
	 * @param strPopupText
	 *            the popup text of this annotation.
	 * @param res
	 *            the resources object to use for this annotation.
	 * @throws IOException
	 */
	public FileAttachmentAnnotation(byte[] bFileContent, String strFileName, Date dteModDate, Date dteCreationDate,
			String strPopupText, DocumentResources res) throws IOException {
		this(0, res);

		setFile(new EmbeddedFile(strFileName, new MemoryContentSource(bFileContent), dteModDate,
				dteCreationDate), strPopupText);
	}

	/**
	 * Create a FileAttachmentAnnotation from the specified file.
	 * 
	 * @param file
	 *            file associated with annotation.
	 * @param strPopupText
	 *            popup text of annotation.
	 * @param res
	 *            resource for annotation.
	 * @throws IOException
	 */
	public FileAttachmentAnnotation(File file, String strPopupText, DocumentResources res) throws IOException {
		this(0, res);
		setFile(new EmbeddedFile(file.getName(), new FileContentSource(file), new Date(file.lastModified()),
				new Date(file.lastModified())), strPopupText);
	}

	/**
	 * Create a FileAttachmentAnnotation from the specified input stream.
	 * 
	 * @param input
	 *            the input stream associated with annotation.
	 * @param strFileName
	 *            the name of the file associated with annotation.
	 * @param dteModDate
	 *            the modification date of the file associated with this annotation.
	 * @param dteCreationDate
	 *            the creation date of the file associated with this annotation
	 * @param strPopupText
	 *            popup text of annotation.
	 * @param res
	 *            resource for annotation.
	 * @throws IOException
	 */
	public FileAttachmentAnnotation(InputStream input, String strFileName, Date dteModDate, Date dteCreationDate,
			String strPopupText, DocumentResources res) throws IOException {
		this(0, res);
		setFile(new EmbeddedFile(strFileName, new MemoryContentSource(input), dteModDate, dteCreationDate), strPopupText);
	}

	/**
	 * Uses spec as the file and strPopupText as the popup text; the "FS" and "Contents" entries are
	 * written by updateFileSpec and setPopupText.
	 */
	private void setFile(EmbeddedFile spec, String strPopupText) throws IOException {
		fileSpec = spec;
		try {
			updateFileSpec();
		} catch (PDFException e) {
			throw new IOException(e.getMessage());
		}
		setPopupText(strPopupText);
	}

	@Override
	public String getSubtype() {
		return "FileAttachment";
	}

	/**
	 * get the editor component for this annotation.
	 * 
	 * @param ptEvent
	 *            event to be handled.
	 * @param pdfview
	 *            handling component.
	 */
	@Override
	public JComponent createEditorComponent(Point2D ptEvent, IPDFActionHandler pdfview) {
		return new FileAttachmentComponent(this, ptEvent, pdfview);
	}

	/**
	 * Draw the annotation, creating its appearance first if there is none.
	 */
	@Override
	public void draw(Graphics g) {

		try {
			// The appearance is built lazily on the first draw and reused after that.
			if (getAppearanceStream() == null) {
				createAppearance();
			}
			paintAppearance((Graphics2D) g);
		} catch (PDFException e) {
			Logger.log(e);
		}
	}

	@Override
	protected void drawAppearance(ContentWriter pageContentsWriter) throws PDFException {
		// Make sure we have the correct icon.
		revalidate();

		// A composite is only set for partial opacity; at 1 the default painting is kept.
		if (getOpacity() < 1f) {
			// apply opacity
			pageContentsWriter.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getOpacity()), null,
					null);
		}

		/*
		 * scale image to fit rectangle
		 */
		pageContentsWriter.transform(AffineTransform.getScaleInstance(getRectangle().getWidth(), getRectangle().getHeight()));

		pageContentsWriter.drawImage(currentIcon, new ImageCompression());
	}

	/*
	 * pick the icon that matches the icon name and refit the rectangle to it
	 */
	@Override
	public void revalidate() {
		// Any name other than Graph, Paperclip or Tag, including "PushPin", gets the green pin
		// icon.
		if (ColorUtil.isEqual(getIconName(), "Graph")) {
			currentIcon = graphIcon;
		} else if (ColorUtil.isEqual(getIconName(), "Paperclip")) {
			currentIcon = attachIcon;
		} else if (ColorUtil.isEqual(getIconName(), "Tag")) {
			currentIcon = labelIcon;
		} else {
			currentIcon = greenPinIcon;
		}
		// Re-setting the current rectangle snaps its size to the new icon when there is no
		// appearance stream.
		setRectangle(getRectangle());
	}

	/**
	 * Does this object support being printed?
	 */
	@Override
	public boolean isPrintable() {
		return false;
	}

	/**
	 * Get the name of the icon to display for this annotation.
	 * 
	 * @return the name of the icon that represents this annotation.
	 */
	@Override
	public String getIconName() {
		return iconName;
	}

	/**
	 * Get the text to display when the mouse is moved over the annotation
	 * 
	 * @return the value of the popup text to be displayed.
	 */
	@Override
	public String getPopupText() {
		return popupText;
	}

	/**
	 * Set the text that will be displayed when the mouse is moved over the annotation.
	 * 
	 * @param text
	 *            the text to be displayed in a popup window when the mouse is over the annotation.
	 */
	@Override
	public void setPopupText(String text) {
		popupText = text;
		// The field is updated even when there is no dictionary to mirror it into.
		if (annotDict != null) {
			if (text != null) {
				annotDict.put("Contents", new PdfString(text));
			} else {
				annotDict.remove("Contents");
			}
		}
	}

	@Override
	public void setIconName(String iconName) {
		// The name must be stored before revalidate, which reads it back through getIconName.
		this.iconName = iconName;
		invalidateAppearance();
		revalidate();

		if (annotDict != null) {
			if (iconName != null) {
				annotDict.put("Name", new PdfName(iconName));
			} else {
				annotDict.remove("Name");
			}
		}
	}

	@Override
	public void setColor(Color color) {
		super.setColor(color);
		revalidate();
	}

	/**
	 * Sets the byte content of the file and clears the creation and modification dates.
	 * 
	 * @param byContent
	 *            the content to set the file to.
	 * @throws IOException
	 * @throws PDFException
	 */
	@Override
	public void setFileContents(byte[] byContent) throws PDFException, IOException {
		// Passing null dates clears both dates on the file spec.
		setFileContentsAndDates(byContent, null, null);

	}

	/**
	 * Set the content of the file and the modification and creation dates
	 * 
	 * @param byContent
	 * @param dteModificationDate
	 * @param dteCreationDate
	 * @throws PDFException
	 * @throws IOException
	 */
	public void setFileContentsAndDates(byte[] byContent, Date dteModificationDate, Date dteCreationDate)
			throws PDFException, IOException {
		fileSpec.setSource(new MemoryContentSource(byContent));
		fileSpec.setModDate(dteModificationDate);
		fileSpec.setCreationDate(dteCreationDate);
		updateFileSpec();
	}

	/**
	 * Sets the content of the file from an input stream
	 * 
	 * @param in
	 * @throws PDFException
	 * @throws IOException
	 */
	@Override
	public void setFileContents(InputStream in) throws PDFException, IOException {
		setFileContentsAndDates(in, null, null);
	}

	/**
	 * Set the content of the file from an input stream and the modification and creation dates
	 * 
	 * @param in
	 * @param dteModificationDate
	 * @param dteCreationDate
	 * @throws PDFException
	 * @throws IOException
	 */
	public void setFileContentsAndDates(InputStream in, Date dteModificationDate, Date dteCreationDate)
			throws PDFException, IOException {
		fileSpec.setSource(new MemoryContentSource(in));
		fileSpec.setModDate(dteModificationDate);
		fileSpec.setCreationDate(dteCreationDate);
		updateFileSpec();
	}

	/**
	 * Sets the content of the file from a file
	 * 
	 * @param fileContents
	 * @throws PDFException
	 * @throws IOException
	 */
	@Override
	public void setFileContents(File fileContents) throws PDFException, IOException {
		fileSpec.setSource(new FileContentSource(fileContents));
		// Both dates come from the file's last-modified time.
		fileSpec.setCreationDate(new Date(fileContents.lastModified()));
		fileSpec.setModDate(new Date(fileContents.lastModified()));
		updateFileSpec();
	}

	/**
	 * Sets the content of the file and the modification and creation dates from a content source
	 * 
	 * @param source
	 * @param dteModificationDate
	 * @param dteCreationDate
	 * @throws PDFException
	 */
	public void setFileContentsAndDates(ContentSource source, Date dteModificationDate, Date dteCreationDate)
			throws PDFException {
		fileSpec.setSource(source);
		fileSpec.setModDate(dteModificationDate);
		fileSpec.setCreationDate(dteCreationDate);
		updateFileSpec();
	}

	/**
	 * Get the name of the file associated with this object
	 * 
	 * @return the file name
	 */
	@Override
	public String getFileName() {
		return fileSpec.getFileName();
	}

	/**
	 * Set the name of the file associated with this object.
	 * 
	 * @param strFileName
	 *            name of the file associated with this object
	 */
	@Override
	public void setFileName(String strFileName) {
		// Only the in-memory spec changes; an existing "FS" dictionary keeps its old "UF" and "F"
		// names, as updateFileSpec only writes them when creating a new one.
		fileSpec.setFileName(strFileName);
	}

	/**
	 * Get the size of the byte file content associated with this annotation.
	 * 
	 * @return the size (in bytes) of the content associated with this file
	 * @throws PDFException
	 * @throws IOException
	 */
	@Override
	public int getFileSize() throws IOException, PDFException {
		return fileSpec.getSize();
	}

	/**
	 * Get the deflated contents of the file attachment
	 * 
	 * @return Deflated contents
	 */
	@Override
	public byte[] getDeflatedContents() throws IOException, PDFException {
		if (fileSpec != null) {
			return fileSpec.getDeflatedContents();
		}
		return null;
	}

	/**
	 * Get the associated file as an input stream for this object.
	 * 
	 * @return the input stream containing the file content associated with this annotation.
	 */
	@Override
	public InputStream getInputStream() throws IOException, PDFException {
		if (fileSpec != null) {
			return fileSpec.getInputStream();
		}
		return null;
	}

	/**
	 * Calculates the checksum for the file attachments content
	 * 
	 * @return the checksum
	 * @throws PDFException
	 */
	@Override
	public byte[] getCheckSum() throws PDFException, IOException {
		if (fileSpec != null) {
			return fileSpec.getCheckSum();
		}
		return null;
	}

	@Override
	public Rectangle2D getRectangle() {
		// Without an appearance stream the size is always the icon's pixel size, not the stored
		// one.
		if (getAppearanceStream() != null) {
			return new Rectangle2D.Double(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
		} else {
			return new Rectangle2D.Double(rectangle.x, rectangle.y, currentIcon.getWidth(null),
					currentIcon.getHeight(null));
		}
	}

	@Override
	public void setRectangle(Rectangle2D bounds) {
		// Only the position is taken from bounds; the size is kept or taken from the icon,
		// matching isResizable returning false.
		if (getAppearanceStream() != null) {
			super.setRectangle(new Rectangle2D.Double(bounds.getX(), bounds.getY(), rectangle.width, rectangle.height));
		} else {
			super.setRectangle(new Rectangle2D.Double(bounds.getX(), bounds.getY(), currentIcon.getWidth(null),
					currentIcon.getHeight(null)));

		}
	}

	@Override
	public void writeContents(OutputStream outStream) throws IOException {
		fileSpec.write(outStream);
	}

	@Override
	public void saveFile(File destFile) throws PDFException, IOException {
		fileSpec.saveFile(destFile);
	}

	@Override
	protected void readProperties(PdfDictionary dict, PageResources resources, ViewerDocument doc,
			double dblPageHeight) throws PDFException {
		String strPopup = null;
		// A missing "Contents" entry leaves the popup text null.
		if (dict.get("Contents") != null) {
			strPopup = ((PdfString) dict.get("Contents")).getText();
		}

		String strIconName = "Paperclip";
		if (dict.get("Name") != null) {
			strIconName = dict.get("Name").asString();
		}

		PdfDictionary PDFFileSpec = (PdfDictionary) dict.get("FS");
		// Without "FS" the current fileSpec is kept.
		if (PDFFileSpec != null) {
			fileSpec = EmbeddedFile.fromFileSpec(PDFFileSpec);
		}
		popupText = strPopup;
		iconName = strIconName;

		PdfObject obj = dict.get("CreationDate");
		// A creation date that is not a string is treated as absent.
		if (obj instanceof PdfString) {
			creationDate = PdfConverter.parsePdfDate(obj.asString());
		} else {
			creationDate = null;
		}

	}

	private void updateFileSpec() throws PDFException {
		try {
			// Only content of at least one byte is embedded; empty content drops the "FS" entry.
			if (annotDict != null && getFileSize() > 0) {
				// Reuse the existing file specification dictionary of this annotation if there is one;
				// the new file replaces the existing one.
				PdfDictionary fileSpecDict = (PdfDictionary) annotDict.get("FS");

				if (fileSpecDict == null) {
					// We have no existing filespec. Create a new one.
					fileSpecDict = new PdfDictionary();
					fileSpecDict.put("Type", new PdfName("Filespec"));
					fileSpecDict.put("UF", new PdfString(getFileName()));
					fileSpecDict.put("F", new PdfString(FileSpecUtil.toFileSpecName(getFileName())));
				}

				PdfDictionary paramsDict = new PdfDictionary();
				paramsDict.put("Size", new PdfNumber(getFileSize()));
				byte[] checkSum = getCheckSum();
				// The checksum goes in as a PdfString built from raw bytes, with the extra
				// argument 1.
				paramsDict.put("CheckSum", new PdfString(checkSum, 1));
				if (fileSpec.getModDate() != null) {
					paramsDict.put("ModDate", PdfConverter.toPdfDate(fileSpec.getModDate()));
				}

				if (fileSpec.getCreationDate() != null) {
					paramsDict.put("CreationDate", PdfConverter.toPdfDate(fileSpec.getCreationDate()));
				}

				PdfStream streamDict = new PdfStream();
				streamDict.put("Type", new PdfName("EmbeddedFile"));
				streamDict.put("Params", paramsDict);
				// The data set below is already deflated, so the stream is marked FlateDecode
				// instead of being compressed again.
				streamDict.put("Filter", new PdfName("FlateDecode"));
				streamDict.setDataWithFilter(getDeflatedContents(), "FlateDecode");

				PdfDictionary efDict = new PdfDictionary();
				// The embedded stream is stored as an indirect object, as is the file spec
				// dictionary.
				efDict.putIndirect("F", streamDict);
				fileSpecDict.put("EF", efDict);

				annotDict.putIndirect("FS", fileSpecDict);

			} else {
				/*
				 * Remove the File Spec from the document.
				 */
				annotDict.remove("FS");
			}
		} catch (IOException e) {
			// I/O failures from reading the content are rethrown as PDFException with the original
			// message.
			throw new PDFException("Error attaching file to the document: " + e.getMessage()); //$NON-NLS-1$
		}
	}

	@Override
	protected XmlElement toXfdf() throws PDFException {
		XmlElement fileAttach = new XmlElement("fileattachment"); //$NON-NLS-1$ 

		/*
		 * Get the Filespecification dictionary
		 */
		PdfDictionary fileSpecDict = null;
		// Without a dictionary the element is returned with no file name and no data.
		if (annotDict == null) {
			return fileAttach;
		}

		fileSpecDict = (PdfDictionary) annotDict.get("FS");
		if (fileSpecDict != null) {
			/**
			 * Get the filename
			 */
			String fileName = null;
			// "UF" is preferred; "F" is only read when "UF" is absent.
			PdfString charstring = (PdfString) fileSpecDict.get("UF");

			// try to get UF
			if (charstring != null) {
				fileName = charstring.getText();

				// try F if UF was not found
			} else {
				charstring = (PdfString) fileSpecDict.get("F");
				if (charstring != null) {
					fileName = charstring.getText();
				}
			}
			// add element/filename to fileattachment element
			if (fileName != null) {
				fileAttach.setAttribute("file", fileName);
			}
			// add elements/data to fileattachment element
			/**
			 * Get the stream dictionaries
			 */
			PdfDictionary EFDict = (PdfDictionary) fileSpecDict.get("EF");
			if (EFDict != null) {
				PdfStream streamDict = (PdfStream) EFDict.get("F");
				if (streamDict != null) {
					// The decoded data is deflated again so the XFDF data matches its FlateDecode
					// filter attribute.
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					DeflaterOutputStream dos = new DeflaterOutputStream(out);
					try {
						dos.write(streamDict.getDecodedBytes());
						dos.flush();
						dos.close();
						String data = ColorUtil.toHex(out.toByteArray());
						if (data != null) {
							XmlElement child = new XmlElement("data"); //$NON-NLS-1$
							child.setAttribute("mode", "raw"); //$NON-NLS-1$ //$NON-NLS-2$
							child.setAttribute("encoding", "hex"); //$NON-NLS-1$ //$NON-NLS-2$
							child.setAttribute("filter", "FlateDecode"); //$NON-NLS-1$ //$NON-NLS-2$
							child.setText(data);
							// Two hex digits per byte, so the length is the compressed byte count;
							// 6 hex characters give a length of 3.
							child.setAttribute("length", data.length() / 2); //$NON-NLS-1$
							fileAttach.addChild(child);
						}
					} catch (Throwable e) {
						throw new PDFException("Error in AnnotUtil.writeXFDF - error deflating file attachment: " + e.getMessage()); //$NON-NLS-1$
					}
				}
			}
		}
		return fileAttach;
	}

	/**
	 * Builds the file attachment entries of annot from an XFDF element; the stream stays empty
	 * when there is no data child.
	 */
	protected static void applyXfdf(XmlElement element, PdfDictionary annot) throws PDFException{
		
		annot.put("Subtype", new PdfName("FileAttachment"));

		PdfStream stream = new PdfStream();
		XmlElement dataElement = element.getChild("data");
		if (dataElement != null) {
			PdfValueUtils.readData(dataElement, stream);
		}
		PdfDictionary filespecDict = new PdfDictionary();
		// If a file name has been specified on the element.
		if (element.getAttribute("file") != null) {
			String fileName = element.getAttribute("file");
			filespecDict.put("UF", new PdfString(fileName));
			// "UF" keeps the name as given, while "F" gets the form produced by FileSpecUtil.
			filespecDict.put("F", new PdfString(FileSpecUtil.toFileSpecName(fileName)));
		}

		PdfDictionary streamDict = new PdfDictionary();
		streamDict.putIndirect("F", stream);
		filespecDict.put("EF", streamDict);
		annot.put("FS", filespecDict);		
	} 

	/**
	 * A new vector is returned on each call, so callers may change it freely.
	 */
	public static Vector<String> getIconNames() {
		Vector<String> names = new Vector<String>();
		names.add("Graph");
		names.add("Paperclip");
		names.add("PushPin");
		names.add("Tag");
		return names;
	}

	public IEmbeddedFile getEmbeddedFile() {
		return fileSpec;
	}

	@Override
	public String getLocalizedSubtype() {
		return Messages.get("FileAttachment");
	}
	
	@Override
	public BaseAnnotation copy() {
		try {
			FileAttachmentAnnotation newAnnot = new FileAttachmentAnnotation(getDblPage(), getResources());

			// The icon name is set after the copied properties, so the copy is refitted to that
			// icon.
			copyPropertiesTo(newAnnot);
			newAnnot.setIconName(getIconName());
			newAnnot.setFileName(getFileName());
			// The source object is handed over as-is and the dates are kept, rather than calling
			// the byte or file setters, which would reset them.
			newAnnot.setFileContentsAndDates(fileSpec.getSource(), fileSpec.getModDate(), fileSpec
					.getCreationDate());

			return newAnnot;
		} catch (PDFException e) {
			Logger.log(e);
		}
		return null;
	}

	@Override
	public boolean isFileAttachment() {
		return true;
	}
	
	@Override
	public Date getCreationDate() {
		return creationDate;
	}
	
	/**
	 * Override default implementation
	 */
	@Override
	public boolean isResizable() {
		return false;
	}
}
