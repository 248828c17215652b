/*
 * Handles the command line for a product's key tools. runCommand picks an action from the
 * arguments, and a subclass supplies the product name, product id byte, output file name and jar
 * name. -genkeyreq collects host, Java, OS, CPU-count and network interface details into an XML
 * DOM. It writes them to a file as a fixed text header followed by gzip-compressed XML.
 * -validatekey hands a key to ErrorReporter.validateKey, -serverinfo prints
 * LicenseUtil.getServerInfo(), and anything else prints the usage lines.
 */
package com.solvalio.keygen;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.support.ErrorReporter;

public abstract class KeyRequestTool {

	/********** cmd-line arguments ***********/
	private static final String GENKEY_OPTION = "-genkeyreq";
	private static final String VALIDATE_OPTION = "-validatekey";
	private static final String SERVERINFO_OPTION = "-serverinfo";
	
	/**
	 * Options match case-insensitively. One argument selects -genkeyreq or -serverinfo, and two
	 * arguments select -validatekey with the second as the key; any other count or option prints
	 * usage. For example, "-VALIDATEKEY abc" validates "abc", while "-genkeyreq x" prints usage.
	 */
	protected void runCommand(String[] args, String productName, byte cProductID, String strKeyRequestOutputFileName, String keyGeneratorJarName) {
		if (args == null || args.length == 0) {
			printUsage(keyGeneratorJarName);
			return;
		}
		
		if (args.length == 1) {
			if (GENKEY_OPTION.equalsIgnoreCase(args[0])) {
				writeKeyRequest(productName, cProductID, strKeyRequestOutputFileName);
			} else if (SERVERINFO_OPTION.equalsIgnoreCase(args[0])) 
					printServerInfo(productName);
			else
				printUsage(keyGeneratorJarName);
		} else if (args.length == 2) {
			if (VALIDATE_OPTION.equalsIgnoreCase(args[0])) {
				String strKey = null;
				// A String's toString returns the same string, so strKey stays null only when the
				// array itself holds null in that slot.
				if (args[1] != null)
					strKey = args[1].toString();
				validateKey(strKey, cProductID, productName);
			} else
				printUsage(keyGeneratorJarName);
		} else
			printUsage(keyGeneratorJarName);
	}
	
	private void printUsage(String keyGeneratorJarName) {
		System.out.println("Usage:   java -jar " + keyGeneratorJarName + " " + GENKEY_OPTION);
		System.out.println("         java -jar " + keyGeneratorJarName + " " + VALIDATE_OPTION + " <key>");
		System.out.println("         java -jar " + keyGeneratorJarName + " " + SERVERINFO_OPTION);
	}
	
	@SuppressWarnings("unchecked")
	private void writeKeyRequest(String productName, byte cProductID, String strKeyRequestOutputFileName) {
		try {
			// The DOM has one root element whose attributes describe the host, one Net_Interface
			// child per network interface, and one Inet_Address grandchild per address of that
			// interface.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element elem = doc.createElement("root");
			doc.appendChild(elem);

			elem.setAttribute("Pri_Host_Name", InetAddress.getLocalHost().getHostName());
			elem.setAttribute("Java_Version", System.getProperty("java.version") + ", " + System.getProperty("sun.arch.data.model") + "-bit, " + System.getProperty("java.vendor"));
			elem.setAttribute("OS_Name", Platform.getOSName());			
			elem.setAttribute("CPU_Cores", Integer.toString(Runtime.getRuntime().availableProcessors()));
			elem.setAttribute("Product_Name", productName);
			
			// getHardwareAddress is found by reflection. If the lookup throws, the method stays
			// null and no interface gets a MAC_Addr attribute.
			Method getHardwareAddressMethod = null;
			try {
				Class clazz = NetworkInterface.class;
				Method method = clazz.getMethod("getHardwareAddress", (Class[]) null);
				getHardwareAddressMethod = method;
			} catch (Throwable t) {}
			
			Enumeration ifaces = NetworkInterface.getNetworkInterfaces();
			while (ifaces.hasMoreElements()) {
				Element elem1 = doc.createElement("Net_Interface");
				elem.appendChild(elem1);
				
				NetworkInterface iface = (NetworkInterface) ifaces.nextElement();
				
				elem1.setAttribute("Net_Int_Name", iface.getName());
				
				Enumeration addrs = iface.getInetAddresses();
				while (addrs.hasMoreElements()) {
					Element elem2 = doc.createElement("Inet_Address");
					elem1.appendChild(elem2);
					
					InetAddress addr = (InetAddress) addrs.nextElement();
					elem2.setAttribute("Host_Name", addr.getHostName());
					elem2.setAttribute("IP", addr.getHostAddress());
				}
				
				if (getHardwareAddressMethod != null) {
					try {
						// getHardwareAddress returns null when the interface has no hardware
						// address or it cannot be read, and MAC_Addr is then omitted. Each byte is
						// masked with 0xFF so that -1 becomes 255 before LicenseUtil.toHex, and
						// the parts are joined with colons.
						byte[] macAddr = (byte[]) getHardwareAddressMethod.invoke(iface, (Object[]) null);
						if (macAddr != null) {
							StringBuffer buff = new StringBuffer();
							for (int i=0; i<macAddr.length; i++) {
								buff.append(LicenseUtil.toHex(macAddr[i] & 0xFF));
								if (i < macAddr.length - 1)
									buff.append(":");
							}
							elem1.setAttribute("MAC_Addr", buff.toString());
						}
					} catch (Throwable t) {}
				}
			}

			OutputStream bos = new BufferedOutputStream(new FileOutputStream(strKeyRequestOutputFileName));
			// The 15 header bytes go straight to the buffered file stream before the gzip wrapper
			// is added, so a reader must skip them before decompressing.
			bos.write("SolvalioKeyInfo".getBytes());
			OutputStream os = new GZIPOutputStream(bos);
			
			// A transformer from newTransformer() copies the DOM to the output unchanged, so the
			// XML reaches the file through the gzip stream.
			Transformer xformer = TransformerFactory.newInstance().newTransformer();
			xformer.transform(new DOMSource(doc), new StreamResult(os));
			os.flush();
			// Closing the gzip stream writes its trailer and closes the buffered and file streams
			// beneath it.
			os.close();
			
			System.out.println("Created " + strKeyRequestOutputFileName + ", you can now send this file to Examplesoft");
		} catch (Exception e) {
			// Any exception is printed and the method returns without printing the "Created" line.
			e.printStackTrace();
		}
	}
	

	private void validateKey(String strKey, byte cProductID, String productName) {
		ErrorReporter.validateKey(strKey, cProductID, productName);
	}


	private void printServerInfo(String productName) {
		System.out.println();
		System.out.println("Product: " + productName);
		// print adds no newline, so the output ends with whatever ending getServerInfo's text
		// carries.
		System.out.print(LicenseUtil.getServerInfo());
	}
}
