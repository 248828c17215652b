/*
 * Binds Java calls to the native library through JNA. Each interface method is matched by name to
 * an exported native function. Out-values come back through single-element arrays and through
 * Structure objects whose field order mirrors the native struct layout. Labels, markings and
 * strings returned by native code are given back through releaseLabel, freeContentMarking and
 * freeString.
 */
package com.solvalio.mpip.jna;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

public interface XodoMPIPFileSDK extends Library {

    /**
     * Interface fields are implicitly static and final, so the library is loaded once, when the
     * interface is first initialized.
     */
    public static XodoMPIPFileSDK INSTANCE = getSDKInstance();

    /**
     * A JNA callback whose single invoke method the native code calls when it needs a token.
     * Returning true signals success.
     */
    public static interface auth_callback extends Callback {
    	    boolean invoke(String authKey, String metadata, Pointer accessToken, long tokenSize, Pointer tokenLength);
    }

    /**
     * JNA lays out the fields in this order, so it must match the native struct. Note that it
     * differs from the id, name, description order of the Label constructor.
     */
    @Structure.FieldOrder({"name", "id", "description"})
    public static class label_info extends Structure {
        public String name;
		public String id;
		public String description;
    }
    
    /**
     * The four string fields come before the four ints to match the native layout. Reordering them
     * would make JNA read the wrong offsets.
     */
    @Structure.FieldOrder({"text", "fontName", "fontColor", "uiElementName", "fontSize", "margin", "align", "layout"})
    public static class content_marking extends Structure {
        public String text;
        public String fontName;
        public String fontColor;
        public String uiElementName;
        public int fontSize;
        public int margin;
        public int align;
        public int layout;
    }

    
	Pointer getMIPContext(String applicationId, String applicationName, String version, String storagePath);
	public static XodoMPIPFileSDK getSDKInstance() {
		return (XodoMPIPFileSDK)Native.load("xodo_mip_sdk_file", XodoMPIPFileSDK.class);
	}
    Pointer getFileProfile(Pointer pContext);
    Pointer getFileEngine(Pointer pFileProfile, auth_callback authDelegate);
	int testGetStructures(label_info [] out_label_struct, int label_struct_count);
	int releaseLabel(label_info label_struct);
	int getLabelsCount(Pointer pFileEngine);
	int getLabels(Pointer pFileEngine, label_info [] out_label_struct_array, int label_struct_array_count, int[] actual_count);
	Pointer decryptPDFFileStream(Pointer pFileEngine, byte [] inBuf, int inLen, String userEmail, int [] outLen, int [] outTextLen, Pointer [] outPdfText, label_info out_label_struct);
	int applyLabel(Pointer pFileEngine, byte [] inBuf, int inLen, String resultPath, String sourcePath, String labelId);
	int getLabelContentActions(Pointer pContext, String labelId, String userId, auth_callback authDelegate, content_marking out_content_marking_header, content_marking content_marking_footer, content_marking out_content_marking_watermark);
	int getMetadataToApply(Pointer pContext, String labelId, String userId, auth_callback authDelegate, Pointer [] out_metadata_to_apply, long[] count);
	int freeContentMarking(content_marking content_marking);
	int freeString(Pointer[] out_strBuf);
}
