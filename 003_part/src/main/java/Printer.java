/*
 * Applet form that lets the user pick a printer and sends one or two files to it. init loads a
 * tiled background, fills the printer choice from the installed print services and places the
 * controls. The Aceptar button reads applet parameters and decodes the file name with decodificar.
 * It then hands the files and the selected printer index to imprimir, which prints images through
 * DocumentoConImagen and everything else as PDF. Results go back to the hosting page by calling
 * its JavaScript functions aceptar or cancelar.
 */
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PasswordDialog;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdfPrint.PDFPrint;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.net.MalformedURLException;
import java.net.URL;

import javax.print.PrintService;
import javax.swing.SwingUtilities;

public class Printer extends Applet implements IPassword, ActionListener{
    Image bgImage = null;
    Choice imp = new Choice();
    Label num = new Label();
    String items[] = null;
    Button ok = new Button();
    Button cancel = new Button();
    /**
     * Builds a null-layout form with absolute pixel bounds; the item parameter is shown as is in
     * the label and later parsed as the copy count.
     */
    public void init(){
        try{
            MediaTracker tracker = new MediaTracker(this);
            bgImage = getImage(new URL(getCodeBase(), "imprimir.jpg"));
            tracker.addImage(bgImage, 0);
            tracker.waitForAll();
            // An image that fails to load has no size to tile by, so the plain background is used.
            if(tracker.isErrorAny()) bgImage = null;
        }catch(Exception e){
            e.printStackTrace();
        }	
        this.setLayout(null);
        items = lista();
        for(int i=0; i<items.length; i++){
            imp.addItem(items[i]);
        }
        imp.setBounds(80,30,220,20);
        add(imp); 
        num.setText(getParameter("item"));
        num.setBounds(363, 175, 25, 17);
        add(num);
        ok.setLabel("Aceptar");
        ok.setBounds(305,340,70,23);
        add(ok);
        cancel.setLabel("Cancelar");
        cancel.setBounds(380,340,70,23);
        add(cancel);
        ok.addActionListener(this);
        cancel.addActionListener(this); 
        ok.requestFocus();
    }
    /**
     * Calls paint directly, skipping the default clear, since paint either covers the whole area
     * with tiles or clears it itself.
     */
    public void update(Graphics g){
        paint(g);
    }
    public void paint(Graphics g){
        if(bgImage!=null){
            // Tiles the image row by row; for a 100 by 50 image on a 450 by 300 applet, tiles
            // start at x 0 to 400 and y 0 to 250.
            for(int y=0, x=0; y<getSize().height; y+=bgImage.getHeight(null)){
                for(x=0; x<getSize().width; x+=bgImage.getWidth(null)){
                    g.drawImage(bgImage, x, y, this);	
                }
            }
            return;
        }
        g.clearRect(0, 0, getSize().width, getSize().height);
    }
    public final String[] lista(){
        PrintService service[] = PrinterJob.lookupPrintServices();
        String l[] = new String[service.length];
        for(int i=0; i<service.length; i++){
            l[i]=service[i]+"";
            // Keeps the trimmed text after the first colon; with no colon indexOf gives -1, the
            // start becomes 0 and the whole string is kept. imprimir indexes a fresh lookup with
            // the chosen position, so both lookups must list services in the same order.
            l[i]=l[i].substring(Math.max(l[i].indexOf(":")+1, 0)).trim();
        }
        return l;
    }
    public void actionPerformed(ActionEvent evt){
        Button boton = (Button)evt.getSource();
        System.out.println(boton.getLabel());
        // Both buttons stay disabled unless imprimir fails and enables them again.
        ok.setEnabled(false);
        cancel.setEnabled(false);
        if(boton.getLabel().equals("Aceptar")){
        	boolean isPrintFirstPage = true;
        	try{
        	    // Boolean.parseBoolean returns false for null or any text other than true,
        	    // ignoring case, so a missing firstPage parameter turns off the first-page file.
        	    isPrintFirstPage = Boolean.parseBoolean(getParameter("firstPage"));
        	}catch (Exception e){
        	}
        	int copias = 1;
        	try{
        	    // A missing or non-numeric item parameter makes parseInt throw, leaving one copy.
        	    copias = Integer.parseInt(getParameter("item"));
        	}catch (Exception e){
        	}
                String nameFile = getParameter("nameFile");
                nameFile = decodificar(nameFile);
                System.out.println("archivo pdf = "+nameFile);
                System.out.println("isExpediente = "+getParameter("isExpediente"));
                if(getParameter("isExpediente") != null && getParameter("isExpediente").equals("true")){
                	imprimir(new String[]{ nameFile },imp.getSelectedIndex(),copias);
                }else{

                    // Derives the first-page file: job becomes pag everywhere and the extension is
                    // swapped for pdf, so dir/job7.tif gives dir/pag7.pdf. Reversing lets indexOf
                    // find the last dot; a name with no dot makes substring throw.
                    String nameFileFirsPage = nameFile.replaceAll("job", "pag");
                    
                    // Cambia la extension del archivo por "pdf"
                    StringBuffer temp = new StringBuffer(nameFileFirsPage).reverse();
                    temp = new StringBuffer(temp.substring(temp.indexOf("."))).reverse();
                    nameFileFirsPage = temp.append("pdf").toString();
                    if(isPrintFirstPage){
                    	System.out.println("SI firstPage="+isPrintFirstPage);
                    	imprimir(new String[]{ nameFileFirsPage, nameFile },imp.getSelectedIndex(),copias);
                    }else{
                    	System.out.println("NO firstPage="+isPrintFirstPage);
                    	imprimir(new String[]{ nameFile },imp.getSelectedIndex(),copias);
                    }
                }
            
        }
        if(boton.getLabel().equals("Cancelar")){
            try {
                getAppletContext().showDocument(new URL("javascript:cancelar()"));
            } catch (MalformedURLException me){
            }
        }
    }
    /**
     * Prints the files in order and returns the service name. If any step throws, it returns the
     * exception message instead, and the remaining files and aceptar() are skipped; the failure is
     * shown in the status line and both buttons are enabled again, so the job can be retried.
     */
    public final String imprimir(String fileName[], int impresora, int copias){
        String imp = "";
        try{
            PageFormat pf = null;
            PrintService service[] = PrinterJob.lookupPrintServices();
            PrinterJob printJob = PrinterJob.getPrinterJob();
            // An index out of range, such as -1 when no printer is listed, throws here and the
            // catch turns it into a status message.
            printJob.setPrintService(service[impresora]);
            imp = service[impresora]+"";
            for(int i=0; i<service.length; i++){
                System.out.println(service[i]);
            }
            for(int i=0; i<fileName.length; i++){
                String name = fileName[i].toLowerCase();
                // The choice rests only on the lower-cased ending; any other ending, or none, is
                // opened as a PDF URL.
                if(name.endsWith("jpg") || name.endsWith("jpeg")||name.endsWith("gif")){
                    System.out.println("Imprimiendo es una imagen");
                    DocumentoConImagen di =new DocumentoConImagen(fileName[i]);
                    pf = new PageFormat();
                    Paper paper = new Paper();
                    // A zero-margin letter page, 612 by 792 points, the same size
                    // DocumentoConImagen draws at.
                    paper.setImageableArea(0,0,612,792);//Tamaño carta
                    pf.setPaper(paper);
                    printJob.setPrintable(di, pf);
                    printJob.print();
                }else{
                    System.out.println("Imprimiendo es un pdf ... 4.5.1");
                    URL url = new URL(fileName[i]);
                    PDFPrint pdfPrint = new PDFPrint(url, this);
                    pf = new PageFormat();
                    Paper p = new Paper();
                    // Makes the whole default paper imageable and forces that paper onto every PDF
                    // page format.
                    p.setImageableArea(0.0, 0.0, p.getWidth(), p.getHeight());
                    pf.setPaper(p);
                    int paginas = pdfPrint.getPageCount();
                    for (int k = 0; k < paginas; k++) {
                        pdfPrint.getPageFormat(k).setPaper(p);
                    }
                    boolean AutoRotate = true;
                    boolean ShrinkToMargins = true;
                    boolean ExpandToMargins = true;
                    boolean CenterInPage = true;
                    PrintSettings ps = new PrintSettings(AutoRotate, ShrinkToMargins, ExpandToMargins, CenterInPage);
                    ps.setForceUserPageFormat(true);
                    pdfPrint.setPrintSettings(ps);
                    // Copies are set only in this branch; printJob is shared across the loop, so
                    // the count stays set for files printed after it.
                    printJob.setCopies(copias);
                    printJob.setPageable(pdfPrint.getPageable(printJob));
                    printJob.setPrintable(pdfPrint, pf);
                    printJob.print();
                }
            }
            // Reached only when every file printed without throwing.
            try {
            	System.out.println("Cerrando la impresion...");
                getAppletContext().showDocument(new URL("javascript:aceptar()"));
                System.out.println("Cerranda la impresion");
            } catch (MalformedURLException me){
                me.printStackTrace();
            }
        }catch(Exception e){
            imp = e.getMessage();
            e.printStackTrace();
            showStatus(e.toString());
            ok.setEnabled(true);
            cancel.setEnabled(true);
        }
        return imp;
    }
    /**
     * XORs each byte of the default-charset encoding with 33 and writes it as a decimal number.
     * Numbers are separated by one random letter from b to z, index 1 to 25, so the same text
     * encodes differently each time.
     */
    public static String codificar(String texto){
	char abc[] = "abcdefghijklmnopqrstuvwxyz".toCharArray();
	byte bytes[] = texto.getBytes();
	StringBuffer sb = new StringBuffer();
	String sep = "";
	for(int i=0; i<bytes.length; i++){
            sb.append(sep);
            sb.append(bytes[i] ^ 33);
            sep = abc[(int)(Math.random()*25+1)]+"";
	}
        return sb.toString();
    }
    public static String decodificar(String texto){
        // Reverses codificar: non-digits become commas, the string is split, and each number is
        // XORed with 33 back into one char.
        texto = texto.replaceAll("[^0-9]", ",");
        String arr[] = texto.split(",");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < arr.length; i++){
            sb.append((char) (Byte.parseByte(arr[i]) ^ 33));
        }
        return  sb.toString();
    }
    @Override
    public String[] getPasswords(){
        Frame parentFrame = (Frame) SwingUtilities.windowForComponent(this);
        return PasswordDialog.showPasswordDialog(null, parentFrame);
    }
}
