/*
 * Prints a single image as one letter-size page. print renders only page 0. It loads the image
 * from a URL when the stored path starts with "http", and from the local file system otherwise. It
 * then waits for loading to finish and stretches the image over 612 by 792 points from the
 * imageable origin. The path lives in one field that the constructor or setter sets and print
 * reads again on each call, so it can change between jobs.
 */
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JPanel;

public class DocumentoConImagen extends JPanel implements Printable {
    	 private String rutaImagen;

	    public DocumentoConImagen(String rutaImagen){
	    	
	        this.setRutaImagen(rutaImagen);	        
	    }
/**
 * Shared by all instances; print increments and logs it on each call.
 */
public static int c=0;
	    public int print(Graphics g, PageFormat pf,int page)
	    {
	        if(page>0)
	        {
	            return NO_SUCH_PAGE;
	        }
	        
	        int PULGADA=72;
	        
	        Graphics2D g2d = (Graphics2D) g;
	        g2d.translate(pf.getImageableX(), pf.getImageableY());
	        
	        MediaTracker mt = new MediaTracker (this);
	        URL imagenURL = null;
	        try {
	        	if(getRutaImagen().startsWith("http")){
	        		imagenURL = new URL(getRutaImagen());
	        	}
				
			} catch (MalformedURLException e) {
				
				e.printStackTrace();
			} 
			
			
			Image imagen = null;
			if(imagenURL != null){
				 imagen = Toolkit.getDefaultToolkit().getImage(imagenURL);	
			} else {
				imagen = Toolkit.getDefaultToolkit().getImage(getRutaImagen());
			}
			
		mt.addImage(imagen, 0 );
		System.out.println(c++);
		try {
			mt.waitForID (0);
		} catch (InterruptedException e) {
		}
	        // Tamaño carta: 8.5 x 11 pulgadas
	        g2d.drawImage(imagen, 0, 0,612,11*PULGADA,this);
	        return PAGE_EXISTS;
	    }
		public String getRutaImagen() {
			return rutaImagen;
		}
		public void setRutaImagen(String rutaImagen) {
			this.rutaImagen = rutaImagen;
		}

	   }
