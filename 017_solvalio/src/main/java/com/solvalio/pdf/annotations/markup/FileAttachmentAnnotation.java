/*
 * A note-style markup annotation that carries an embedded file. Content from bytes, a stream, a
 * file or a ContentSource is wrapped in an EmbeddedFile, and updateFileSpec copies it into the
 * annotation dictionary's FS file specification as a FlateDecode EmbeddedFile stream with Size and
 * CheckSum parameters. readAnnotation rebuilds the file, popup text and icon name from an existing
 * dictionary, while toXfdf and fromXfdf convert the FS entry to and from an XFDF fileattachment
 * element. Without an appearance stream, draw paints one of four bundled icons that revalidate
 * picks from the icon name. The setters write through to annotDict only when that dictionary
 * exists.
 */
package com.solvalio.pdf.annotations.markup;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.FileAttachment;
import com.solvalio.pdf.annotations.support.FileAttachmentComponent;
import com.solvalio.pdf.annotations.support.FileContentSource;
import com.solvalio.pdf.annotations.support.MemoryContentSource;
import com.solvalio.pdf.content.source.StreamContent;
import com.solvalio.pdf.document.page.PageContext;
import com.solvalio.pdf.resources.PageResources;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.util.ContentSource;
import com.solvalio.pdf.util.Localization;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdfViewer.actions.IPDFActionHandler;
import com.solvalio.pdfViewer.document.DocumentContext;
import com.solvalio.pdf.EmbeddedFile;
import com.solvalio.xml.XmlElement;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class FileAttachmentAnnotation extends NoteAnnotation implements FileAttachment {
	/**
	 * Each instance loads all four icon images from classpath resources up front, so revalidate
	 * can switch between them without further loading.
	 */
	private Image attachIcon = new ImageIcon(this.getClass().getResource("/images/render/attach24.png")).getImage(); //$NON-NLS-1$
	private Image greenPinIcon = new ImageIcon(this.getClass().getResource("/images/render/pingreen24.png")).getImage(); //$NON-NLS-1$
	private Image tagIcon = new ImageIcon(this.getClass().getResource("/images/render/label24.png")).getImage(); //$NON-NLS-1$
	private Image graphIcon = new ImageIcon(this.getClass().getResource("/images/render/graph24.png")).getImage(); //$NON-NLS-1$
	
	/**
	 * Starts on the paperclip image, which matches the default iconName of "Paperclip".
	 */
	private Image currentIcon = attachIcon;

	private String popupText;
	private String iconName = "Paperclip"; //$NON-NLS-1$
	private EmbeddedFile embeddedFile;
	
	/**
	 * The EmbeddedFile built with a null name and null source is a placeholder until a content
	 * setter, another constructor or readAnnotation replaces it.
	 */
	public FileAttachmentAnnotation(double pageRotation, PageContext pageInfo){
		super(pageRotation, pageInfo);
		setColor(Color.blue);
		setPrintable(true);
		setNoRotate(true);
		setNoZoom(true);
		
		embeddedFile = new EmbeddedFile(null, null);
	}
	
	/**
	 * Chains to the base constructor with rotation 0 and then replaces the placeholder file. A
	 * PDFException from updateFileSpec is rethrown as an IOException that keeps only the message.
	 * The popup text is set last.
	 */
	public FileAttachmentAnnotation(byte[] contents, String name, String desc, PageContext pageInfo) throws IOException {
		this(0, pageInfo);
		embeddedFile = new EmbeddedFile(name, new MemoryContentSource(contents));
		try {
			updateFileSpec();
		} catch (PDFException e){
			throw new IOException(e.getMessage());
		}
		setPopupText(desc);
	}

	public FileAttachmentAnnotation(File attachmentFile, String desc, PageContext pageInfo) throws IOException {
		this(0, pageInfo);
		embeddedFile = new EmbeddedFile(attachmentFile.getName(), new FileContentSource(attachmentFile));	
		try {
			updateFileSpec();
		} catch (PDFException e){
			throw new IOException(e.getMessage());
		}
		setPopupText(desc);
	}

	public FileAttachmentAnnotation(InputStream contents, String name, String desc, PageContext pageInfo) throws IOException {
		this(0, pageInfo);
		embeddedFile = new EmbeddedFile(name, new MemoryContentSource(contents));
		try {
			updateFileSpec();
		} catch (PDFException e){
			throw new IOException(e.getMessage());
		}
		setPopupText(desc);
	}
	
	public String getSubtype() {
		return "FileAttachment"; //$NON-NLS-1$
	}

	public JComponent createComponent(Point2D desiredLocation, IPDFActionHandler actionHandler){
		return new FileAttachmentComponent(this, desiredLocation, actionHandler);
	}
	
	/**
	 * An existing appearance stream always takes precedence; otherwise the icon is drawn at the
	 * local origin, blended with SRC_OVER at the annotation's opacity.
	 */
	public void draw(Graphics g){
		Graphics2D g2D = (Graphics2D)g;
		
		if (getAppearanceStream() != null){
			drawAppearance(g2D);
		} else {
		 
			// Restores an icon from the current icon name if currentIcon has been cleared.
			if (currentIcon == null)
				revalidate();
					
			g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getOpacity()));
			g2D.drawImage(currentIcon, 0, 0, null);
		}
	}
	 
	/**
	 * "Graph", "Paperclip" and "Tag" map to their own images. Any other name, including "PushPin"
	 * from getIconNames, gets the green pin.
	 */
	public void revalidate(){
	 	if (ColorUtil.isEqual(getIconName(), "Graph")) //$NON-NLS-1$
	 		currentIcon = graphIcon;
	 	else if (ColorUtil.isEqual(getIconName(), "Paperclip")) //$NON-NLS-1$
	 		currentIcon = attachIcon;
	 	else if (ColorUtil.isEqual(getIconName(), "Tag")) //$NON-NLS-1$
	 		currentIcon = tagIcon;
	 	else
			currentIcon = greenPinIcon;
	}
	 
	public boolean isPrintable(){
		return false;
	}
	
	public String getIconName(){
		return iconName;
	}
	
	public String getPopupText(){
		return popupText; 
	}
	
	/**
	 * The field is always updated; the Contents entry is set, or removed for null, only once a
	 * dictionary exists.
	 */
	public void setPopupText(String popupText){
		this.popupText = popupText;
		if (annotDict != null){
			if (popupText != null)
				annotDict.set("Contents", new PdfString(popupText)); //$NON-NLS-1$
			else
				annotDict.remove("Contents"); //$NON-NLS-1$
		}
	}
	
	/**
	 * Invalidates the cached appearance so it is regenerated, swaps the drawn icon, and then
	 * mirrors the name into the Name entry or removes that entry for null.
	 */
	public void setIconName(String iconName){
		this.iconName = iconName;
		
		invalidateAppearance();
		revalidate();
		
		if (annotDict != null){
			if (iconName != null)
				annotDict.set("Name", new PdfName(iconName)); //$NON-NLS-1$
			else
				annotDict.remove("Name"); //$NON-NLS-1$
		}
	}

	@Override
	public void setColor(Color annotColor) {
		super.setColor(annotColor);
		
		// Refresh the current icon after a color change
		revalidate();
	}

	/**
	 * Each content setter replaces the data source and then rewrites FS, so the dictionary's size,
	 * checksum and stream follow the new content.
	 */
	public void setFileContents(byte[] contents) throws PDFException, IOException{
		embeddedFile.setSource(new MemoryContentSource(contents));
		updateFileSpec();
	}

	public void setFileContents(InputStream contents) throws PDFException, IOException{
		embeddedFile.setSource(new MemoryContentSource(contents));
		updateFileSpec();
	}

	public void setFileContents(File file) throws PDFException, IOException{
		embeddedFile.setSource(new FileContentSource(file));
		updateFileSpec();
	}

	public void setDataSource(ContentSource dataSource) throws PDFException{
		embeddedFile.setSource(dataSource);
		updateFileSpec();
	}

	public String getFileName() {
		return embeddedFile.getFileName();
	}

	public void setFileName(String fileName) {
		embeddedFile.setFileName(fileName);		
	}
	
	public int getFileSize() throws IOException, PDFException{
		return embeddedFile.getSize();
	}
	
	/**
	 * These three accessors return null when no embedded file is held, rather than throwing.
	 */
	public byte[] getDeflatedContents() throws IOException, PDFException{
		if (embeddedFile != null)
			return embeddedFile.getDeflatedContents();
		return null;
	}

	public InputStream getInputStream () throws IOException, PDFException{
		if (embeddedFile != null)
			return embeddedFile.getInputStream();
		return null;
	}

	public byte[] getCheckSum() throws PDFException, IOException{
		if (embeddedFile != null)
			return embeddedFile.getCheckSum();
		return null;
	}

	/**
	 * Without an appearance stream the bounds are fixed at 24 by 24, the pixel size of the bundled
	 * icons, at the stored origin.
	 */
	public Rectangle2D getRectangle(){
		if (getAppearanceStream() != null)
			return new Rectangle2D.Double(bounds.x, bounds.y, bounds.width, bounds.height);
		else
			return new Rectangle2D.Double(bounds.x, bounds.y, 24, 24);
	}
	
	public void writeContents(OutputStream output) throws IOException{
		embeddedFile.write(output);
	}
	
	public void saveFile(File file) throws PDFException, IOException{
		embeddedFile.saveFile(file);
	}
	
	/**
	 * Reads Contents and Name, with Name defaulting to "Paperclip". The file name comes from FS/F
	 * and the data from FS/EF/F; if either is absent it stays null, and StreamContent is built
	 * around a null stream. The fields are assigned directly instead of through the setters, so
	 * reading never rewrites the dictionary.
	 */
	protected void readAnnotation(PdfDictionary dict, PageResources resources, DocumentContext docContext, double ppi) throws PDFException {
		String popupText = null;
		if (dict.get("Contents") != null) //$NON-NLS-1$
			popupText = ((PdfString)dict.get("Contents")).getText(); //$NON-NLS-1$

		String iconName = "Paperclip"; //$NON-NLS-1$
		if (dict.get("Name") != null) //$NON-NLS-1$
			iconName = dict.get("Name").asString(); //$NON-NLS-1$
		
		String fileName = null;
		PdfStream embFile = null;
		
		PdfDictionary fs = (PdfDictionary)dict.get("FS"); //$NON-NLS-1$
		if (fs != null){
			PdfString f = (PdfString)fs.get("F"); //$NON-NLS-1$
			if (f != null)
				fileName = f.getText();
			
			PdfDictionary ef = (PdfDictionary)fs.get("EF"); //$NON-NLS-1$
			
			if (ef != null)
				embFile = (PdfStream)ef.get("F"); //$NON-NLS-1$
		}
		
		StreamContent contents = new StreamContent(embFile);
		
		embeddedFile = new EmbeddedFile(fileName, contents);
		
		this.popupText = popupText;
		this.iconName = iconName;
		revalidate();
	}
	
	/**
	 * When a dictionary exists and the file size is above zero, the existing FS is reused or a new
	 * Filespec is built, and a fresh EF/F stream replaces any old one. If the size is zero, FS is
	 * removed. An IOException is wrapped as a PDFException with the message prefixed.
	 */
	private void updateFileSpec() throws PDFException{
		try {
			if (annotDict != null && getFileSize() > 0){			
				PdfDictionary fs = (PdfDictionary)annotDict.get("FS"); //$NON-NLS-1$
				// An existing FS keeps its old F file name; only its EF entry is replaced below.
				if (fs == null){
					fs = new PdfDictionary();
					fs.put("Type", new PdfName("Filespec")); //$NON-NLS-1$ //$NON-NLS-2$
					fs.put("F", new PdfString(getFileName())); //$NON-NLS-1$
				}
				
				PdfDictionary params = new PdfDictionary();
				params.put("Size", new PdfInteger(getFileSize())); //$NON-NLS-1$
				params.put("CheckSum", new PdfString(getCheckSum(), 1)); //$NON-NLS-1$
	
				// The Filter entry must agree with setData receiving deflated bytes, or readers
				// would decode raw data as Flate.
				PdfStream filterStream = new PdfStream();
				filterStream.put("Type", new PdfName("EmbeddedFile")); //$NON-NLS-1$ //$NON-NLS-2$
				filterStream.put("Params", params); //$NON-NLS-1$
				filterStream.put("Filter", new PdfName("FlateDecode"))	;			 //$NON-NLS-1$ //$NON-NLS-2$
				filterStream.setData(getDeflatedContents());
				
				PdfDictionary ef = new PdfDictionary();
				ef.putIndirect("F", filterStream); //$NON-NLS-1$
				fs.put("EF", ef); //$NON-NLS-1$
				
				// FS is stored as an indirect object here, whereas fromXfdf stores it directly.
				annotDict.setIndirect("FS", fs); //$NON-NLS-1$
				
			} else if (annotDict != null)
				annotDict.remove("FS"); //$NON-NLS-1$
			
		} catch (IOException e){
			throw new PDFException("Error attaching file to the document: " + e.getMessage()); //$NON-NLS-1$
		}
	}
	
	/**
	 * Without a dictionary an empty element is returned. A deflate failure is thrown as a
	 * PDFException instead of leaving the element without data.
	 */
	protected XmlElement toXfdf() throws PDFException{
		// The element is created first so a missing dictionary, FS or EF still yields an empty
		// fileattachment element.
		XmlElement fileAttachmentNode = new XmlElement("fileattachment"); //$NON-NLS-1$
		if (annotDict == null)
			return fileAttachmentNode;
		
		PdfDictionary fs = (PdfDictionary)annotDict.get("FS"); //$NON-NLS-1$
		if (fs != null){
			PdfString f = (PdfString)fs.get("F"); //$NON-NLS-1$
			if (f != null)
				fileAttachmentNode.setAttribute("file", f.getText()); //$NON-NLS-1$
			
			PdfDictionary ef = (PdfDictionary)fs.get("EF"); //$NON-NLS-1$
			if (ef != null){
				PdfStream contents = (PdfStream)ef.get("F"); //$NON-NLS-1$
				if (contents != null){
				
					// Deflate the decoded stream data for the XFDF data element.
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					DeflaterOutputStream dos = new DeflaterOutputStream(bos);
					
					try {
						// The stream is decoded first so that any filter it already carries is
						// removed before the single deflate pass applied here.
						dos.write(contents.getDecodedBytes());
						dos.flush();
						dos.close();
						
						// The length attribute counts bytes, not hex digits: 10 deflated bytes
						// give a 20-character string and length 10.
						String s = ColorUtil.toHex(bos.toByteArray());
						if (s != null){
							XmlElement data = new XmlElement("data"); //$NON-NLS-1$
							data.setAttribute("mode", "raw"); //$NON-NLS-1$ //$NON-NLS-2$
							data.setAttribute("encoding", "hex"); //$NON-NLS-1$ //$NON-NLS-2$
							data.setAttribute("filter", "FlateDecode"); //$NON-NLS-1$ //$NON-NLS-2$
							data.setText(s);
							data.setInt("length", s.length()/2); //$NON-NLS-1$
												
							fileAttachmentNode.addChild(data);
						}	
					} catch (Throwable t){
						throw new PDFException("Error in AnnotUtil.writeXFDF - error deflating file attachment: " + t.getMessage()); //$NON-NLS-1$
					}
				}
			}
		}
		
		return fileAttachmentNode;
	}
	
	/**
	 * Builds the dictionary entries from XFDF. Without a data child the EF/F stream stays empty,
	 * and without a file attribute FS has no F name.
	 */
	protected static void fromXfdf (XmlElement annotNode, PdfDictionary dict) throws PDFException{
		dict.put("Subtype", new PdfName("FileAttachment")); //$NON-NLS-1$ //$NON-NLS-2$
		
		//#Data Output Stream#
		PdfStream dataStream = new PdfStream();
		
		XmlElement dataNode = annotNode.getChild("data"); //$NON-NLS-1$
		if (dataNode != null){
			AnnotationUtil.readXfdfData(dataNode, dataStream);
		}
		
		PdfDictionary fs = new PdfDictionary();
		if (annotNode.getAttribute("file") != null) //$NON-NLS-1$
			fs.put("F", new PdfString(annotNode.getAttribute("file"))); //$NON-NLS-1$ //$NON-NLS-2$
		
		PdfDictionary ef = new PdfDictionary();
		
		ef.putIndirect("F", dataStream); //$NON-NLS-1$
		fs.put("EF", ef); //$NON-NLS-1$
			
		dict.put("FS", fs); //$NON-NLS-1$
	}
	
	/**
	 * A new Vector is built on each call, so a caller can change it without affecting later calls.
	 */
	public static Vector getIconNames(){
		Vector names = new Vector();
		names.add("Graph"); //$NON-NLS-1$
		names.add("Paperclip"); //$NON-NLS-1$
		names.add("PushPin"); //$NON-NLS-1$
		names.add("Tag"); //$NON-NLS-1$
		
		return names;
	}

	public IEmbeddedFile getEmbeddedFile() {
		return embeddedFile;
	}

	@Override
	public String getDisplayName() {
		return Localization.messages.getString("FileAttachment"); //$NON-NLS-1$
	}
}
