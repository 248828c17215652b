/*
 * Runs labeling work through a native library and hands out one shared instance. The constructor
 * builds application info and a native context. The first call that needs a file engine creates a
 * profile and engine from that context, and later calls reuse that engine. Label listing,
 * labeling, decryption, metadata and content-marking queries all pass native handles and the
 * shared authCallback, which the native side calls to get access tokens through MSAL. Native
 * results come back in out-parameter arrays and structs, and each method copies them into Java
 * objects before it frees the native memory.
 */
package com.solvalio.mpip;

import com.microsoft.aad.msal4j.IAccount;
import com.microsoft.aad.msal4j.IAuthenticationResult;
import com.microsoft.aad.msal4j.ITokenCacheAccessAspect;
import com.microsoft.aad.msal4j.InteractiveRequestParameters;
import com.microsoft.aad.msal4j.Prompt;
import com.microsoft.aad.msal4j.PublicClientApplication;
import com.microsoft.aad.msal4j.SilentParameters;
import com.microsoft.informationprotection.ApplicationInfo;
import com.solvalio.mpip.jna.XodoMPIPFileSDK;
import com.solvalio.pdf.util.StreamUtil;
import com.sun.jna.Pointer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public class PurviewLabelService {
    private ApplicationInfo appInfo;
	private XodoMPIPFileSDK sdk;
	private Pointer mipContext;
	private ITokenCacheAccessAspect tokenCacheAspect;
	private Pointer fileEngine = null;
	/**
	 * Only initContext reads this, and only while the singleton is being built, so it must be set
	 * before the first getInstance call.
	 */
	private static File storageDirectory; 
	private static PurviewLabelService instance = null;
	
	public final static String APPLICATION_ID = "YOUR_APPLICATION_ID";
	public final static String APPLICATION_NAME = "Example Label Viewer";
	public final static String APPLICATION_VERSION = "0.0";

	public static void setStorageDirectory(File storageDirectory) {
		PurviewLabelService.storageDirectory = storageDirectory;
	}
	
	/**
	 * Creates the service on the first call, and later calls return that same object even if the
	 * storage directory has changed since.
	 */
	public static PurviewLabelService getInstance() {
		if (PurviewLabelService.instance == null) {
			PurviewLabelService.instance = new PurviewLabelService();
		}
		return PurviewLabelService.instance;		
	}
	
	
	/**
	 * initAppInfo must run first because initContext reads both appInfo and sdk.
	 */
	private PurviewLabelService() {
		initAppInfo();
		initContext();
	}
	
	private void initContext() {
		// Falls back to the working directory when no storage directory is set or when the path
		// given is not a directory.
		String storagePath = ".";
		if (storageDirectory != null && storageDirectory.isDirectory()) {
			storagePath = storageDirectory.getAbsolutePath();
		}
		mipContext = sdk.getMIPContext(appInfo.getApplicationId(), appInfo.getApplicationName(), appInfo.getApplicationVersion(), storagePath);
	}

	/**
	 * The callback reads this aspect each time it builds an MSAL application, so setting it
	 * affects later token requests only.
	 */
	public void setTokenCacheAspect(ITokenCacheAccessAspect aspect) {
		this.tokenCacheAspect = aspect;
	}
	
	private void initAppInfo() {
		appInfo = new ApplicationInfo();
		appInfo.setApplicationId(APPLICATION_ID);
		appInfo.setApplicationName(APPLICATION_NAME);
		appInfo.setApplicationVersion(APPLICATION_VERSION);
		
		// Touching INSTANCE loads the native library, so a missing library fails here, during
		// construction.
		sdk = XodoMPIPFileSDK.INSTANCE;
	}
	
	/**
	 * Reads the whole stream into memory first. For an outFile of /tmp/a.pdf, the native call gets
	 * "old_a.pdf" and "/tmp/a.pdf" as its two path arguments.
	 */
	public void applyLabel(Label label, InputStream content, File outFile) throws InterruptedException, ExecutionException, IOException {
		Pointer fileEngine = getFileEngine();
		byte[] inputBuf = StreamUtil.readFully(content);
		sdk.applyLabel(fileEngine, inputBuf, inputBuf.length, "old_" + outFile.getName(), outFile.getAbsolutePath(), label.getId());
	}

	/**
	 * text stays null when the native call returns no text buffer.
	 */
	public static class DecryptResult {
		public InputStream content;
		public String text;
		public Label label;
	}

	public DecryptResult decryptFile(InputStream content, String userEmail) throws InterruptedException, ExecutionException, IOException {
		Pointer fileEngine = getFileEngine();

		// These single-element arrays are out-parameters that the native call fills with the
		// lengths of the returned PDF and text.
		int [] newLength = new int[1];
		int [] textLength = new int[1];
		
		byte [] pdfContent = StreamUtil.readFully(content);
		Pointer [] textBuf = new Pointer[1];	
		XodoMPIPFileSDK.label_info label = new XodoMPIPFileSDK.label_info();
		Pointer pdfBuf = sdk.decryptPDFFileStream(fileEngine, pdfContent, pdfContent.length, userEmail, newLength, textLength, textBuf, label);
		// Copies exactly newLength[0] bytes from native memory into a Java array, so the stream
		// handed back does not depend on that memory.
		byte [] outputBuffer = pdfBuf.getByteArray(0, newLength[0]);
		DecryptResult result = new DecryptResult();
		result.content = new ByteArrayInputStream(outputBuffer);
		if (textBuf[0] != null) {
			// The string is copied before freeString releases the native buffer, and it must be
			// read first because the buffer is gone afterwards.
			String text = textBuf[0].getString(0);
			result.text = new String(text);
			sdk.freeString(textBuf);
		}
		// The struct's strings are copied into a Label before releaseLabel frees the struct's
		// native memory.
		result.label = new Label(new String(label.id), new String(label.name), new String(label.description));
		sdk.releaseLabel(label);
		return result;
	}


	/**
	 * Built once and cached in the field. The profile pointer is used only to create the engine
	 * and is not kept.
	 */
	private Pointer getFileEngine() throws InterruptedException, ExecutionException {
		if (fileEngine == null) {
			Pointer fileProfile = sdk.getFileProfile(mipContext);
			
			fileEngine = sdk.getFileEngine(fileProfile, authCallback);
		}
		return fileEngine;
	}

	public Collection<Label> getLabels() throws InterruptedException, ExecutionException {
		Pointer fileEngine = getFileEngine();
		
		// The count is asked for first so that the struct array can be sized to hold every label
		// in one getLabels call.
		int labelCount = sdk.getLabelsCount(fileEngine);
		
		XodoMPIPFileSDK.label_info [] labelArray = new XodoMPIPFileSDK.label_info[labelCount];
        
        int [] resultLabelCount = new int[1];
		sdk.getLabels(fileEngine, labelArray, labelCount, resultLabelCount);

		 ArrayList<Label> labels = new ArrayList<Label>();
		 
			// Each struct is copied into a Label and then released. A count of zero gives an empty
			// list.
			for (XodoMPIPFileSDK.label_info labelStruct : labelArray) {
				Label l = new Label(new String(labelStruct.id), new String(labelStruct.name), new String(labelStruct.description));
				labels.add(l);
				sdk.releaseLabel(labelStruct);
		 }
		return labels;
	}

	public Map<String, String> getMetadata(String labelId, String userId) {
			long [] count = new long[1];
			Pointer [] ptr = new Pointer[1];
			sdk.getMetadataToApply(mipContext, labelId, userId, authCallback, ptr, count);
			
			// the returned strings alternate between key and value
			String [] values = ptr[0].getStringArray(0, (int)count[0]);
			Map<String, String> map = new HashMap<String, String>();
			// Steps two at a time and stops before the last index, so an odd count drops the final
			// unpaired key. For example, 5 strings give 2 pairs. A repeated key keeps its later
			// value.
			for (int i = 0; i < values.length - 1; i += 2) {
				map.put(values[i], values[i + 1]);
			}
		return map;
	}
	
	public Collection<ContentMarking> getContentMarkings(String labelId, String userId) {
		XodoMPIPFileSDK.content_marking headerMarker = new XodoMPIPFileSDK.content_marking();
		XodoMPIPFileSDK.content_marking footerMarker = new XodoMPIPFileSDK.content_marking();
		XodoMPIPFileSDK.content_marking watermarkMarker = new XodoMPIPFileSDK.content_marking();
        
        sdk.getLabelContentActions(mipContext, labelId, userId, authCallback, headerMarker, footerMarker, watermarkMarker);
        
        List<ContentMarking> lst = new ArrayList<ContentMarking>();
        // Only markings with non-null text are added, in header, footer, watermark order. If none
        // has text, the list is empty.
        if (headerMarker.text != null) {
    			ContentMarking marking = new ContentMarking(ContentMarking.Placement.HEADER, headerMarker.text, headerMarker.fontName, headerMarker.fontColor,headerMarker.uiElementName,headerMarker.fontSize, headerMarker.margin,headerMarker.align, headerMarker.layout);
    			lst.add(marking);
        }
        if (footerMarker.text != null) {
    			ContentMarking marking = new ContentMarking(ContentMarking.Placement.FOOTER, footerMarker.text, footerMarker.fontName, footerMarker.fontColor,footerMarker.uiElementName,footerMarker.fontSize, footerMarker.margin,footerMarker.align, footerMarker.layout);
    			lst.add(marking);
        }
        if (watermarkMarker.text != null) {
    			ContentMarking marking = new ContentMarking(ContentMarking.Placement.WATERMARK, watermarkMarker.text, watermarkMarker.fontName, watermarkMarker.fontColor,watermarkMarker.uiElementName,watermarkMarker.fontSize, watermarkMarker.margin,watermarkMarker.align, watermarkMarker.layout);
    			lst.add(marking);
        }
        
        // The structs are freed only after the ContentMarking objects above have copied their
        // values.
        sdk.freeContentMarking(headerMarker);
        sdk.freeContentMarking(footerMarker);
        sdk.freeContentMarking(watermarkMarker);

        return lst;
	}

	
	
    /**
     * Called by the native side with an authority (authKey) and a resource (metadata). It writes
     * the token into accessToken, writes its length into tokenLength, and returns false on any
     * failure.
     */
    private XodoMPIPFileSDK.auth_callback authCallback = new XodoMPIPFileSDK.auth_callback() {    	
    	private byte [] cachedToken;
    	
		@Override
		public boolean invoke(String authKey, String metadata, Pointer accessToken, long tokenSize, Pointer tokenLength) {
			/**
			 * Return cached value if available
			 */
			if (accessToken != null) {
				// Cached bytes are reused only when the buffer size exactly equals the cached
				// length. A call without a buffer stores the token and reports its length, so a
				// follow-up call with that size is answered here.
				if (cachedToken != null && cachedToken.length == tokenSize) {
			    accessToken.write(0, cachedToken, 0, cachedToken.length);
			    tokenLength.setLong(0, cachedToken.length);
			    return true;
				}
			}
			cachedToken = null;
		    try {
		    	// The scope is the resource with "/.default" added, or only ".default" if it
		    	// already ends in a slash. For example, "api" becomes "api/.default".
		    	Set<String> scopes = Collections.singleton("");
		    	if (metadata.endsWith("/")) {
		    		scopes = Collections.singleton(metadata + ".default");
		    	}
		    	else {
		    		scopes = Collections.singleton(metadata + "/.default");
		    	}
		    	String token = null;
		    	PublicClientApplication app;
		    	// A new MSAL application is built on every call, using the shared cache aspect so
		    	// that earlier sign-ins show up as accounts.
		    	app = PublicClientApplication.builder(appInfo.getApplicationId()).authority(authKey)
	            .setTokenCacheAccessAspect(tokenCacheAspect).build();
		    	
		    	Set<IAccount> accounts = app.getAccounts().join();
		    	// Accounts without a username are skipped. The first successful silent request
		    	// ends the loop, and a failed one is printed before the next account is tried.
		    	for (IAccount a : accounts) {
		    		if (a.username() == null) {
		    			continue;
		    		}
		    		try {
				    	SilentParameters silentParameters =
				    			SilentParameters
				        .builder(scopes, a)
				        .build();
		    			token = app.acquireTokenSilently(silentParameters).join().accessToken();
		    			break;
		    		}
		    		catch (Exception e) {
		    			e.printStackTrace();
		    		}
		    	}

				// Interactive sign-in runs only when no account yields a token silently, and it
				// prompts the user to pick an account.
				if (token == null) {
			    	InteractiveRequestParameters parameters = InteractiveRequestParameters
						.builder(new URI("http://localhost"))
						.prompt(Prompt.SELECT_ACCOUNT)
						.scopes(scopes).build();

					token = app.acquireToken(parameters).join().accessToken();
				}
				if (token == null) {					
					return false;
				}
				cachedToken = token.getBytes();
				// The full token length is always reported, even when the buffer is too small or
				// absent.
				tokenLength.setLong(0, cachedToken.length);
				if (accessToken != null) {
					// Writes at most tokenSize bytes. For example, a 1200-byte token with a
					// tokenSize of 1024 writes 1024 bytes and reports 1200.
					int count = (int)tokenSize;
					if (cachedToken.length < count) {
						count = cachedToken.length;
					}
					accessToken.write(0, cachedToken, 0, count);
				}
				
						
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				// failed
				return false;
			}
		}
    };
    	
}
