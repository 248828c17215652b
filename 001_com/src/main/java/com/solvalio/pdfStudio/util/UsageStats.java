/*
 * Keeps per-feature usage counters as public static ints, stores each under a short string key in
 * usage.xml, and uploads that file with a few environment values. loadUsage fills the counters
 * from the file, other code increments them directly, saveUsage writes them all back, and
 * submitUsage runs a save, an upload and then initFromSettings, which zeroes the counters or seeds
 * some from current preferences. Counters owned by NoteUsage and StateCodes are stored in the same
 * file, so the three classes share one stored state. A counter must use the same key in loadUsage
 * and saveUsage and be reset in initFromSettings.
 */
package com.solvalio.pdfStudio.util;

import com.install4j.api.update.UpdateScheduleRegistry;
import com.solvalio.settings.ActionSettings;
import com.solvalio.notes.usage.NoteUsage;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.StateCodes;
import com.solvalio.pdfStudio.UserAccount;
import com.solvalio.pdfStudio.history.RecentFiles;
import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudioViewer.controller.ViewerController;
import com.solvalio.pdfStudioViewer.settings.ViewerSettings;

import java.awt.Toolkit;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * Declares only static members and no constructor, so every counter is process-wide and callers
 * reach it as UsageStats.name; there is one set of counts per running application, not one per
 * document or window.
 */
public class UsageStats {
	/**
	 * saveUsage stores sessionCount plus one under this key rather than the field itself, and
	 * loadUsage reads it straight back into sessionCount, so the stored value is what advances
	 * from launch to launch.
	 */
	private static final String sessionsKey = "sessions"; 

	/**
	 * Nothing in this class increments it; the total grows only through the plus one added at save
	 * time. Example: a file holding 4 loads as 4, saveUsage writes 5, and the next load reads 5.
	 * Saving twice before a reload writes 5 both times, and after a submission the reset to 0
	 * makes the next save write 1.
	 */
	public static int sessionCount = 0;

	// BATCH
	private static final String batchCmntsDelKey = "BchCmntsDel";
	/**
	 * Batch keys are the names under which each batch counter sits in usage.xml. Renaming one
	 * leaves the old entry unread: loadUsage finds no value under the new name and keeps the
	 * in-memory count, which is 0 at startup, so the stored total is lost from then on.
	 */
	private static final String batchCmntsFlatKey = "BchCmntsFlat";
	private static final String batchCmntsExpKey = "BchCmntsExp";
	private static final String batchToPdfKey = "BchToPDF";
	private static final String batchPdfaKey = "BchPDFA";
	private static final String batchPdfxKey = "BchPDFX";
	private static final String batchHeaderKey = "BchHeader";
	private static final String batchWatermarkKey = "BchWtrmrk";
	private static final String batchRemoveDemoKey = "BchRemDemo";
	private static final String batchCropKey = "BchCrop";
	private static final String batchPagesDeleteKey = "BchPgsDel";
	private static final String batchExtractTextKey = "BchXtrctTxt";
	private static final String batchMergeKey = "BchMrge";
	private static final String batchOcrKey = "BchOCR";
	private static final String batchPagesResizeKey = "BchPgsResz";
	private static final String batchPagesRotateKey = "BchPgsRot";
	private static final String batchInitViewKey = "BchInitVw";
	private static final String batchSplitKey = "BchSplit";
	private static final String batchOptimizeKey = "BchOptmze";
	private static final String batchPreflightKey = "BchPrflght";
	private static final String batchFieldsExportKey = "BchFldsExp";
	private static final String batchFieldsFlattenKey = "BchFldsFlat";
	private static final String batchFieldsResetKey = "BchFldsReset";
	private static final String batchPagesAsImagesKey = "BchPgsAsImgs";
	private static final String batchRestrictKey = "BchRstrz";
	private static final String batchSecurityKey = "BchSetSec";
	private static final String batchSignKey = "BchSig";
	private static final String batchPrintKey = "BchPrnt";
	private static final String batchSvgKey="BchSVG";
	private static final String batchHtmlKey="BchHTM";
	
	/**
	 * Each batch counter pairs with the key of matching name above in loadUsage, saveUsage and
	 * initFromSettings. Every one is reset to 0 after a successful submission, so the value covers
	 * uses since the last upload rather than over the install's whole life.
	 */
	public static int batchCmntsDelCount = 0;
	public static int batchCmntsFlatCount = 0;
	public static int batchCmntsExpCount = 0;
	public static int batchToPdfCount = 0;
	public static int batchPdfaCount = 0;
	public static int batchPdfxCount = 0;
	public static int batchHeaderCount = 0;
	public static int batchWatermarkCount = 0;
	public static int batchRemoveDemoCount = 0;
	public static int batchCropCount = 0;
	public static int batchPagesDeleteCount = 0;
	public static int batchExtractTextCount = 0;
	public static int batchMergeCount = 0;
	public static int batchOcrCount = 0;
	public static int batchPagesResizeCount = 0;
	public static int batchPagesRotateCount = 0;
	public static int batchInitViewCount = 0;
	public static int batchSplitCount = 0;
	public static int batchOptimizeCount = 0;
	public static int batchPreflightCount = 0;
	public static int batchFieldsExportCount = 0;
	public static int batchFieldsFlattenCount = 0;
	public static int batchFieldsResetCount = 0;
	public static int batchPagesAsImagesCount = 0;
	public static int batchRestrictCount = 0;
	public static int batchSecurityCount = 0;
	public static int batchSignCount = 0;
	public static int batchPrintCount = 0;
	public static int batchSvgCount=0;
	public static int batchHtmlCount=0;
	
	// SETTINGS AND TOOLS
	public static int settingsExportCount = 0;
	/**
	 * The settings-and-tools counters start at 0 and initFromSettings always returns them to 0;
	 * none of them is seeded from a preference.
	 */
	public static int settingsResetCount = 0;
	public static int settingsImportCount = 0;
	public static int impositionCount = 0;
	/**
	 * optimizeRuns is stored under optimizeKey and myCommentsAdded under myCommentAddKey; most
	 * other fields in this group share their key's stem.
	 */
	public static int optimizeRuns = 0;
	public static int auditCount = 0;
	public static int reduceSizeCount = 0;
	public static int myCommentsAdded = 0;
	public static int recentCommentUseCount = 0;
	public static int myCommentUseCount = 0;
	public static int recentCommentStartToolCount = 0;
	/**
	 * reorderCount and editCount are stored under contentTreeMoveKey and contentTreePropsKey, so a
	 * search by field name in loadUsage or saveUsage finds them only next to those keys.
	 */
	public static int reorderCount = 0;
	public static int editCount = 0;
	
	/**
	 * The trailing NON-NLS markers tell string-externalization tooling that these literals are
	 * identifiers, not text to translate; they have no effect at run time, and translating a key
	 * would break the match with files already written.
	 */
	private static final String settingsExportKey = "StngExp"; //$NON-NLS-1$
	private static final String settingsResetKey = "StngRst"; //$NON-NLS-1$
	private static final String settingsImportKey = "StngImp"; //$NON-NLS-1$
	private static final String impositionKey = "Impos"; //$NON-NLS-1$
	private static final String optimizeKey = "Optmze"; //$NON-NLS-1$
	private static final String auditKey = "Audit"; //$NON-NLS-1$
	private static final String reduceSizeKey = "RedSze"; //$NON-NLS-1$
	private static final String myCommentAddKey = "MyCmntAdd"; //$NON-NLS-1$
	private static final String recentCommentUseKey = "RecCmntUse"; //$NON-NLS-1$
	private static final String myCommentUseKey = "MyCmntUse"; //$NON-NLS-1$
	private static final String recentCommentStartToolKey = "RecCmntStrtTool"; //$NON-NLS-1$
	private static final String contentTreeMoveKey = "CntTreeMv"; //$NON-NLS-1$
	private static final String contentTreePropsKey = "CntTreePrps"; //$NON-NLS-1$
	
	
	// CONVERSIONS
	public static int xsEmlCount = 0;
	/**
	 * Conversion counters are all plain counts reset to 0; several are stored under keys whose
	 * stems differ from the field name, as noted beside the fields below.
	 */
	public static int xsSigCount = 0;
	/**
	 * This counter and the PowerPoint one a few lines down use docToPdfKey and pptToPdfKey, while
	 * cadToPdfCount uses dwgToPdfKey.
	 */
	public static int wordSolvalioCount = 0;
	public static int xlsToPdfCount = 0;
	public static int svgToPdfCount = 0;
	public static int heifToPdfCount = 0;
	public static int cadToPdfCount = 0;
	public static int powerPointSolvalioCount = 0;
	/**
	 * The three ...DefaultCount fields pair with the Q-suffixed keys docToPdfQKey, xlsToPdfQKey
	 * and pptToPdfQKey, not with the unsuffixed conversion keys.
	 */
	public static int wordDefaultCount = 0;
	public static int excelDefaultCount = 0;
	public static int powerPointDefaultCount = 0;
	public static int sndToWrdCount = 0;
	/**
	 * wordExports, excelExports and powerPointExports go under pdfToDocKey, pdfToXlsKey and
	 * pdfToPptKey; extractTextCount, extractRichTextCount and imageExportCount go under
	 * pdfToTxtKey, pdfToRchKey and pdfToImgKey.
	 */
	public static int wordExports = 0;
	public static int excelExports = 0;
	public static int powerPointExports = 0;
	public static int extractTextCount = 0;
	public static int extractRichTextCount = 0;
	public static int imageExportCount = 0;
	public static int rstrzCount = 0;
	public static int expImgsCount = 0;
	public static int pdfToWebCount = 0;
	public static int pdfTo1SvgCount = 0;
	/**
	 * htmlConvertCount is stored under pdfToHtmKey and htmlReflowCount under pdfToHtmRefKey, while
	 * pdfToHtmFxCount keeps its key's name.
	 */
	public static int htmlConvertCount = 0;
	public static int pdfToSvgsCount = 0;
	public static int pdfToHtmFxCount = 0;
	public static int htmlReflowCount = 0;
	public static int pdfToPdfaCount = 0;
	public static int pdfToPdfxCount = 0;
	/**
	 * The three pref counters are ordinary counts like the rest: initFromSettings zeroes them
	 * rather than reading any matching preference.
	 */
	public static int prefPdfaCount = 0;
	public static int prefPdfuaCount = 0;
	public static int prefPdfxCount = 0;

	/**
	 * A key read in loadUsage but never written in saveUsage would vanish from the next file; one
	 * written but never read would restart from 0 each launch, so the file would hold only the
	 * latest session's count. Every key in this group appears in both lists, each with one
	 * counter.
	 */
	private static final String xsEmlKey = "XSEml"; //$NON-NLS-1$
	private static final String xsSigKey = "XSSig"; //$NON-NLS-1$
	private static final String docToPdfKey = "DOCToPDF"; //$NON-NLS-1$
	private static final String xlsToPdfKey = "XLSToPDF"; //$NON-NLS-1$
	private static final String svgToPdfKey = "SVGToPDF"; //$NON-NLS-1$
	private static final String heifToPdfKey = "HEIFToPDF"; //$NON-NLS-1$
	private static final String dwgToPdfKey = "DWGToPDF"; //$NON-NLS-1$
	private static final String pptToPdfKey = "PPTToPDF"; //$NON-NLS-1$
	private static final String docToPdfQKey = "DOCToPDFQ"; //$NON-NLS-1$
	private static final String xlsToPdfQKey = "XLSToPDFQ"; //$NON-NLS-1$
	private static final String pptToPdfQKey = "PPTToPDFQ"; //$NON-NLS-1$
	private static final String sndToWrdKey = "SndToWrd"; //$NON-NLS-1$
	private static final String pdfToDocKey = "PDFToDOC"; //$NON-NLS-1$
	private static final String pdfToXlsKey = "PDFToXLS"; //$NON-NLS-1$
	private static final String pdfToPptKey = "PDFToPPT"; //$NON-NLS-1$
	private static final String pdfToTxtKey = "PDFToTxt"; //$NON-NLS-1$
	private static final String pdfToRchKey = "PDFToRch"; //$NON-NLS-1$
	private static final String pdfToImgKey = "PDFToImg"; //$NON-NLS-1$
	private static final String rstrzKey = "Rstrz"; //$NON-NLS-1$
	private static final String expImgsKey = "ExpImgs"; //$NON-NLS-1$
	private static final String pdfToWebKey = "PDFToWeb"; //$NON-NLS-1$
	private static final String pdfTo1SvgKey = "PDFTo1SVG"; //$NON-NLS-1$
	private static final String pdfToHtmKey = "PDFToHTM"; //$NON-NLS-1$
	private static final String pdfToSvgsKey = "PDFToSVGs"; //$NON-NLS-1$
	private static final String pdfToHtmFxKey = "PDFToHTMFx"; //$NON-NLS-1$
	private static final String pdfToHtmRefKey = "PDFToHTMRef"; //$NON-NLS-1$
	private static final String pdfToPdfaKey = "PDFToPDFA"; //$NON-NLS-1$
	private static final String pdfToPdfxKey = "PDFToPDFX"; //$NON-NLS-1$
	private static final String prefPdfaKey = "PrefPDFA"; //$NON-NLS-1$
	private static final String prefPdfuaKey = "PrefPDFUA"; //$NON-NLS-1$
	private static final String prefPdfxKey = "PrefPDFX"; //$NON-NLS-1$

	// STAMPS, LINKS AND SIGNATURES
	public static int stmpCretTxtCount = 0;
	/**
	 * Stamp counters come in creation, management and use groups, each with plain and sig
	 * variants; all are zeroed on reset, as are the link, signing and security counters that
	 * follow.
	 */
	public static int stmpCretImgCount = 0;
	public static int stmpCretCustCount = 0;
	public static int stmpCretPdfCount = 0;
	public static int sigStmpCretTxtCount = 0;
	public static int sigStmpCretImgCount = 0;
	public static int sigStmpCretCustCount = 0;
	public static int stmpMngeCount = 0;
	public static int sigStmpMngeCount = 0;
	public static int stmpUseTxtCount = 0;
	public static int stmpUseImgCount = 0;
	public static int stmpUseCustCount = 0;
	public static int stmpUsePdfCount = 0;
	public static int sigStmpUseTxtCount = 0;
	public static int sigStmpUseImgCount = 0;
	public static int sigStmpUseCustCount = 0;
	public static int lnkAutCretCount = 0;
	/**
	 * linkRemovalCount pairs with lnkRemKey, signingCount with sigKey, timestampSignCount with
	 * sigTmstmpKey and securityChanges with docSecKey.
	 */
	public static int linkRemovalCount = 0;
	public static int signingCount = 0;
	public static int timestampSignCount = 0;
	public static int sigCrtCount = 0;
	public static int sigCrtInvsCount = 0;
	public static int securityChanges = 0;
	
	/**
	 * Stamp keys share the Stmp and SigStmp stems with their fields, so each key maps to the field
	 * with the same middle part, for example stmpUseImgKey to stmpUseImgCount.
	 */
	private static final String stmpCretTxtKey = "StmpCretTxt"; //$NON-NLS-1$
	private static final String stmpCretImgKey = "StmpCretImg"; //$NON-NLS-1$
	private static final String stmpCretCustKey = "StmpCretCust"; //$NON-NLS-1$
	private static final String stmpCretPdfKey = "StmpCretPDF"; //$NON-NLS-1$
	private static final String sigStmpCretTxtKey = "SigStmpCretTxt"; //$NON-NLS-1$
	private static final String sigStmpCretImgKey = "SigStmpCretImg"; //$NON-NLS-1$
	private static final String sigStmpCretCustKey = "SigStmpCretCust"; //$NON-NLS-1$
	private static final String stmpMngeKey = "StmpMnge"; //$NON-NLS-1$
	private static final String sigStmpMngeKey = "SigStmpMnge"; //$NON-NLS-1$
	private static final String stmpUseTxtKey = "StmpUseTxt"; //$NON-NLS-1$
	private static final String stmpUseImgKey = "StmpUseImg"; //$NON-NLS-1$
	private static final String stmpUseCustKey = "StmpUseCust"; //$NON-NLS-1$
	private static final String stmpUsePdfKey = "StmpUsePDF"; //$NON-NLS-1$
	private static final String sigStmpUseTxtKey = "SigStmpUseTxt"; //$NON-NLS-1$
	private static final String sigStmpUseImgKey = "SigStmpUseImg"; //$NON-NLS-1$
	private static final String sigStmpUseCustKey = "SigStmpUseCust"; //$NON-NLS-1$
	private static final String lnkAutCretKey = "LnkAutCret"; //$NON-NLS-1$
	private static final String lnkRemKey = "LnkRem"; //$NON-NLS-1$
	/**
	 * The shortest key in this group; it is read into signingCount, not into a field named after
	 * it.
	 */
	private static final String sigKey = "Sig"; //$NON-NLS-1$
	private static final String sigTmstmpKey = "SigTmstmp"; //$NON-NLS-1$
	private static final String sigCrtKey = "SigCrt"; //$NON-NLS-1$
	private static final String sigCrtInvsKey = "SigCrtInvs"; //$NON-NLS-1$
	private static final String docSecKey = "DocSec"; //$NON-NLS-1$

	// DISPLAY, DOCUMENT PROPERTIES, SESSIONS AND REMOTE FILES
	public static int rlrsCount = 0;
	/**
	 * rlrsCount just above, grdCount and invrtClrsCount are not zeroed on reset but set to 1 or 0
	 * from the print-rulers, print-grid and invert-colors preferences, so right after a submission
	 * they describe those settings rather than count anything.
	 */
	public static int grdCount = 0;
	public static int invrtClrsCount = 0;
	public static int dcPrpsJsCount = 0;
	public static int dcPrpsNmedCount = 0;
	public static int dcPrpsReadOptsCount = 0;
	public static int dcPrpsCstmCount = 0;
	public static int dcPrpsInitVwCount = 0;
	public static int dcPrpsWinOptsCount = 0;
	public static int dcPrpsUiOptsCount = 0;
	/**
	 * embedFontsCount and fontUnembedCount go under dcPrpsEmbdKey and dcPrpsUnembdKey; the other
	 * document-property counters share their keys' names.
	 */
	public static int embedFontsCount = 0;
	public static int fontUnembedCount = 0;
	public static int dcPrpsInfoCount = 0;
	public static int dcPrpsMetaAddlCount = 0;
	public static int dcPrpsMetaTreeCount = 0;
	public static int dcPrpsMetaCodeCount = 0;
	public static int dcPrpsMetaChngCount = 0;
	public static int scanCount = 0;
	/**
	 * The session save, list and load counters, like scanCount, are ordinary counts zeroed on
	 * reset.
	 */
	public static int sessSvCount = 0;
	public static int sessLstCount = 0;
	public static int sessLdCount = 0;
	public static int pdfFrmUrlCount = 0;
	/**
	 * Remote-open counters pair with keys as follows: rmtGDrvCount with rmtGDrvKey, and the three
	 * ...Opens fields with rmtXDrvKey, rmtDrpBxKey and rmt1DrveKey in that order.
	 */
	public static int rmtGDrvCount = 0;
	public static int xodoDriveOpens = 0;
	public static int dropboxOpens = 0;
	public static int oneDriveOpens = 0;
	/**
	 * The save counters map the same way to the Sv keys, and the ...GtCount fields further down to
	 * the Gt keys with matching stems.
	 */
	public static int rmtGDrveSvCount = 0;
	public static int xodoDriveSaves = 0;
	public static int dropboxSaves = 0;
	public static int oneDriveSaves = 0;
	public static int rmtGDrveGtCount = 0;
	public static int rmtXDrvGtCount = 0;
	public static int rmtDrpBxGtCount = 0;
	public static int rmt1DrveGtCount = 0;
	/**
	 * Stored under rvrtKey.
	 */
	public static int revertCount = 0;

	private static final String rlrsKey = "Rlrs"; //$NON-NLS-1$
	private static final String grdKey = "Grd"; //$NON-NLS-1$
	private static final String invrtClrsKey = "InvrtClrs"; //$NON-NLS-1$
	private static final String dcPrpsJsKey = "DcPrpsJS"; //$NON-NLS-1$
	private static final String dcPrpsNmedKey = "DcPrpsNmed"; //$NON-NLS-1$
	private static final String dcPrpsReadOptsKey = "DcPrpsReadOpts"; //$NON-NLS-1$
	private static final String dcPrpsCstmKey = "DcPrpsCstm"; //$NON-NLS-1$
	private static final String dcPrpsInitVwKey = "DcPrpsInitVw"; //$NON-NLS-1$
	private static final String dcPrpsWinOptsKey = "DcPrpsWinOpts"; //$NON-NLS-1$
	private static final String dcPrpsUiOptsKey = "DcPrpsUIOpts"; //$NON-NLS-1$
	private static final String dcPrpsEmbdKey = "DcPrpsEmbd"; //$NON-NLS-1$
	private static final String dcPrpsUnembdKey = "DcPrpsUnembd"; //$NON-NLS-1$
	private static final String dcPrpsInfoKey = "DcPrpsInfo"; //$NON-NLS-1$
	private static final String dcPrpsMetaAddlKey = "DcPrpsMetaAddl"; //$NON-NLS-1$
	private static final String dcPrpsMetaTreeKey = "DcPrpsMetaTree"; //$NON-NLS-1$
	private static final String dcPrpsMetaCodeKey = "DcPrpsMetaCode"; //$NON-NLS-1$
	private static final String dcPrpsMetaChngKey = "DcPrpsMetaChng"; //$NON-NLS-1$
	private static final String scanKey = "Scan"; //$NON-NLS-1$
	private static final String sessSvKey = "SessSv"; //$NON-NLS-1$
	private static final String sessLstKey = "SessLst"; //$NON-NLS-1$
	private static final String sessLdKey = "SessLd"; //$NON-NLS-1$
	private static final String pdfFrmUrlKey = "PDFFrmURL"; //$NON-NLS-1$
	/**
	 * The four Rmt keys without a suffix hold open counts, the Sv keys hold save counts and the Gt
	 * keys hold the GtCount fields; pairing a field with a key of the wrong suffix would put one
	 * kind of count under another's name in the uploaded file.
	 */
	private static final String rmtGDrvKey = "RmtGDrv"; //$NON-NLS-1$
	private static final String rmtXDrvKey = "RmtXDrv"; //$NON-NLS-1$
	private static final String rmtDrpBxKey = "RmtDrpBx"; //$NON-NLS-1$
	private static final String rmt1DrveKey = "Rmt1Drve"; //$NON-NLS-1$
	private static final String rmtGDrveSvKey = "RmtGDrveSv"; //$NON-NLS-1$
	private static final String rmtXDrvSvKey = "RmtXDrvSv"; //$NON-NLS-1$
	private static final String rmtDrpBxSvKey = "RmtDrpBxSv"; //$NON-NLS-1$
	private static final String rmt1DrveSvKey = "Rmt1DrveSv"; //$NON-NLS-1$
	private static final String rmtGDrveGtKey = "RmtGDrveGt"; //$NON-NLS-1$
	private static final String rmtXDrvGtKey = "RmtXDrvGt"; //$NON-NLS-1$
	private static final String rmtDrpBxGtKey = "RmtDrpBxGt"; //$NON-NLS-1$
	private static final String rmt1DrveGtKey = "Rmt1DrveGt"; //$NON-NLS-1$
	private static final String rvrtKey = "Rvrt"; //$NON-NLS-1$
	
	// ACTIONS, DOCUMENT TOOLS AND PAGES
	public static int sequenceStarts = 0;
	/**
	 * sequenceStarts, sequencesCreated and sequencesEdited go under actnRnKey, actnCretKey and
	 * actnEdtKey, while actnImpCount and actnExpCount share their keys' stems.
	 */
	public static int sequencesCreated = 0;
	public static int sequencesEdited = 0;
	public static int actnImpCount = 0;
	public static int actnExpCount = 0;
	public static int anonymizeCount = 0;
	public static int convertColorsCount = 0;
	public static int fixScanCount = 0;
	/**
	 * anonymizeCount, convertColorsCount, importFormCount and formExportCount map to anonymzeKey,
	 * cnvrtClrsKey, fmImpKey and fmExpKey; bookmarksCreated and tableOfContentsCount map to
	 * autoBkmksKey and tocKey.
	 */
	public static int importFormCount = 0;
	public static int formExportCount = 0;
	public static int bookmarksCreated = 0;
	public static int tableOfContentsCount = 0;
	/**
	 * headerCount and watermarkCount go under headerKey and wtrmrkKey; they are separate from
	 * headerFooterCount in the dashboard group, which has its own key.
	 */
	public static int headerCount = 0;
	public static int watermarkCount = 0;
	public static int rplceCntntCount = 0;
	public static int pgsRplceCount = 0;
	/**
	 * splitCount, insertFileCount, extractCount, newDocumentCount and reverseCount use pgsSpltKey,
	 * pgsInsrtKey, pgsExrctKey, blnkCretKey and pgsRvrseKey; pageLabelCount further down uses
	 * pgsLblsKey.
	 */
	public static int splitCount = 0;
	public static int insertFileCount = 0;
	public static int pgsDelCount = 0;
	public static int extractCount = 0;
	public static int newDocumentCount = 0;
	public static int blnkAddCount = 0;
	public static int reverseCount = 0;
	public static int cropToolCount = 0;
	public static int cropCount = 0;
	public static int pgsRszeCount = 0;
	public static int tmplteEdtCount = 0;
	public static int tmplteCretCount = 0;
	public static int tmplteChngeVisCount = 0;
	public static int pageLabelCount = 0;

	/**
	 * Every action and page key is both loaded and saved, and every counter these keys feed is
	 * reset to 0 with none seeded from preferences.
	 */
	private static final String actnRnKey = "ActnRn"; //$NON-NLS-1$
	private static final String actnCretKey = "ActnCret"; //$NON-NLS-1$
	private static final String actnEdtKey = "ActnEdt"; //$NON-NLS-1$
	private static final String actnImpKey = "ActnImp"; //$NON-NLS-1$
	private static final String actnExpKey = "ActnExp"; //$NON-NLS-1$
	private static final String anonymzeKey = "Anonymze"; //$NON-NLS-1$
	private static final String cnvrtClrsKey = "CnvrtClrs"; //$NON-NLS-1$
	private static final String fixScanKey = "FixScan"; //$NON-NLS-1$
	private static final String fmImpKey = "FmImp"; //$NON-NLS-1$
	private static final String fmExpKey = "FmExp"; //$NON-NLS-1$
	private static final String autoBkmksKey = "AutoBkmks"; //$NON-NLS-1$
	private static final String tocKey = "TOC"; //$NON-NLS-1$
	private static final String headerKey = "Header"; //$NON-NLS-1$
	private static final String wtrmrkKey = "Wtrmrk"; //$NON-NLS-1$
	private static final String rplceCntntKey = "RplceCntnt"; //$NON-NLS-1$
	private static final String pgsRplceKey = "PgsRplce"; //$NON-NLS-1$
	private static final String pgsSpltKey = "PgsSplt"; //$NON-NLS-1$
	private static final String pgsInsrtKey = "PgsInsrt"; //$NON-NLS-1$
	private static final String pgsDelKey = "PgsDel"; //$NON-NLS-1$
	private static final String pgsExrctKey = "PgsExrct"; //$NON-NLS-1$
	private static final String blnkCretKey = "BlnkCret"; //$NON-NLS-1$
	private static final String blnkAddKey = "BlnkAdd"; //$NON-NLS-1$
	private static final String pgsRvrseKey = "PgsRvrse"; //$NON-NLS-1$
	private static final String cropToolKey = "CropTool"; //$NON-NLS-1$
	private static final String cropKey = "Crop"; //$NON-NLS-1$
	private static final String pgsRszeKey = "PgsRsze"; //$NON-NLS-1$
	private static final String tmplteEdtKey = "TmplteEdt"; //$NON-NLS-1$
	private static final String tmplteCretKey = "TmplteCret"; //$NON-NLS-1$
	private static final String tmplteChngeVisKey = "TmplteChngeVis"; //$NON-NLS-1$
	private static final String pgsLblsKey = "PgsLbls"; //$NON-NLS-1$

	// VIEW, QUICK ACCESS AND HELP
	public static int sanitizeCount = 0;
	/**
	 * sanitizeCount and splitViewCount go under snitzKey and spltVwKey, and fullScreenCount under
	 * fllScrnKey.
	 */
	public static int splitViewCount = 0;
	/**
	 * enhncLnesCount and tchCount are seeded on reset from PDFRenderHints.isEnhanceThinLines and
	 * prefs.isShowRulers, giving 1 when the setting is on.
	 */
	public static int enhncLnesCount = 0;
	public static int tchCount = 0;
	/**
	 * Both cursor-position counters are seeded on reset from the RecentFiles store, each 1 when
	 * the stored flag reads false, so they start a period as flags rather than counts.
	 */
	public static int crsrPosTchCount = 0;
	public static int crsrPosCount = 0;
	public static int fullScreenCount = 0;
	public static int readModeCount = 0;
	public static int readAccessCount = 0;
	public static int cscdeCount = 0;
	public static int tileHCount = 0;
	public static int tileVCount = 0;
	public static int winNavCount = 0;
	/**
	 * searchFocusCount is stored under toolSrchKey; toolSrchRsltCount keeps its key's name.
	 */
	public static int searchFocusCount = 0;
	public static int toolSrchRsltCount = 0;
	public static int qaUseDefCount = 0;
	public static int qaUseCstCount = 0;
	/**
	 * The quick-access edit counters addCount, removeBuiltinCount, removeCustomCount, clearCount
	 * and restoreCount go under qaAddKey, qaRemDefKey, qaRemCstKey, qaClrKey and qaRstKey.
	 */
	public static int addCount = 0;
	public static int removeBuiltinCount = 0;
	public static int removeCustomCount = 0;
	public static int clearCount = 0;
	public static int restoreCount = 0;
	/**
	 * Stored under prfsSrchKey, not under a key named after the field.
	 */
	public static int focusCount = 0;
	public static int usrGdeCount = 0;
	public static int kbCount = 0;
	public static int tpsShwCount = 0;
	public static int tpsTtlCount = 0;
	public static int logCount = 0;
	public static int cpyrgtsCount = 0;
	public static int updtMnlCount = 0;
	/**
	 * Seeded on reset as 1 when prefs.isAutoScroll() is false and 0 when it is true.
	 */
	public static int noWlcmCount = 0;

	private static final String snitzKey = "Snitz"; //$NON-NLS-1$
	private static final String spltVwKey = "SpltVw"; //$NON-NLS-1$
	private static final String enhncLnesKey = "EnhncLnes"; //$NON-NLS-1$
	private static final String tchKey = "Tch"; //$NON-NLS-1$
	private static final String crsrPosTchKey = "CrsrPosTch"; //$NON-NLS-1$
	private static final String crsrPosKey = "CrsrPos"; //$NON-NLS-1$
	private static final String fllScrnKey = "FllScrn"; //$NON-NLS-1$
	private static final String readModeKey = "ReadMode"; //$NON-NLS-1$
	private static final String readAccessKey = "ReadAccess"; //$NON-NLS-1$
	private static final String cscdeKey = "Cscde"; //$NON-NLS-1$
	private static final String tileHKey = "TileH"; //$NON-NLS-1$
	private static final String tileVKey = "TileV"; //$NON-NLS-1$
	private static final String winNavKey = "WinNav"; //$NON-NLS-1$
	private static final String toolSrchKey = "ToolSrch"; //$NON-NLS-1$
	private static final String toolSrchRsltKey = "ToolSrchRslt"; //$NON-NLS-1$
	private static final String qaUseDefKey = "QAUseDef"; //$NON-NLS-1$
	private static final String qaUseCstKey = "QAUseCst"; //$NON-NLS-1$
	private static final String qaAddKey = "QAAdd"; //$NON-NLS-1$
	private static final String qaRemDefKey = "QARemDef"; //$NON-NLS-1$
	private static final String qaRemCstKey = "QARemCst"; //$NON-NLS-1$
	private static final String qaClrKey = "QAClr"; //$NON-NLS-1$
	private static final String qaRstKey = "QARst"; //$NON-NLS-1$
	private static final String prfsSrchKey = "PrfsSrch"; //$NON-NLS-1$
	private static final String usrGdeKey = "UsrGde"; //$NON-NLS-1$
	private static final String kbKey = "KB"; //$NON-NLS-1$
	private static final String tpsShwKey = "TpsShw"; //$NON-NLS-1$
	private static final String tpsTtlKey = "TpsTtl"; //$NON-NLS-1$
	private static final String logKey = "Log"; //$NON-NLS-1$
	private static final String cpyrgtsKey = "Cpyrgts"; //$NON-NLS-1$
	private static final String updtMnlKey = "UpdtMnl"; //$NON-NLS-1$
	private static final String noWlcmKey = "NoWlcm"; //$NON-NLS-1$

	// FORMS MENU
	public static int fmTabOrderCount = 0;
	/**
	 * previewCount goes under fmPrvwKey. fmTabOrderCount above is the only form counter seeded on
	 * reset, from the tab-order setting, and only when the preferences object is an AppSettings.
	 */
	public static int previewCount = 0;
	public static int fmClcOrdrCount = 0;
	public static int fmUseCustCount = 0;
	public static int fmCretCustCount = 0;
	public static int fmSvCustCount = 0;
	public static int fmTxtCount = 0;
	public static int fmDteCount = 0;
	public static int fmChkCount = 0;
	public static int fmRadCount = 0;
	public static int fmLstCount = 0;
	public static int fmCmbCount = 0;
	public static int fmPshCount = 0;
	public static int fmImgCount = 0;
	public static int fmSigCount = 0;
	/**
	 * sequentialRenameCount and duplicateCount go under fmSeqRnmKey and dplcteKey.
	 */
	public static int sequentialRenameCount = 0;
	public static int duplicateCount = 0;
	public static int fmCretMltCount = 0;
	public static int dstAddCount = 0;
	public static int dstRnmCount = 0;
	public static int dstSetLocCount = 0;

	private static final String fmTabOrderKey = "FmTabOrder"; //$NON-NLS-1$
	private static final String fmPrvwKey = "FmPrvw"; //$NON-NLS-1$
	private static final String fmClcOrdrKey = "FmClcOrdr"; //$NON-NLS-1$
	private static final String fmUseCustKey = "FmUseCust"; //$NON-NLS-1$
	private static final String fmCretCustKey = "FmCretCust"; //$NON-NLS-1$
	private static final String fmSvCustKey = "FmSvCust"; //$NON-NLS-1$
	private static final String fmTxtKey = "FmTxt"; //$NON-NLS-1$
	private static final String fmDteKey = "FmDte"; //$NON-NLS-1$
	private static final String fmChkKey = "FmChk"; //$NON-NLS-1$
	private static final String fmRadKey = "FmRad"; //$NON-NLS-1$
	private static final String fmLstKey = "FmLst"; //$NON-NLS-1$
	private static final String fmCmbKey = "FmCmb"; //$NON-NLS-1$
	private static final String fmPshKey = "FmPsh"; //$NON-NLS-1$
	private static final String fmImgKey = "FmImg"; //$NON-NLS-1$
	private static final String fmSigKey = "FmSig"; //$NON-NLS-1$
	private static final String fmSeqRnmKey = "FmSeqRnm"; //$NON-NLS-1$
	private static final String dplcteKey = "Dplcte"; //$NON-NLS-1$
	private static final String fmCretMltKey = "FmCretMlt"; //$NON-NLS-1$
	private static final String dstAddKey = "DstAdd"; //$NON-NLS-1$
	private static final String dstRnmKey = "DstRnm"; //$NON-NLS-1$
	private static final String dstSetLocKey = "DstSetLoc"; //$NON-NLS-1$

	public static int secFrmPnCount = 0;
	/**
	 * Stored under kpAlveOffKey and, after a reset, holds a 0 or 1 flag from the keep-alive
	 * preference; keepAliveChanges uses kptAlveKey and restarts at 0.
	 */
	public static int kpAlveOffCount = 0;
	public static int keepAliveChanges = 0;
	private static final String secFrmPnKey = "SecFrmPn"; //$NON-NLS-1$
	private static final String kpAlveOffKey = "KpAlveOff"; //$NON-NLS-1$
	private static final String kptAlveKey = "KptAlve"; //$NON-NLS-1$

	// COMMENT MECHANICS
	public static int anntPnCount = 0;
	/**
	 * commentLayerCount, addLayerCount, newLayerCount, existingLayerCount, deleteLayerCount and
	 * flattenLayersCount go under lyrCmntKey, lyrAddKey, lyrImpNwKey, lyrImpExstKey, lyrDelKey and
	 * lyrFlatKey.
	 */
	public static int commentLayerCount = 0;
	public static int addLayerCount = 0;
	public static int newLayerCount = 0;
	public static int existingLayerCount = 0;
	public static int deleteLayerCount = 0;
	public static int lyrMrgCount = 0;
	public static int flattenLayersCount = 0;
	
	private static final String anntPnKey = "AnntPn"; //$NON-NLS-1$
	private static final String lyrCmntKey = "LyrCmnt"; //$NON-NLS-1$
	private static final String lyrAddKey = "LyrAdd"; //$NON-NLS-1$
	private static final String lyrImpNwKey = "LyrImpNw"; //$NON-NLS-1$
	private static final String lyrImpExstKey = "LyrImpExst"; //$NON-NLS-1$
	private static final String lyrDelKey = "LyrDel"; //$NON-NLS-1$
	private static final String lyrMrgKey = "LyrMrg"; //$NON-NLS-1$
	private static final String lyrFlatKey = "LyrFlat"; //$NON-NLS-1$
	
	// ACCESSIBILITY
	public static int tagsCreatedCount = 0;
	/**
	 * tagsCreatedCount, taggedPdfFlagCount and tagTreeEditCount go under tagAddKey, tagTgglePdfKey
	 * and tagTreeKey; every accessibility counter is zeroed on reset.
	 */
	public static int taggedPdfFlagCount = 0;
	public static int tagMrkContCount = 0;
	public static int tagMrkArtfctCount = 0;
	public static int tagTreeEditCount = 0;
	
	private static final String tagAddKey = "TagAdd"; //$NON-NLS-1$
	private static final String tagTgglePdfKey = "TagTgglePDF"; //$NON-NLS-1$
	private static final String tagMrkContKey = "TagMrkCont"; //$NON-NLS-1$
	private static final String tagMrkArtfctKey = "TagMrkArtfct"; //$NON-NLS-1$
	private static final String tagTreeKey = "TagTree"; //$NON-NLS-1$
	
	// COMPARE
	public static int cmprVctCount = 0;
	/**
	 * These two compare counters are separate from compareCount in the dashboard group and from
	 * the overlay and side-by-side counters held in NoteUsage; each is stored under its own key.
	 */
	public static int cmprSmntcCount = 0;
	
	private static final String cmprVctKey = "CmprVct"; //$NON-NLS-1$
	private static final String cmprSmntcKey = "CmprSmntc"; //$NON-NLS-1$
	
	// OTHER
	public static int msgOffCount = 0;
	/**
	 * messagesShown is stored under msgShwKey. msgOffCount above is seeded on reset as 1 when
	 * messaging is disabled.
	 */
	public static int messagesShown = 0;
	public static int msgShwMinCount = 0;
	/**
	 * splChkCount, tabDocCount, tbTpPrvCount and rbnsCount are seeded on reset as 1 when
	 * isIgnoreNumbers, isTabs, isTabTips and isRibbonToolbars return true; lfClrIcnCount and
	 * tlLblsCount are seeded too, the latter as 1 when tool button labels are off.
	 */
	public static int splChkCount = 0;
	public static int tabDocCount = 0;
	public static int tbTpPrvCount = 0;
	public static int rbnsCount = 0;
	public static int lfChgCount = 0;
	public static int lfClrIcnCount = 0;
	public static int updtScdChgCount = 0;
	public static int tabToWinCount = 0;
	public static int tabCntxtCount = 0;
	public static int tlLblsCount = 0;
	
	private static final String msgOffKey = "MsgOff"; //$NON-NLS-1$
	private static final String msgShwKey = "MsgShw"; //$NON-NLS-1$
	private static final String msgShwMinKey = "MsgShwMin"; //$NON-NLS-1$
	private static final String splChkKey = "SplChk"; //$NON-NLS-1$
	private static final String tabDocKey = "TabDoc"; //$NON-NLS-1$
	private static final String tbTpPrvKey = "TbTpPrv"; //$NON-NLS-1$
	private static final String rbnsKey = "Rbns"; //$NON-NLS-1$
	private static final String lfChgKey = "LFChg"; //$NON-NLS-1$
	private static final String lfClrIcnKey = "LFClrIcn"; //$NON-NLS-1$
	private static final String updtScdChgKey = "UpdtScdChg"; //$NON-NLS-1$
	private static final String tabToWinKey = "TabToWin"; //$NON-NLS-1$
	private static final String tabCntxtKey = "TabCntxt"; //$NON-NLS-1$
	private static final String tlLblsKey = "TlLbls"; //$NON-NLS-1$
	
	// ACCOUNT
	public static int lgInCount = 0;
	/**
	 * manageAccountCount goes under mngActKey and cloudLogins under uaLgInKey. lgInCount above is
	 * seeded on reset from UserAccount.isLoggedIn.
	 */
	public static int manageAccountCount = 0;
	public static int cloudLogins = 0;
	public static int uaExCount = 0;
	public static int uaDlCount = 0;
	
	private static final String lgInKey = "LgIn"; //$NON-NLS-1$
	private static final String mngActKey = "MngAct"; //$NON-NLS-1$
	private static final String uaLgInKey = "UALgIn"; //$NON-NLS-1$
	private static final String uaExKey = "UAEx"; //$NON-NLS-1$
	private static final String uaDlKey = "UADl"; //$NON-NLS-1$
	
	// FORMS, RIBBON AND FAVORITES
	public static int detectFieldsCount = 0;
	/**
	 * detectFieldsCount and autoTagCount go under fmDetKey and autTgKey; the ribbon and favorites
	 * counters share their keys' stems.
	 */
	public static int prpRbnCount = 0;
	public static int flRbnCount = 0;
	public static int autoTagCount = 0;
	public static int fvAdCount = 0;
	public static int fvRmCount = 0;
	public static int fvCtxCount = 0;
	public static int fvRbnCount = 0;
	
	private static final String fmDetKey = "FmDet"; //$NON-NLS-1$
	private static final String prpRbnKey = "PrpRbn"; //$NON-NLS-1$
	private static final String flRbnKey = "FlRbn"; //$NON-NLS-1$
	private static final String autTgKey = "AutTg"; //$NON-NLS-1$
	private static final String fvAdKey = "FvAd"; //$NON-NLS-1$
	private static final String fvRmKey = "FvRm"; //$NON-NLS-1$
	private static final String fvCtxKey = "FvCtx"; //$NON-NLS-1$
	private static final String fvRbnKey = "FvRbn"; //$NON-NLS-1$
	
	// RIBBON AND FEEDBACK
	public static int rbnMdCount = 0;
	/**
	 * ribbonImportCount, ribbonExportCount and ribbonRestoreCount go under rbnImpKey, rbnExpKey
	 * and rbnRstKey.
	 */
	public static int ribbonImportCount = 0;
	public static int ribbonExportCount = 0;
	public static int ribbonRestoreCount = 0;
	public static int fdbkCount = 0;
	public static int fdbkRvrtCount = 0;
	
	private static final String rbnMdKey = "RbnMd"; //$NON-NLS-1$
	private static final String rbnImpKey = "RbnImp"; //$NON-NLS-1$
	private static final String rbnExpKey = "RbnExp"; //$NON-NLS-1$
	private static final String rbnKey = "Rbn"; //$NON-NLS-1$
	private static final String rbnRstKey = "RbnRst"; //$NON-NLS-1$
	private static final String fdbkKey = "Fdbk"; //$NON-NLS-1$
	private static final String fdbkRvrtKey = "FdbkRvrt"; //$NON-NLS-1$
	
	// DASHBOARD
	public static int dshHmCount = 0;
	/**
	 * The home counters go under the Dsh keys: homeOcr with dshOcrKey, homeReduceFileSize with
	 * dshRdKey, homeConvertToPdf, Docx, Excel and Ppt with dshPdfKey, dshWdKey, dshExKey and
	 * dshPptKey, and dashboardPromoClicks with dshPrmKey.
	 */
	public static int homeOcr = 0;
	public static int homeReduceFileSize = 0;
	public static int homeConvertToPdf = 0;
	public static int homeConvertToDocx = 0;
	public static int homeConvertToExcel = 0;
	public static int homeConvertToPpt = 0;
	public static int dashboardPromoClicks = 0;
	public static int dshFxCount = 0;
	public static int dshStcCount = 0;
	/**
	 * From here on, each key is the field name with a capital first letter and any trailing Count
	 * dropped, for example accountClickCount stored as AccountClick and buttonClicks as
	 * ButtonClicks; ocrCount, exportCount and printCount are the exceptions.
	 */
	public static int accountClickCount = 0;
	public static int actionCount = 0;
	public static int appearanceManagerCount = 0;
	public static int backupLogViewCount = 0;
	public static int buttonClicks = 0;
	public static int changeCount = 0;
	public static int commentPanelLoads = 0;
	public static int compareCount = 0;
	public static int contextualTaskCount = 0;
	public static int convertCount = 0;
	public static int customOptimizeCount = 0;
	public static int defaultTaskCount = 0;
	public static int detailsClicks = 0;
	public static int dialogCount = 0;
	public static int documentCloseCount = 0;
	public static int excelSolvalioCount = 0;
	public static int exportAllCount = 0;
	/**
	 * exportCount and printCount further down are stored under bkmkExpKey and bkmkPrntKey in the
	 * StateCodes block, not under keys named after them.
	 */
	public static int exportCount = 0;
	public static int extraTabClicks = 0;
	public static int flattenFormsCount = 0;
	public static int gridDuplicateCount = 0;
	public static int groupConvertCount = 0;
	public static int groupVerifyCount = 0;
	public static int guidePopupsShown = 0;
	public static int headerFooterCount = 0;
	public static int hintsShownCount = 0;
	public static int htmlExportCount = 0;
	public static int mainTabClicks = 0;
	public static int menuClicks = 0;
	public static int messagingChanges = 0;
	public static int multipleEntryCount = 0;
	/**
	 * Has no key in this group; it is stored under ocrKey among the NoteUsage keys, so it is
	 * loaded, saved and reset inside the NoteUsage blocks.
	 */
	public static int ocrCount = 0;
	public static int otherCommandCount = 0;
	public static int pdfConversions = 0;
	public static int presentationCount = 0;
	public static int printCount = 0;
	public static int promoClicks = 0;
	public static int readOutLoudCount = 0;
	public static int renderRevision = 0;
	public static int ribbonToolbarChanges = 0;
	public static int saveCount = 0;
	public static int signatureManagerCount = 0;
	public static int singleEntryCount = 0;
	public static int singleVerifyCount = 0;
	public static int spellCheckChanges = 0;
	public static int stampCount = 0;
	public static int structureConversions = 0;
	public static int svgExportCount = 0;
	public static int tabChanges = 0;
	public static int tabTipChanges = 0;
	public static int taskbarBuiltinCount = 0;
	public static int taskbarCustomCount = 0;
	public static int toolButtonLabelChanges = 0;
	public static int upgradeBannerCount = 0;
	public static int verifyCount = 0;
	public static int welcomeScreenChanges = 0;
	public static int xodoFileOpens = 0;
	public static int xodoFileSaves = 0;
	public static int tooltipCount = 0;

	/**
	 * Each key must be unique across the whole class, because loadUsage and saveUsage use one flat
	 * set of names; two counters sharing a key could not be told apart in the file.
	 */
	private static final String dshHmKey = "DshHm"; //$NON-NLS-1$
	private static final String dshOcrKey = "DshOCR"; //$NON-NLS-1$
	private static final String dshRdKey = "DshRd"; //$NON-NLS-1$
	private static final String dshPdfKey = "DshPDF"; //$NON-NLS-1$
	private static final String dshWdKey = "DshWd"; //$NON-NLS-1$
	private static final String dshExKey = "DshEx"; //$NON-NLS-1$
	private static final String dshPptKey = "DshPpt"; //$NON-NLS-1$
	private static final String dshPrmKey = "DshPrm"; //$NON-NLS-1$
	private static final String dshFxKey = "DshFx"; //$NON-NLS-1$
	private static final String dshStcKey = "DshStc"; //$NON-NLS-1$
	private static final String accountClickCountKey = "AccountClick"; //$NON-NLS-1$
	private static final String actionCountKey = "Action"; //$NON-NLS-1$
	private static final String appearanceManagerCountKey = "AppearanceManager"; //$NON-NLS-1$
	private static final String backupLogViewCountKey = "BackupLogView"; //$NON-NLS-1$
	private static final String buttonClicksKey = "ButtonClicks"; //$NON-NLS-1$
	private static final String changeCountKey = "Change"; //$NON-NLS-1$
	private static final String commentPanelLoadsKey = "CommentPanelLoads"; //$NON-NLS-1$
	private static final String compareCountKey = "Compare"; //$NON-NLS-1$
	private static final String contextualTaskCountKey = "ContextualTask"; //$NON-NLS-1$
	private static final String convertCountKey = "Convert"; //$NON-NLS-1$
	private static final String customOptimizeCountKey = "CustomOptimize"; //$NON-NLS-1$
	private static final String defaultTaskCountKey = "DefaultTask"; //$NON-NLS-1$
	private static final String detailsClicksKey = "DetailsClicks"; //$NON-NLS-1$
	private static final String dialogCountKey = "Dialog"; //$NON-NLS-1$
	private static final String documentCloseCountKey = "DocumentClose"; //$NON-NLS-1$
	private static final String excelSolvalioCountKey = "ExcelSolvalio"; //$NON-NLS-1$
	private static final String exportAllCountKey = "ExportAll"; //$NON-NLS-1$
	private static final String extraTabClicksKey = "ExtraTabClicks"; //$NON-NLS-1$
	private static final String flattenFormsCountKey = "FlattenForms"; //$NON-NLS-1$
	private static final String gridDuplicateCountKey = "GridDuplicate"; //$NON-NLS-1$
	private static final String groupConvertCountKey = "GroupConvert"; //$NON-NLS-1$
	private static final String groupVerifyCountKey = "GroupVerify"; //$NON-NLS-1$
	private static final String guidePopupsShownKey = "GuidePopupsShown"; //$NON-NLS-1$
	private static final String headerFooterCountKey = "HeaderFooter"; //$NON-NLS-1$
	private static final String hintsShownCountKey = "HintsShown"; //$NON-NLS-1$
	private static final String htmlExportCountKey = "HtmlExport"; //$NON-NLS-1$
	private static final String mainTabClicksKey = "MainTabClicks"; //$NON-NLS-1$
	private static final String menuClicksKey = "MenuClicks"; //$NON-NLS-1$
	private static final String messagingChangesKey = "MessagingChanges"; //$NON-NLS-1$
	private static final String multipleEntryCountKey = "MultipleEntry"; //$NON-NLS-1$
	private static final String otherCommandCountKey = "OtherCommand"; //$NON-NLS-1$
	private static final String pdfConversionsKey = "PdfConversions"; //$NON-NLS-1$
	private static final String presentationCountKey = "Presentation"; //$NON-NLS-1$
	private static final String promoClicksKey = "PromoClicks"; //$NON-NLS-1$
	private static final String readOutLoudCountKey = "ReadOutLoud"; //$NON-NLS-1$
	private static final String renderRevisionKey = "RenderRevision"; //$NON-NLS-1$
	private static final String ribbonToolbarChangesKey = "RibbonToolbarChanges"; //$NON-NLS-1$
	private static final String saveCountKey = "Save"; //$NON-NLS-1$
	private static final String signatureManagerCountKey = "SignatureManager"; //$NON-NLS-1$
	private static final String singleEntryCountKey = "SingleEntry"; //$NON-NLS-1$
	private static final String singleVerifyCountKey = "SingleVerify"; //$NON-NLS-1$
	private static final String spellCheckChangesKey = "SpellCheckChanges"; //$NON-NLS-1$
	private static final String stampCountKey = "Stamp"; //$NON-NLS-1$
	private static final String structureConversionsKey = "StructureConversions"; //$NON-NLS-1$
	private static final String svgExportCountKey = "SvgExport"; //$NON-NLS-1$
	private static final String tabChangesKey = "TabChanges"; //$NON-NLS-1$
	private static final String tabTipChangesKey = "TabTipChanges"; //$NON-NLS-1$
	private static final String taskbarBuiltinCountKey = "TaskbarBuiltin"; //$NON-NLS-1$
	private static final String taskbarCustomCountKey = "TaskbarCustom"; //$NON-NLS-1$
	private static final String toolButtonLabelChangesKey = "ToolButtonLabelChanges"; //$NON-NLS-1$
	private static final String upgradeBannerCountKey = "UpgradeBanner"; //$NON-NLS-1$
	private static final String verifyCountKey = "Verify"; //$NON-NLS-1$
	private static final String welcomeScreenChangesKey = "WelcomeScreenChanges"; //$NON-NLS-1$
	private static final String xodoFileOpensKey = "XodoFileOpens"; //$NON-NLS-1$
	private static final String xodoFileSavesKey = "XodoFileSaves"; //$NON-NLS-1$
	private static final String tooltipCountKey = "Tooltip"; //$NON-NLS-1$
	
	// PRINTING
	private static final String prtDrKey = "PrtDr"; //$NON-NLS-1$
	
	// COUNTERS HELD IN NoteUsage
	private static final String outptPrvKey = "OutptPrv"; //$NON-NLS-1$
	/**
	 * These keys store static counters owned by NoteUsage, except ocrKey, which carries this
	 * class's ocrCount; the load, save and reset blocks assign NoteUsage fields directly, so those
	 * fields must stay accessible, non-final static ints.
	 */
	private static final String cmprOvrlyKey = "CmprOvrly"; //$NON-NLS-1$
	private static final String cmprSdxSdKey = "CmprSdxSd"; //$NON-NLS-1$
	private static final String txtToPdfKey = "TxtToPDF"; //$NON-NLS-1$
	private static final String rdctKey = "Rdct"; //$NON-NLS-1$
	private static final String addImgKey = "AddImg"; //$NON-NLS-1$
	private static final String sigClrKey = "SigClr"; //$NON-NLS-1$
	private static final String measKey = "Meas"; //$NON-NLS-1$
	private static final String measClbrtKey = "MeasClbrt"; //$NON-NLS-1$
	private static final String measTpKey = "MeasTp"; //$NON-NLS-1$
	/**
	 * Listed among the NoteUsage keys but paired with UsageStats.ocrCount wherever it is used.
	 */
	private static final String ocrKey = "OCR"; //$NON-NLS-1$
	private static final String cntTxtKey = "CntTxt"; //$NON-NLS-1$
	private static final String cntImgKey = "CntImg"; //$NON-NLS-1$
	private static final String cntShpKey = "CntShp"; //$NON-NLS-1$
	private static final String pgsRotKey = "PgsRot"; //$NON-NLS-1$
	private static final String cntEdtTxtKey = "CntEdtTxt"; //$NON-NLS-1$
	private static final String cntEdtImgKey = "CntEdtImg"; //$NON-NLS-1$
	private static final String cntEdtPthKey = "CntEdtPth"; //$NON-NLS-1$
	private static final String cntEdtShdKey = "CntEdtShd"; //$NON-NLS-1$
	private static final String cntEdtNlnTxtKey = "CntEdtNlnTxt"; //$NON-NLS-1$
	private static final String cntEdtNlnImgKey = "CntEdtNlnImg"; //$NON-NLS-1$
	private static final String anntVwKey = "AnntVw"; //$NON-NLS-1$
	private static final String eraseKey = "Erase"; //$NON-NLS-1$

	// COUNTERS HELD IN StateCodes
	private static final String srchAdvKey = "SrchAdv"; //$NON-NLS-1$
	/**
	 * These keys store static counters of StateCodes, except bkmkExpKey and bkmkPrntKey, which
	 * carry this class's exportCount and printCount.
	 */
	private static final String srchAdvOpKey = "SrchAdvOp"; //$NON-NLS-1$
	private static final String srchAdvRecKey = "SrchAdvRec"; //$NON-NLS-1$
	private static final String srchAdvDirKey = "SrchAdvDir"; //$NON-NLS-1$
	private static final String srchQckKey = "SrchQck"; //$NON-NLS-1$
	private static final String srchQckToAdvKey = "SrchQckToAdv"; //$NON-NLS-1$
	private static final String imgToPdfKey = "ImgToPDF"; //$NON-NLS-1$
	private static final String expHghlghtdKey = "ExpHghlghtd"; //$NON-NLS-1$
	private static final String cmntsExpKey = "CmntsExp"; //$NON-NLS-1$
	private static final String cmntsImpKey = "CmntsImp"; //$NON-NLS-1$
	private static final String prntKey = "Prnt"; //$NON-NLS-1$
	private static final String prntSysKey = "PrntSys"; //$NON-NLS-1$
	private static final String snpshtKey = "Snpsht"; //$NON-NLS-1$
	private static final String tmplteJSAddPgKey = "TmplteJSAddPg"; //$NON-NLS-1$
	private static final String loupeKey = "Loupe"; //$NON-NLS-1$
	private static final String pnZoomKey = "PnZoom"; //$NON-NLS-1$
	private static final String fmTxtCombKey = "FmTxtComb"; //$NON-NLS-1$
	/**
	 * Paired with exportCount here and with printCount on the next line, not with StateCodes
	 * fields.
	 */
	private static final String bkmkExpKey = "BkmkExp"; //$NON-NLS-1$
	private static final String bkmkPrntKey = "BkmkPrnt"; //$NON-NLS-1$
	private static final String anntSrchKey = "AnntSrch"; //$NON-NLS-1$	
	private static final String anntFltrKey = "AnntFltr"; //$NON-NLS-1$
	
	/**
	 * Fills the counters from usage.xml, found in AppSettings.settingsDir when
	 * AppPreferences.studioMode is set and in ViewerSettings.dataDir otherwise; saveUsage and
	 * submitUsage build the same path. When the file is absent nothing is assigned and every
	 * counter keeps its value. Any exception is logged and swallowed, so a failure partway leaves
	 * earlier counters updated and later ones untouched.
	 */
	public static void loadUsage() {
		try {
			File uf = new File(AppPreferences.studioMode ? AppSettings.settingsDir : ViewerSettings.dataDir, "usage.xml"); //$NON-NLS-1$
			if (uf.exists()) {
				// A new ActionSettings per call holds only this file's contents; nothing from an
				// earlier load carries over.
				ActionSettings as = new ActionSettings();
				as.load(uf);
				
				// Each getInt passes the field's current value as the default, so a key absent
				// from the file leaves the counter unchanged instead of forcing 0; with no
				// sessions entry, sessionCount stays at whatever it held.
				sessionCount = as.getInt(sessionsKey, sessionCount);
				
				// Reads are independent of each other, so their order does not matter; what
				// matters is that each key matches the one saveUsage writes for the same field.
				batchCmntsDelCount = as.getInt(batchCmntsDelKey, batchCmntsDelCount);
				batchCmntsFlatCount = as.getInt(batchCmntsFlatKey, batchCmntsFlatCount);
				batchCmntsExpCount = as.getInt(batchCmntsExpKey, batchCmntsExpCount);
				batchToPdfCount = as.getInt(batchToPdfKey, batchToPdfCount);
				batchPdfaCount = as.getInt(batchPdfaKey, batchPdfaCount);
				batchPdfxCount = as.getInt(batchPdfxKey, batchPdfxCount);
				batchHeaderCount = as.getInt(batchHeaderKey, batchHeaderCount);
				batchWatermarkCount = as.getInt(batchWatermarkKey, batchWatermarkCount);
				batchRemoveDemoCount = as.getInt(batchRemoveDemoKey, batchRemoveDemoCount);
				batchCropCount = as.getInt(batchCropKey, batchCropCount);
				batchPagesDeleteCount = as.getInt(batchPagesDeleteKey, batchPagesDeleteCount);
				batchExtractTextCount = as.getInt(batchExtractTextKey, batchExtractTextCount);
				batchMergeCount = as.getInt(batchMergeKey, batchMergeCount);
				batchOcrCount = as.getInt(batchOcrKey, batchOcrCount);
				batchPagesResizeCount = as.getInt(batchPagesResizeKey, batchPagesResizeCount);
				batchPagesRotateCount = as.getInt(batchPagesRotateKey, batchPagesRotateCount);
				batchInitViewCount = as.getInt(batchInitViewKey, batchInitViewCount);
				batchSplitCount = as.getInt(batchSplitKey, batchSplitCount);
				batchOptimizeCount = as.getInt(batchOptimizeKey, batchOptimizeCount);
				batchPreflightCount = as.getInt(batchPreflightKey, batchPreflightCount);
				batchFieldsExportCount = as.getInt(batchFieldsExportKey, batchFieldsExportCount);
				batchFieldsFlattenCount = as.getInt(batchFieldsFlattenKey, batchFieldsFlattenCount);
				batchFieldsResetCount = as.getInt(batchFieldsResetKey, batchFieldsResetCount);
				batchPagesAsImagesCount = as.getInt(batchPagesAsImagesKey, batchPagesAsImagesCount);
				batchRestrictCount = as.getInt(batchRestrictKey, batchRestrictCount);
				batchSecurityCount = as.getInt(batchSecurityKey, batchSecurityCount);
				batchSignCount = as.getInt(batchSignKey, batchSignCount);
				batchPrintCount = as.getInt(batchPrintKey, batchPrintCount);
				batchSvgCount = as.getInt(batchSvgKey, batchSvgCount);
				batchHtmlCount = as.getInt(batchHtmlKey,batchHtmlCount);
				
				settingsExportCount = as.getInt(settingsExportKey, settingsExportCount);
				settingsResetCount = as.getInt(settingsResetKey, settingsResetCount);
				settingsImportCount = as.getInt(settingsImportKey, settingsImportCount);
				impositionCount = as.getInt(impositionKey, impositionCount);
				optimizeRuns = as.getInt(optimizeKey, optimizeRuns);
				auditCount = as.getInt(auditKey, auditCount);
				reduceSizeCount = as.getInt(reduceSizeKey, reduceSizeCount);
				myCommentsAdded = as.getInt(myCommentAddKey, myCommentsAdded);
				recentCommentUseCount = as.getInt(recentCommentUseKey, recentCommentUseCount);
				myCommentUseCount = as.getInt(myCommentUseKey, myCommentUseCount);
				recentCommentStartToolCount = as.getInt(recentCommentStartToolKey, recentCommentStartToolCount);
				// The content-tree keys feed reorderCount and editCount.
				reorderCount = as.getInt(contentTreeMoveKey, reorderCount);
				editCount = as.getInt(contentTreePropsKey, editCount);
				
				xsEmlCount = as.getInt(xsEmlKey, xsEmlCount);
				xsSigCount = as.getInt(xsSigKey, xsSigCount);
				wordSolvalioCount = as.getInt(docToPdfKey, wordSolvalioCount);
				xlsToPdfCount = as.getInt(xlsToPdfKey, xlsToPdfCount);
				svgToPdfCount = as.getInt(svgToPdfKey, svgToPdfCount);
				heifToPdfCount = as.getInt(heifToPdfKey, heifToPdfCount);
				cadToPdfCount = as.getInt(dwgToPdfKey, cadToPdfCount);
				powerPointSolvalioCount = as.getInt(pptToPdfKey, powerPointSolvalioCount);
				// The Q-suffixed keys feed the ...DefaultCount fields.
				wordDefaultCount = as.getInt(docToPdfQKey, wordDefaultCount);
				excelDefaultCount = as.getInt(xlsToPdfQKey, excelDefaultCount);
				powerPointDefaultCount = as.getInt(pptToPdfQKey, powerPointDefaultCount);
				sndToWrdCount = as.getInt(sndToWrdKey, sndToWrdCount);
				wordExports = as.getInt(pdfToDocKey, wordExports);
				excelExports = as.getInt(pdfToXlsKey, excelExports);
				powerPointExports = as.getInt(pdfToPptKey, powerPointExports);
				extractTextCount = as.getInt(pdfToTxtKey, extractTextCount);
				extractRichTextCount = as.getInt(pdfToRchKey, extractRichTextCount);
				imageExportCount = as.getInt(pdfToImgKey, imageExportCount);
				rstrzCount = as.getInt(rstrzKey, rstrzCount);
				expImgsCount = as.getInt(expImgsKey, expImgsCount);
				pdfToWebCount = as.getInt(pdfToWebKey, pdfToWebCount);
				pdfTo1SvgCount = as.getInt(pdfTo1SvgKey, pdfTo1SvgCount);
				htmlConvertCount = as.getInt(pdfToHtmKey, htmlConvertCount);
				pdfToSvgsCount = as.getInt(pdfToSvgsKey, pdfToSvgsCount);
				pdfToHtmFxCount = as.getInt(pdfToHtmFxKey, pdfToHtmFxCount);
				htmlReflowCount = as.getInt(pdfToHtmRefKey, htmlReflowCount);
				pdfToPdfaCount = as.getInt(pdfToPdfaKey, pdfToPdfaCount);
				pdfToPdfxCount = as.getInt(pdfToPdfxKey, pdfToPdfxCount);
				prefPdfaCount = as.getInt(prefPdfaKey, prefPdfaCount);
				prefPdfuaCount = as.getInt(prefPdfuaKey, prefPdfuaCount);
				prefPdfxCount = as.getInt(prefPdfxKey, prefPdfxCount);
				
				stmpCretTxtCount = as.getInt(stmpCretTxtKey, stmpCretTxtCount);
				stmpCretImgCount = as.getInt(stmpCretImgKey, stmpCretImgCount);
				stmpCretCustCount = as.getInt(stmpCretCustKey, stmpCretCustCount);
				stmpCretPdfCount = as.getInt(stmpCretPdfKey, stmpCretPdfCount);
				sigStmpCretTxtCount = as.getInt(sigStmpCretTxtKey, sigStmpCretTxtCount);
				sigStmpCretImgCount = as.getInt(sigStmpCretImgKey, sigStmpCretImgCount);
				sigStmpCretCustCount = as.getInt(sigStmpCretCustKey, sigStmpCretCustCount);
				stmpMngeCount = as.getInt(stmpMngeKey, stmpMngeCount);
				sigStmpMngeCount = as.getInt(sigStmpMngeKey, sigStmpMngeCount);
				stmpUseTxtCount = as.getInt(stmpUseTxtKey, stmpUseTxtCount);
				stmpUseImgCount = as.getInt(stmpUseImgKey, stmpUseImgCount);
				stmpUseCustCount = as.getInt(stmpUseCustKey, stmpUseCustCount);
				stmpUsePdfCount = as.getInt(stmpUsePdfKey, stmpUsePdfCount);
				sigStmpUseTxtCount = as.getInt(sigStmpUseTxtKey, sigStmpUseTxtCount);
				sigStmpUseImgCount = as.getInt(sigStmpUseImgKey, sigStmpUseImgCount);
				sigStmpUseCustCount = as.getInt(sigStmpUseCustKey, sigStmpUseCustCount);
				lnkAutCretCount = as.getInt(lnkAutCretKey, lnkAutCretCount);
				linkRemovalCount = as.getInt(lnkRemKey, linkRemovalCount);
				signingCount = as.getInt(sigKey, signingCount);
				timestampSignCount = as.getInt(sigTmstmpKey, timestampSignCount);
				sigCrtCount = as.getInt(sigCrtKey, sigCrtCount);
				sigCrtInvsCount = as.getInt(sigCrtInvsKey, sigCrtInvsCount);
				securityChanges = as.getInt(docSecKey, securityChanges);
				
				rlrsCount = as.getInt(rlrsKey, rlrsCount);
				grdCount = as.getInt(grdKey, grdCount);
				invrtClrsCount = as.getInt(invrtClrsKey, invrtClrsCount);
				dcPrpsJsCount = as.getInt(dcPrpsJsKey, dcPrpsJsCount);
				dcPrpsNmedCount = as.getInt(dcPrpsNmedKey, dcPrpsNmedCount);
				dcPrpsReadOptsCount = as.getInt(dcPrpsReadOptsKey, dcPrpsReadOptsCount);
				dcPrpsCstmCount = as.getInt(dcPrpsCstmKey, dcPrpsCstmCount);
				dcPrpsInitVwCount = as.getInt(dcPrpsInitVwKey, dcPrpsInitVwCount);
				dcPrpsWinOptsCount = as.getInt(dcPrpsWinOptsKey, dcPrpsWinOptsCount);
				dcPrpsUiOptsCount = as.getInt(dcPrpsUiOptsKey, dcPrpsUiOptsCount);
				embedFontsCount = as.getInt(dcPrpsEmbdKey, embedFontsCount);
				fontUnembedCount = as.getInt(dcPrpsUnembdKey, fontUnembedCount);
				dcPrpsInfoCount = as.getInt(dcPrpsInfoKey, dcPrpsInfoCount);
				dcPrpsMetaAddlCount = as.getInt(dcPrpsMetaAddlKey, dcPrpsMetaAddlCount);
				dcPrpsMetaTreeCount = as.getInt(dcPrpsMetaTreeKey, dcPrpsMetaTreeCount);
				dcPrpsMetaCodeCount = as.getInt(dcPrpsMetaCodeKey, dcPrpsMetaCodeCount);
				dcPrpsMetaChngCount = as.getInt(dcPrpsMetaChngKey, dcPrpsMetaChngCount);
				scanCount = as.getInt(scanKey, scanCount);
				sessSvCount = as.getInt(sessSvKey, sessSvCount);
				sessLstCount = as.getInt(sessLstKey, sessLstCount);
				sessLdCount = as.getInt(sessLdKey, sessLdCount);
				pdfFrmUrlCount = as.getInt(pdfFrmUrlKey, pdfFrmUrlCount);
				// Each open, save and Gt counter reads its own Rmt key; the order of these lines
				// differs from the field declarations but has no effect.
				xodoDriveOpens = as.getInt(rmtXDrvKey, xodoDriveOpens);
				rmtGDrvCount = as.getInt(rmtGDrvKey, rmtGDrvCount);
				dropboxOpens = as.getInt(rmtDrpBxKey, dropboxOpens);
				oneDriveOpens = as.getInt(rmt1DrveKey, oneDriveOpens);
				xodoDriveSaves = as.getInt(rmtXDrvSvKey, xodoDriveSaves);
				rmtGDrveSvCount = as.getInt(rmtGDrveSvKey, rmtGDrveSvCount);
				dropboxSaves = as.getInt(rmtDrpBxSvKey, dropboxSaves);
				oneDriveSaves = as.getInt(rmt1DrveSvKey, oneDriveSaves);
				rmtXDrvGtCount = as.getInt(rmtXDrvGtKey, rmtXDrvGtCount);
				rmtGDrveGtCount = as.getInt(rmtGDrveGtKey, rmtGDrveGtCount);
				rmtDrpBxGtCount = as.getInt(rmtDrpBxGtKey, rmtDrpBxGtCount);
				rmt1DrveGtCount = as.getInt(rmt1DrveGtKey, rmt1DrveGtCount);
				revertCount = as.getInt(rvrtKey, revertCount);
				
				sequenceStarts = as.getInt(actnRnKey, sequenceStarts);
				sequencesCreated = as.getInt(actnCretKey, sequencesCreated);
				sequencesEdited = as.getInt(actnEdtKey, sequencesEdited);
				actnImpCount = as.getInt(actnImpKey, actnImpCount);
				actnExpCount = as.getInt(actnExpKey, actnExpCount);
				anonymizeCount = as.getInt(anonymzeKey, anonymizeCount);
				convertColorsCount = as.getInt(cnvrtClrsKey, convertColorsCount);
				fixScanCount = as.getInt(fixScanKey, fixScanCount);
				importFormCount = as.getInt(fmImpKey, importFormCount);
				formExportCount = as.getInt(fmExpKey, formExportCount);
				bookmarksCreated = as.getInt(autoBkmksKey, bookmarksCreated);
				tableOfContentsCount = as.getInt(tocKey, tableOfContentsCount);
				headerCount = as.getInt(headerKey, headerCount);
				watermarkCount = as.getInt(wtrmrkKey, watermarkCount);
				rplceCntntCount = as.getInt(rplceCntntKey, rplceCntntCount);
				pgsRplceCount = as.getInt(pgsRplceKey, pgsRplceCount);
				splitCount = as.getInt(pgsSpltKey, splitCount);
				insertFileCount = as.getInt(pgsInsrtKey, insertFileCount);
				pgsDelCount = as.getInt(pgsDelKey, pgsDelCount);
				extractCount = as.getInt(pgsExrctKey, extractCount);
				newDocumentCount = as.getInt(blnkCretKey, newDocumentCount);
				blnkAddCount = as.getInt(blnkAddKey, blnkAddCount);
				reverseCount = as.getInt(pgsRvrseKey, reverseCount);
				cropToolCount = as.getInt(cropToolKey, cropToolCount);
				cropCount = as.getInt(cropKey, cropCount);
				pgsRszeCount = as.getInt(pgsRszeKey, pgsRszeCount);
				tmplteEdtCount = as.getInt(tmplteEdtKey, tmplteEdtCount);
				tmplteCretCount = as.getInt(tmplteCretKey, tmplteCretCount);
				tmplteChngeVisCount = as.getInt(tmplteChngeVisKey, tmplteChngeVisCount);
				pageLabelCount = as.getInt(pgsLblsKey, pageLabelCount);
				
				sanitizeCount = as.getInt(snitzKey, sanitizeCount);
				splitViewCount = as.getInt(spltVwKey, splitViewCount);
				enhncLnesCount = as.getInt(enhncLnesKey, enhncLnesCount);
				tchCount = as.getInt(tchKey, tchCount);
				crsrPosTchCount = as.getInt(crsrPosTchKey, crsrPosTchCount);
				crsrPosCount = as.getInt(crsrPosKey, crsrPosCount);
				fullScreenCount = as.getInt(fllScrnKey, fullScreenCount);
				readModeCount = as.getInt(readModeKey, readModeCount);
				readAccessCount = as.getInt(readAccessKey, readAccessCount);
				cscdeCount = as.getInt(cscdeKey, cscdeCount);
				tileHCount = as.getInt(tileHKey, tileHCount);
				tileVCount = as.getInt(tileVKey, tileVCount);
				winNavCount = as.getInt(winNavKey, winNavCount);
				searchFocusCount = as.getInt(toolSrchKey, searchFocusCount);
				toolSrchRsltCount = as.getInt(toolSrchRsltKey, toolSrchRsltCount);
				qaUseDefCount = as.getInt(qaUseDefKey, qaUseDefCount);
				qaUseCstCount = as.getInt(qaUseCstKey, qaUseCstCount);
				addCount = as.getInt(qaAddKey, addCount);
				removeBuiltinCount = as.getInt(qaRemDefKey, removeBuiltinCount);
				removeCustomCount = as.getInt(qaRemCstKey, removeCustomCount);
				clearCount = as.getInt(qaClrKey, clearCount);
				restoreCount = as.getInt(qaRstKey, restoreCount);
				// focusCount reads prfsSrchKey.
				focusCount = as.getInt(prfsSrchKey, focusCount);
				usrGdeCount = as.getInt(usrGdeKey, usrGdeCount);
				kbCount = as.getInt(kbKey, kbCount);
				tpsShwCount = as.getInt(tpsShwKey, tpsShwCount);
				tpsTtlCount = as.getInt(tpsTtlKey, tpsTtlCount);
				logCount = as.getInt(logKey, logCount);
				cpyrgtsCount = as.getInt(cpyrgtsKey, cpyrgtsCount);
				updtMnlCount = as.getInt(updtMnlKey, updtMnlCount);
				noWlcmCount = as.getInt(noWlcmKey, noWlcmCount);
				
				fmTabOrderCount = as.getInt(fmTabOrderKey, fmTabOrderCount);
				previewCount = as.getInt(fmPrvwKey, previewCount);
				fmClcOrdrCount = as.getInt(fmClcOrdrKey, fmClcOrdrCount);
				fmUseCustCount = as.getInt(fmUseCustKey, fmUseCustCount);
				fmCretCustCount = as.getInt(fmCretCustKey, fmCretCustCount);
				fmSvCustCount = as.getInt(fmSvCustKey, fmSvCustCount);
				fmTxtCount = as.getInt(fmTxtKey, fmTxtCount);
				fmDteCount = as.getInt(fmDteKey, fmDteCount);
				fmChkCount = as.getInt(fmChkKey, fmChkCount);
				fmRadCount = as.getInt(fmRadKey, fmRadCount);
				fmLstCount = as.getInt(fmLstKey, fmLstCount);
				fmCmbCount = as.getInt(fmCmbKey, fmCmbCount);
				fmPshCount = as.getInt(fmPshKey, fmPshCount);
				fmImgCount = as.getInt(fmImgKey, fmImgCount);
				fmSigCount = as.getInt(fmSigKey, fmSigCount);
				sequentialRenameCount = as.getInt(fmSeqRnmKey, sequentialRenameCount);
				duplicateCount = as.getInt(dplcteKey, duplicateCount);
				fmCretMltCount = as.getInt(fmCretMltKey, fmCretMltCount);
				dstAddCount = as.getInt(dstAddKey, dstAddCount);
				dstRnmCount = as.getInt(dstRnmKey, dstRnmCount);
				dstSetLocCount = as.getInt(dstSetLocKey, dstSetLocCount);
				
				secFrmPnCount = as.getInt(secFrmPnKey, secFrmPnCount);
				// keepAliveChanges reads kptAlveKey and kpAlveOffCount reads kpAlveOffKey; the two
				// keys look alike, and swapping them would cross the flag and the count.
				keepAliveChanges = as.getInt(kptAlveKey, keepAliveChanges);
				kpAlveOffCount = as.getInt(kpAlveOffKey, kpAlveOffCount);
				
				anntPnCount = as.getInt(anntPnKey, anntPnCount);
				commentLayerCount = as.getInt(lyrCmntKey, commentLayerCount);
				addLayerCount = as.getInt(lyrAddKey, addLayerCount);
				newLayerCount = as.getInt(lyrImpNwKey, newLayerCount);
				existingLayerCount = as.getInt(lyrImpExstKey, existingLayerCount);
				deleteLayerCount = as.getInt(lyrDelKey, deleteLayerCount);
				lyrMrgCount = as.getInt(lyrMrgKey, lyrMrgCount);
				flattenLayersCount = as.getInt(lyrFlatKey, flattenLayersCount);
				
				tagsCreatedCount = as.getInt(tagAddKey, tagsCreatedCount);
				taggedPdfFlagCount = as.getInt(tagTgglePdfKey, taggedPdfFlagCount);
				tagMrkContCount = as.getInt(tagMrkContKey, tagMrkContCount);
				tagMrkArtfctCount = as.getInt(tagMrkArtfctKey, tagMrkArtfctCount);
				tagTreeEditCount = as.getInt(tagTreeKey, tagTreeEditCount);
				
				cmprVctCount = as.getInt(cmprVctKey, cmprVctCount);
				cmprSmntcCount = as.getInt(cmprSmntcKey, cmprSmntcCount);
				
				msgOffCount = as.getInt(msgOffKey, msgOffCount);
				messagesShown = as.getInt(msgShwKey, messagesShown);
				msgShwMinCount = as.getInt(msgShwMinKey, msgShwMinCount);
				splChkCount = as.getInt(splChkKey, splChkCount);
				tabDocCount = as.getInt(tabDocKey, tabDocCount);
				tbTpPrvCount = as.getInt(tbTpPrvKey, tbTpPrvCount);
				rbnsCount = as.getInt(rbnsKey, rbnsCount);
				lfChgCount = as.getInt(lfChgKey, lfChgCount);
				lfClrIcnCount = as.getInt(lfClrIcnKey, lfClrIcnCount);
				updtScdChgCount = as.getInt(updtScdChgKey, updtScdChgCount);
				tabToWinCount = as.getInt(tabToWinKey, tabToWinCount);
				tabCntxtCount = as.getInt(tabCntxtKey, tabCntxtCount);
				tlLblsCount = as.getInt(tlLblsKey, tlLblsCount);
				
				lgInCount = as.getInt(lgInKey, lgInCount);
				manageAccountCount = as.getInt(mngActKey, manageAccountCount);
				cloudLogins = as.getInt(uaLgInKey, cloudLogins);
				uaExCount = as.getInt(uaExKey, uaExCount);
				uaDlCount = as.getInt(uaDlKey, uaDlCount);
				
				detectFieldsCount = as.getInt(fmDetKey, detectFieldsCount);
				prpRbnCount = as.getInt(prpRbnKey, prpRbnCount);
				flRbnCount = as.getInt(flRbnKey, flRbnCount);
				autoTagCount = as.getInt(autTgKey, autoTagCount);
				fvAdCount = as.getInt(fvAdKey, fvAdCount);
				fvRmCount = as.getInt(fvRmKey, fvRmCount);
				fvCtxCount = as.getInt(fvCtxKey, fvCtxCount);
				fvRbnCount = as.getInt(fvRbnKey, fvRbnCount);
				
				rbnMdCount = as.getInt(rbnMdKey, rbnMdCount);
				ribbonImportCount = as.getInt(rbnImpKey, ribbonImportCount);
				ribbonExportCount = as.getInt(rbnExpKey, ribbonExportCount);
				ribbonRestoreCount = as.getInt(rbnRstKey, ribbonRestoreCount);
				fdbkCount = as.getInt(fdbkKey, fdbkCount);
				fdbkRvrtCount = as.getInt(fdbkRvrtKey, fdbkRvrtCount);
				
				dshHmCount = as.getInt(dshHmKey, dshHmCount);
				homeOcr = as.getInt(dshOcrKey, homeOcr);
				homeReduceFileSize = as.getInt(dshRdKey, homeReduceFileSize);
				homeConvertToPdf = as.getInt(dshPdfKey, homeConvertToPdf);
				homeConvertToDocx = as.getInt(dshWdKey, homeConvertToDocx);
				homeConvertToExcel = as.getInt(dshExKey, homeConvertToExcel);
				homeConvertToPpt = as.getInt(dshPptKey, homeConvertToPpt);
				dashboardPromoClicks = as.getInt(dshPrmKey, dashboardPromoClicks);
				dshFxCount = as.getInt(dshFxKey, dshFxCount);
				dshStcCount = as.getInt(dshStcKey, dshStcCount);
				accountClickCount = as.getInt(accountClickCountKey, accountClickCount);
				actionCount = as.getInt(actionCountKey, actionCount);
				appearanceManagerCount = as.getInt(appearanceManagerCountKey, appearanceManagerCount);
				backupLogViewCount = as.getInt(backupLogViewCountKey, backupLogViewCount);
				buttonClicks = as.getInt(buttonClicksKey, buttonClicks);
				changeCount = as.getInt(changeCountKey, changeCount);
				commentPanelLoads = as.getInt(commentPanelLoadsKey, commentPanelLoads);
				compareCount = as.getInt(compareCountKey, compareCount);
				contextualTaskCount = as.getInt(contextualTaskCountKey, contextualTaskCount);
				convertCount = as.getInt(convertCountKey, convertCount);
				customOptimizeCount = as.getInt(customOptimizeCountKey, customOptimizeCount);
				defaultTaskCount = as.getInt(defaultTaskCountKey, defaultTaskCount);
				detailsClicks = as.getInt(detailsClicksKey, detailsClicks);
				dialogCount = as.getInt(dialogCountKey, dialogCount);
				documentCloseCount = as.getInt(documentCloseCountKey, documentCloseCount);
				excelSolvalioCount = as.getInt(excelSolvalioCountKey, excelSolvalioCount);
				exportAllCount = as.getInt(exportAllCountKey, exportAllCount);
				extraTabClicks = as.getInt(extraTabClicksKey, extraTabClicks);
				flattenFormsCount = as.getInt(flattenFormsCountKey, flattenFormsCount);
				gridDuplicateCount = as.getInt(gridDuplicateCountKey, gridDuplicateCount);
				groupConvertCount = as.getInt(groupConvertCountKey, groupConvertCount);
				groupVerifyCount = as.getInt(groupVerifyCountKey, groupVerifyCount);
				guidePopupsShown = as.getInt(guidePopupsShownKey, guidePopupsShown);
				headerFooterCount = as.getInt(headerFooterCountKey, headerFooterCount);
				hintsShownCount = as.getInt(hintsShownCountKey, hintsShownCount);
				htmlExportCount = as.getInt(htmlExportCountKey, htmlExportCount);
				mainTabClicks = as.getInt(mainTabClicksKey, mainTabClicks);
				menuClicks = as.getInt(menuClicksKey, menuClicks);
				messagingChanges = as.getInt(messagingChangesKey, messagingChanges);
				multipleEntryCount = as.getInt(multipleEntryCountKey, multipleEntryCount);
				otherCommandCount = as.getInt(otherCommandCountKey, otherCommandCount);
				pdfConversions = as.getInt(pdfConversionsKey, pdfConversions);
				presentationCount = as.getInt(presentationCountKey, presentationCount);
				promoClicks = as.getInt(promoClicksKey, promoClicks);
				readOutLoudCount = as.getInt(readOutLoudCountKey, readOutLoudCount);
				renderRevision = as.getInt(renderRevisionKey, renderRevision);
				ribbonToolbarChanges = as.getInt(ribbonToolbarChangesKey, ribbonToolbarChanges);
				saveCount = as.getInt(saveCountKey, saveCount);
				signatureManagerCount = as.getInt(signatureManagerCountKey, signatureManagerCount);
				singleEntryCount = as.getInt(singleEntryCountKey, singleEntryCount);
				singleVerifyCount = as.getInt(singleVerifyCountKey, singleVerifyCount);
				spellCheckChanges = as.getInt(spellCheckChangesKey, spellCheckChanges);
				stampCount = as.getInt(stampCountKey, stampCount);
				structureConversions = as.getInt(structureConversionsKey, structureConversions);
				svgExportCount = as.getInt(svgExportCountKey, svgExportCount);
				tabChanges = as.getInt(tabChangesKey, tabChanges);
				tabTipChanges = as.getInt(tabTipChangesKey, tabTipChanges);
				taskbarBuiltinCount = as.getInt(taskbarBuiltinCountKey, taskbarBuiltinCount);
				taskbarCustomCount = as.getInt(taskbarCustomCountKey, taskbarCustomCount);
				toolButtonLabelChanges = as.getInt(toolButtonLabelChangesKey, toolButtonLabelChanges);
				upgradeBannerCount = as.getInt(upgradeBannerCountKey, upgradeBannerCount);
				verifyCount = as.getInt(verifyCountKey, verifyCount);
				welcomeScreenChanges = as.getInt(welcomeScreenChangesKey, welcomeScreenChanges);
				xodoFileOpens = as.getInt(xodoFileOpensKey, xodoFileOpens);
				xodoFileSaves = as.getInt(xodoFileSavesKey, xodoFileSaves);
				tooltipCount = as.getInt(tooltipCountKey, tooltipCount);
				
				// From here the file values go into NoteUsage and StateCodes fields, replacing
				// whatever those fields held before the call.
				NoteUsage.outputPreviewCount = as.getInt(outptPrvKey, NoteUsage.outputPreviewCount);
				NoteUsage.compareOverlayCount = as.getInt(cmprOvrlyKey, NoteUsage.compareOverlayCount);
				NoteUsage.compareSideBySideCount = as.getInt(cmprSdxSdKey, NoteUsage.compareSideBySideCount);
				NoteUsage.textToPdfCount = as.getInt(txtToPdfKey, NoteUsage.textToPdfCount);
				NoteUsage.redactCount = as.getInt(rdctKey, NoteUsage.redactCount);
				NoteUsage.addImageCount = as.getInt(addImgKey, NoteUsage.addImageCount);
				NoteUsage.signatureColorCount = as.getInt(sigClrKey, NoteUsage.signatureColorCount);
				NoteUsage.measureCount = as.getInt(measKey, NoteUsage.measureCount);
				NoteUsage.measureCalibrateCount = as.getInt(measClbrtKey, NoteUsage.measureCalibrateCount);
				NoteUsage.measureTypeCount = as.getInt(measTpKey, NoteUsage.measureTypeCount);
				// ocrCount is this class's field, read here among the NoteUsage values.
				ocrCount = as.getInt(ocrKey, ocrCount);
				NoteUsage.contentTextCount = as.getInt(cntTxtKey, NoteUsage.contentTextCount);
				NoteUsage.contentImageCount = as.getInt(cntImgKey, NoteUsage.contentImageCount);
				NoteUsage.contentShapeCount = as.getInt(cntShpKey, NoteUsage.contentShapeCount);
				NoteUsage.pagesRotateCount = as.getInt(pgsRotKey, NoteUsage.pagesRotateCount);
				NoteUsage.contentEditTextCount = as.getInt(cntEdtTxtKey, NoteUsage.contentEditTextCount);
				NoteUsage.contentEditImageCount = as.getInt(cntEdtImgKey, NoteUsage.contentEditImageCount);
				NoteUsage.contentEditPathCount = as.getInt(cntEdtPthKey, NoteUsage.contentEditPathCount);
				NoteUsage.contentEditShadingCount = as.getInt(cntEdtShdKey, NoteUsage.contentEditShadingCount);
				NoteUsage.contentEditNlnTextCount = as.getInt(cntEdtNlnTxtKey, NoteUsage.contentEditNlnTextCount);
				NoteUsage.contentEditNlnImageCount = as.getInt(cntEdtNlnImgKey, NoteUsage.contentEditNlnImageCount);
				NoteUsage.annotViewCount = as.getInt(anntVwKey, NoteUsage.annotViewCount);
				NoteUsage.eraseCount = as.getInt(eraseKey, NoteUsage.eraseCount);
				
				StateCodes.srchAdvCount = as.getInt(srchAdvKey, StateCodes.srchAdvCount);
				StateCodes.srchAdvOpCount = as.getInt(srchAdvOpKey, StateCodes.srchAdvOpCount);
				StateCodes.srchAdvRecCount = as.getInt(srchAdvRecKey, StateCodes.srchAdvRecCount);
				StateCodes.srchAdvDirCount = as.getInt(srchAdvDirKey, StateCodes.srchAdvDirCount);
				StateCodes.srchQckCount = as.getInt(srchQckKey, StateCodes.srchQckCount);
				StateCodes.srchQckToAdvCount = as.getInt(srchQckToAdvKey, StateCodes.srchQckToAdvCount);
				StateCodes.imgToPdfCount = as.getInt(imgToPdfKey, StateCodes.imgToPdfCount);
				StateCodes.expHghlghtdCount = as.getInt(expHghlghtdKey, StateCodes.expHghlghtdCount);
				StateCodes.cmntsExpCount = as.getInt(cmntsExpKey, StateCodes.cmntsExpCount);
				StateCodes.cmntsImpCount = as.getInt(cmntsImpKey, StateCodes.cmntsImpCount);
				StateCodes.prntCount = as.getInt(prntKey, StateCodes.prntCount);
				StateCodes.prntSysCount = as.getInt(prntSysKey, StateCodes.prntSysCount);
				StateCodes.snpshtCount = as.getInt(snpshtKey, StateCodes.snpshtCount);
				StateCodes.tmplteJSAddPgCount = as.getInt(tmplteJSAddPgKey, StateCodes.tmplteJSAddPgCount);
				StateCodes.loupeCount = as.getInt(loupeKey, StateCodes.loupeCount);
				StateCodes.pnZoomCount = as.getInt(pnZoomKey, StateCodes.pnZoomCount);
				StateCodes.fmTxtCombCount = as.getInt(fmTxtCombKey, StateCodes.fmTxtCombCount);
				// exportCount and printCount, both this class's fields, read the bkmk keys in the
				// middle of the StateCodes values.
				exportCount = as.getInt(bkmkExpKey, exportCount);
				printCount = as.getInt(bkmkPrntKey, printCount);
				StateCodes.anntSrchCount = as.getInt(anntSrchKey, StateCodes.anntSrchCount);
				StateCodes.anntFltrCount = as.getInt(anntFltrKey, StateCodes.anntFltrCount);
			}
		} catch (Exception t) {
			AppLog.logError(t, "Issue loading usage file"); //$NON-NLS-1$
		}
	}
	
	/**
	 * Writes every counter to usage.xml in the directory loadUsage reads. When listPrinters is
	 * true it also looks up installed print services and may record one printer flag; submitUsage
	 * passes true. Fields are only read, never changed, so two calls with no activity between them
	 * write the same counts. Any exception is logged and swallowed, and the caller gets no sign of
	 * failure.
	 */
	public static void saveUsage(boolean listPrinters) {
		try {
			// Starts from an empty settings object created with the name root rather than from the
			// loaded file, so only the keys put below go into what is written.
			ActionSettings as = new ActionSettings("root"); //$NON-NLS-1$
			
			// Writes one more than sessionCount without changing the field, for example a loaded 7
			// is written as 8; the increment becomes lasting only when the next loadUsage reads it
			// back.
			as.putInt(sessionsKey, sessionCount+1);
			
			// records whether the PDF printer driver is installed
			if (listPrinters) {
				// Asks the Java print service API for every service that accepts a Pageable, with
				// no attribute filter; with no printers installed the array is empty and the loop
				// does not run.
				PrintService psa[] = PrintServiceLookup.lookupPrintServices(DocFlavor.SERVICE_FORMATTED.PAGEABLE, null);
				
				for (int i = 0; i < psa.length; i++) {
					// Each service name is compared with a constant printer name through
					// ColorUtil.isEqual, stopping at the first match. With no match, or with
					// listPrinters false, prtDrKey is not written at all, so the file has no entry
					// rather than 0; loadUsage never reads this key back.
					if (ColorUtil.isEqual("Xodo PDF", psa[i].getName())) { //$NON-NLS-1$
						as.putInt(prtDrKey, 1);
						break;
					}
				}
			}
			
			// Puts follow loadUsage group by group; only the key links a value to its field, so
			// the order matters only for keeping the two lists easy to compare.
			as.putInt(batchCmntsDelKey, batchCmntsDelCount);
			as.putInt(batchCmntsFlatKey, batchCmntsFlatCount);
			as.putInt(batchCmntsExpKey, batchCmntsExpCount);
			as.putInt(batchToPdfKey, batchToPdfCount);
			as.putInt(batchPdfaKey, batchPdfaCount);
			as.putInt(batchPdfxKey, batchPdfxCount);
			as.putInt(batchHeaderKey, batchHeaderCount);
			as.putInt(batchWatermarkKey, batchWatermarkCount);
			as.putInt(batchRemoveDemoKey, batchRemoveDemoCount);
			as.putInt(batchCropKey, batchCropCount);
			as.putInt(batchPagesDeleteKey, batchPagesDeleteCount);
			as.putInt(batchExtractTextKey, batchExtractTextCount);
			as.putInt(batchMergeKey, batchMergeCount);
			as.putInt(batchOcrKey, batchOcrCount);
			as.putInt(batchPagesResizeKey, batchPagesResizeCount);
			as.putInt(batchPagesRotateKey, batchPagesRotateCount);
			as.putInt(batchInitViewKey, batchInitViewCount);
			as.putInt(batchSplitKey, batchSplitCount);
			as.putInt(batchOptimizeKey, batchOptimizeCount);
			as.putInt(batchPreflightKey, batchPreflightCount);
			as.putInt(batchFieldsExportKey, batchFieldsExportCount);
			as.putInt(batchFieldsFlattenKey, batchFieldsFlattenCount);
			as.putInt(batchFieldsResetKey, batchFieldsResetCount);
			as.putInt(batchPagesAsImagesKey, batchPagesAsImagesCount);
			as.putInt(batchRestrictKey, batchRestrictCount);
			as.putInt(batchSecurityKey, batchSecurityCount);
			as.putInt(batchSignKey, batchSignCount);
			as.putInt(batchPrintKey, batchPrintCount);
			as.putInt(batchSvgKey, batchSvgCount);
			as.putInt(batchHtmlKey, batchHtmlCount);
			
			as.putInt(settingsExportKey, settingsExportCount);
			as.putInt(settingsResetKey, settingsResetCount);
			as.putInt(settingsImportKey, settingsImportCount);
			as.putInt(impositionKey, impositionCount);
			as.putInt(optimizeKey, optimizeRuns);
			as.putInt(auditKey, auditCount);
			as.putInt(reduceSizeKey, reduceSizeCount);
			as.putInt(myCommentAddKey, myCommentsAdded);
			as.putInt(recentCommentUseKey, recentCommentUseCount);
			as.putInt(myCommentUseKey, myCommentUseCount);
			as.putInt(recentCommentStartToolKey, recentCommentStartToolCount);
			// reorderCount and editCount go under the content-tree keys, as in loadUsage.
			as.putInt(contentTreeMoveKey, reorderCount);
			as.putInt(contentTreePropsKey, editCount);
			
			as.putInt(xsEmlKey, xsEmlCount);
			as.putInt(xsSigKey, xsSigCount);
			as.putInt(docToPdfKey, wordSolvalioCount);
			as.putInt(xlsToPdfKey, xlsToPdfCount);
			as.putInt(svgToPdfKey, svgToPdfCount);
			as.putInt(heifToPdfKey, heifToPdfCount);
			as.putInt(dwgToPdfKey, cadToPdfCount);
			as.putInt(pptToPdfKey, powerPointSolvalioCount);
			as.putInt(docToPdfQKey, wordDefaultCount);
			as.putInt(xlsToPdfQKey, excelDefaultCount);
			as.putInt(pptToPdfQKey, powerPointDefaultCount);
			as.putInt(sndToWrdKey, sndToWrdCount);
			as.putInt(pdfToDocKey, wordExports);
			as.putInt(pdfToXlsKey, excelExports);
			as.putInt(pdfToPptKey, powerPointExports);
			as.putInt(pdfToTxtKey, extractTextCount);
			as.putInt(pdfToRchKey, extractRichTextCount);
			as.putInt(pdfToImgKey, imageExportCount);
			as.putInt(rstrzKey, rstrzCount);
			as.putInt(expImgsKey, expImgsCount);
			as.putInt(pdfToWebKey, pdfToWebCount);
			as.putInt(pdfTo1SvgKey, pdfTo1SvgCount);
			as.putInt(pdfToHtmKey, htmlConvertCount);
			as.putInt(pdfToSvgsKey, pdfToSvgsCount);
			as.putInt(pdfToHtmFxKey, pdfToHtmFxCount);
			as.putInt(pdfToHtmRefKey, htmlReflowCount);
			as.putInt(pdfToPdfaKey, pdfToPdfaCount);
			as.putInt(pdfToPdfxKey, pdfToPdfxCount);
			as.putInt(prefPdfaKey, prefPdfaCount);
			as.putInt(prefPdfuaKey, prefPdfuaCount);
			as.putInt(prefPdfxKey, prefPdfxCount);
			
			as.putInt(stmpCretTxtKey, stmpCretTxtCount);
			as.putInt(stmpCretImgKey, stmpCretImgCount);
			as.putInt(stmpCretCustKey, stmpCretCustCount);
			as.putInt(stmpCretPdfKey, stmpCretPdfCount);
			as.putInt(sigStmpCretTxtKey, sigStmpCretTxtCount);
			as.putInt(sigStmpCretImgKey, sigStmpCretImgCount);
			as.putInt(sigStmpCretCustKey, sigStmpCretCustCount);
			as.putInt(stmpMngeKey, stmpMngeCount);
			as.putInt(sigStmpMngeKey, sigStmpMngeCount);
			as.putInt(stmpUseTxtKey, stmpUseTxtCount);
			as.putInt(stmpUseImgKey, stmpUseImgCount);
			as.putInt(stmpUseCustKey, stmpUseCustCount);
			as.putInt(stmpUsePdfKey, stmpUsePdfCount);
			as.putInt(sigStmpUseTxtKey, sigStmpUseTxtCount);
			as.putInt(sigStmpUseImgKey, sigStmpUseImgCount);
			as.putInt(sigStmpUseCustKey, sigStmpUseCustCount);
			as.putInt(lnkAutCretKey, lnkAutCretCount);
			as.putInt(lnkRemKey, linkRemovalCount);
			as.putInt(sigKey, signingCount);
			as.putInt(sigTmstmpKey, timestampSignCount);
			as.putInt(sigCrtKey, sigCrtCount);
			as.putInt(sigCrtInvsKey, sigCrtInvsCount);
			as.putInt(docSecKey, securityChanges);
			
			as.putInt(rlrsKey, rlrsCount);
			as.putInt(grdKey, grdCount);
			as.putInt(invrtClrsKey, invrtClrsCount);
			as.putInt(dcPrpsJsKey, dcPrpsJsCount);
			as.putInt(dcPrpsNmedKey, dcPrpsNmedCount);
			as.putInt(dcPrpsReadOptsKey, dcPrpsReadOptsCount);
			as.putInt(dcPrpsCstmKey, dcPrpsCstmCount);
			as.putInt(dcPrpsInitVwKey, dcPrpsInitVwCount);
			as.putInt(dcPrpsWinOptsKey, dcPrpsWinOptsCount);
			as.putInt(dcPrpsUiOptsKey, dcPrpsUiOptsCount);
			as.putInt(dcPrpsEmbdKey, embedFontsCount);
			as.putInt(dcPrpsUnembdKey, fontUnembedCount);
			as.putInt(dcPrpsInfoKey, dcPrpsInfoCount);
			as.putInt(dcPrpsMetaAddlKey, dcPrpsMetaAddlCount);
			as.putInt(dcPrpsMetaTreeKey, dcPrpsMetaTreeCount);
			as.putInt(dcPrpsMetaCodeKey, dcPrpsMetaCodeCount);
			as.putInt(dcPrpsMetaChngKey, dcPrpsMetaChngCount);
			as.putInt(scanKey, scanCount);
			as.putInt(sessSvKey, sessSvCount);
			as.putInt(sessLstKey, sessLstCount);
			as.putInt(sessLdKey, sessLdCount);
			as.putInt(pdfFrmUrlKey, pdfFrmUrlCount);
			// The remote open, save and Gt counters are written under the same Rmt keys loadUsage
			// reads, with the unsuffixed, Sv and Gt keys kept apart.
			as.putInt(rmtXDrvKey, xodoDriveOpens);
			as.putInt(rmtGDrvKey, rmtGDrvCount);
			as.putInt(rmtDrpBxKey, dropboxOpens);
			as.putInt(rmt1DrveKey, oneDriveOpens);
			as.putInt(rmtXDrvSvKey, xodoDriveSaves);
			as.putInt(rmtGDrveSvKey, rmtGDrveSvCount);
			as.putInt(rmtDrpBxSvKey, dropboxSaves);
			as.putInt(rmt1DrveSvKey, oneDriveSaves);
			as.putInt(rmtXDrvGtKey, rmtXDrvGtCount);
			as.putInt(rmtGDrveGtKey, rmtGDrveGtCount);
			as.putInt(rmtDrpBxGtKey, rmtDrpBxGtCount);
			as.putInt(rmt1DrveGtKey, rmt1DrveGtCount);
			as.putInt(rvrtKey, revertCount);
			
			as.putInt(actnRnKey, sequenceStarts);
			as.putInt(actnCretKey, sequencesCreated);
			as.putInt(actnEdtKey, sequencesEdited);
			as.putInt(actnImpKey, actnImpCount);
			as.putInt(actnExpKey, actnExpCount);
			as.putInt(anonymzeKey, anonymizeCount);
			as.putInt(cnvrtClrsKey, convertColorsCount);
			as.putInt(fixScanKey, fixScanCount);
			as.putInt(fmImpKey, importFormCount);
			as.putInt(fmExpKey, formExportCount);
			as.putInt(autoBkmksKey, bookmarksCreated);
			as.putInt(tocKey, tableOfContentsCount);
			as.putInt(headerKey, headerCount);
			as.putInt(wtrmrkKey, watermarkCount);
			as.putInt(rplceCntntKey, rplceCntntCount);
			as.putInt(pgsRplceKey, pgsRplceCount);
			as.putInt(pgsSpltKey, splitCount);
			as.putInt(pgsInsrtKey, insertFileCount);
			as.putInt(pgsDelKey, pgsDelCount);
			as.putInt(pgsExrctKey, extractCount);
			as.putInt(blnkCretKey, newDocumentCount);
			as.putInt(blnkAddKey, blnkAddCount);
			as.putInt(pgsRvrseKey, reverseCount);
			as.putInt(cropToolKey, cropToolCount);
			as.putInt(cropKey, cropCount);
			as.putInt(pgsRszeKey, pgsRszeCount);
			as.putInt(tmplteEdtKey, tmplteEdtCount);
			as.putInt(tmplteCretKey, tmplteCretCount);
			as.putInt(tmplteChngeVisKey, tmplteChngeVisCount);
			as.putInt(pgsLblsKey, pageLabelCount);
			
			as.putInt(snitzKey, sanitizeCount);
			as.putInt(spltVwKey, splitViewCount);
			as.putInt(enhncLnesKey, enhncLnesCount);
			as.putInt(tchKey, tchCount);
			as.putInt(crsrPosTchKey, crsrPosTchCount);
			as.putInt(crsrPosKey, crsrPosCount);
			as.putInt(fllScrnKey, fullScreenCount);
			as.putInt(readModeKey, readModeCount);
			as.putInt(readAccessKey, readAccessCount);
			as.putInt(cscdeKey, cscdeCount);
			as.putInt(tileHKey, tileHCount);
			as.putInt(tileVKey, tileVCount);
			as.putInt(winNavKey, winNavCount);
			as.putInt(toolSrchKey, searchFocusCount);
			as.putInt(toolSrchRsltKey, toolSrchRsltCount);
			as.putInt(qaUseDefKey, qaUseDefCount);
			as.putInt(qaUseCstKey, qaUseCstCount);
			as.putInt(qaAddKey, addCount);
			as.putInt(qaRemDefKey, removeBuiltinCount);
			as.putInt(qaRemCstKey, removeCustomCount);
			as.putInt(qaClrKey, clearCount);
			as.putInt(qaRstKey, restoreCount);
			as.putInt(prfsSrchKey, focusCount);
			as.putInt(usrGdeKey, usrGdeCount);
			as.putInt(kbKey, kbCount);
			as.putInt(tpsShwKey, tpsShwCount);
			as.putInt(tpsTtlKey, tpsTtlCount);
			as.putInt(logKey, logCount);
			as.putInt(cpyrgtsKey, cpyrgtsCount);
			as.putInt(updtMnlKey, updtMnlCount);
			as.putInt(noWlcmKey, noWlcmCount);
			
			as.putInt(fmTabOrderKey, fmTabOrderCount);
			as.putInt(fmPrvwKey, previewCount);
			as.putInt(fmClcOrdrKey, fmClcOrdrCount);
			as.putInt(fmUseCustKey, fmUseCustCount);
			as.putInt(fmCretCustKey, fmCretCustCount);
			as.putInt(fmSvCustKey, fmSvCustCount);
			as.putInt(fmTxtKey, fmTxtCount);
			as.putInt(fmDteKey, fmDteCount);
			as.putInt(fmChkKey, fmChkCount);
			as.putInt(fmRadKey, fmRadCount);
			as.putInt(fmLstKey, fmLstCount);
			as.putInt(fmCmbKey, fmCmbCount);
			as.putInt(fmPshKey, fmPshCount);
			as.putInt(fmImgKey, fmImgCount);
			as.putInt(fmSigKey, fmSigCount);
			as.putInt(fmSeqRnmKey, sequentialRenameCount);
			as.putInt(dplcteKey, duplicateCount);
			as.putInt(fmCretMltKey, fmCretMltCount);
			as.putInt(dstAddKey, dstAddCount);
			as.putInt(dstRnmKey, dstRnmCount);
			as.putInt(dstSetLocKey, dstSetLocCount);
			
			as.putInt(secFrmPnKey, secFrmPnCount);
			as.putInt(kpAlveOffKey, kpAlveOffCount);
			as.putInt(kptAlveKey, keepAliveChanges);
			
			as.putInt(anntPnKey, anntPnCount);
			as.putInt(lyrCmntKey, commentLayerCount);
			as.putInt(lyrAddKey, addLayerCount);
			as.putInt(lyrImpNwKey, newLayerCount);
			as.putInt(lyrImpExstKey, existingLayerCount);
			as.putInt(lyrDelKey, deleteLayerCount);
			as.putInt(lyrMrgKey, lyrMrgCount);
			as.putInt(lyrFlatKey, flattenLayersCount);
			
			as.putInt(tagAddKey, tagsCreatedCount);
			as.putInt(tagTgglePdfKey, taggedPdfFlagCount);
			as.putInt(tagMrkContKey, tagMrkContCount);
			as.putInt(tagMrkArtfctKey, tagMrkArtfctCount);
			as.putInt(tagTreeKey, tagTreeEditCount);
			
			as.putInt(cmprVctKey, cmprVctCount);
			as.putInt(cmprSmntcKey, cmprSmntcCount);
			
			as.putInt(msgOffKey, msgOffCount);
			as.putInt(msgShwKey, messagesShown);
			as.putInt(msgShwMinKey, msgShwMinCount);
			as.putInt(splChkKey, splChkCount);
			as.putInt(tabDocKey, tabDocCount);
			as.putInt(tbTpPrvKey, tbTpPrvCount);
			as.putInt(rbnsKey, rbnsCount);
			as.putInt(lfChgKey, lfChgCount);
			as.putInt(lfClrIcnKey, lfClrIcnCount);
			as.putInt(updtScdChgKey, updtScdChgCount);
			as.putInt(tabToWinKey, tabToWinCount);
			as.putInt(tabCntxtKey, tabCntxtCount);
			as.putInt(tlLblsKey, tlLblsCount);
			
			as.putInt(lgInKey, lgInCount);
			as.putInt(mngActKey, manageAccountCount);
			as.putInt(uaLgInKey, cloudLogins);
			as.putInt(uaExKey, uaExCount);
			as.putInt(uaDlKey, uaDlCount);
			
			as.putInt(fmDetKey, detectFieldsCount);
			as.putInt(prpRbnKey, prpRbnCount);
			as.putInt(flRbnKey, flRbnCount);
			as.putInt(autTgKey, autoTagCount);
			as.putInt(fvAdKey, fvAdCount);
			as.putInt(fvRmKey, fvRmCount);
			as.putInt(fvCtxKey, fvCtxCount);
			as.putInt(fvRbnKey, fvRbnCount);
			
			as.putInt(rbnMdKey, rbnMdCount);
			as.putInt(rbnImpKey, ribbonImportCount);
			as.putInt(rbnExpKey, ribbonExportCount);
			as.putInt(rbnRstKey, ribbonRestoreCount);
			as.putInt(fdbkKey, fdbkCount);
			as.putInt(fdbkRvrtKey, fdbkRvrtCount);
			
			as.putInt(dshHmKey, dshHmCount);
			as.putInt(dshOcrKey, homeOcr);
			as.putInt(dshRdKey, homeReduceFileSize);
			as.putInt(dshPdfKey, homeConvertToPdf);
			as.putInt(dshWdKey, homeConvertToDocx);
			as.putInt(dshExKey, homeConvertToExcel);
			as.putInt(dshPptKey, homeConvertToPpt);
			as.putInt(dshPrmKey, dashboardPromoClicks);
			as.putInt(dshFxKey, dshFxCount);
			as.putInt(dshStcKey, dshStcCount);
			as.putInt(accountClickCountKey, accountClickCount);
			as.putInt(actionCountKey, actionCount);
			as.putInt(appearanceManagerCountKey, appearanceManagerCount);
			as.putInt(backupLogViewCountKey, backupLogViewCount);
			as.putInt(buttonClicksKey, buttonClicks);
			as.putInt(changeCountKey, changeCount);
			as.putInt(commentPanelLoadsKey, commentPanelLoads);
			as.putInt(compareCountKey, compareCount);
			as.putInt(contextualTaskCountKey, contextualTaskCount);
			as.putInt(convertCountKey, convertCount);
			as.putInt(customOptimizeCountKey, customOptimizeCount);
			as.putInt(defaultTaskCountKey, defaultTaskCount);
			as.putInt(detailsClicksKey, detailsClicks);
			as.putInt(dialogCountKey, dialogCount);
			as.putInt(documentCloseCountKey, documentCloseCount);
			as.putInt(excelSolvalioCountKey, excelSolvalioCount);
			as.putInt(exportAllCountKey, exportAllCount);
			as.putInt(extraTabClicksKey, extraTabClicks);
			as.putInt(flattenFormsCountKey, flattenFormsCount);
			as.putInt(gridDuplicateCountKey, gridDuplicateCount);
			as.putInt(groupConvertCountKey, groupConvertCount);
			as.putInt(groupVerifyCountKey, groupVerifyCount);
			as.putInt(guidePopupsShownKey, guidePopupsShown);
			as.putInt(headerFooterCountKey, headerFooterCount);
			as.putInt(hintsShownCountKey, hintsShownCount);
			as.putInt(htmlExportCountKey, htmlExportCount);
			as.putInt(mainTabClicksKey, mainTabClicks);
			as.putInt(menuClicksKey, menuClicks);
			as.putInt(messagingChangesKey, messagingChanges);
			as.putInt(multipleEntryCountKey, multipleEntryCount);
			as.putInt(otherCommandCountKey, otherCommandCount);
			as.putInt(pdfConversionsKey, pdfConversions);
			as.putInt(presentationCountKey, presentationCount);
			as.putInt(promoClicksKey, promoClicks);
			as.putInt(readOutLoudCountKey, readOutLoudCount);
			as.putInt(renderRevisionKey, renderRevision);
			as.putInt(ribbonToolbarChangesKey, ribbonToolbarChanges);
			as.putInt(saveCountKey, saveCount);
			as.putInt(signatureManagerCountKey, signatureManagerCount);
			as.putInt(singleEntryCountKey, singleEntryCount);
			as.putInt(singleVerifyCountKey, singleVerifyCount);
			as.putInt(spellCheckChangesKey, spellCheckChanges);
			as.putInt(stampCountKey, stampCount);
			as.putInt(structureConversionsKey, structureConversions);
			as.putInt(svgExportCountKey, svgExportCount);
			as.putInt(tabChangesKey, tabChanges);
			as.putInt(tabTipChangesKey, tabTipChanges);
			as.putInt(taskbarBuiltinCountKey, taskbarBuiltinCount);
			as.putInt(taskbarCustomCountKey, taskbarCustomCount);
			as.putInt(toolButtonLabelChangesKey, toolButtonLabelChanges);
			as.putInt(upgradeBannerCountKey, upgradeBannerCount);
			as.putInt(verifyCountKey, verifyCount);
			as.putInt(welcomeScreenChangesKey, welcomeScreenChanges);
			as.putInt(xodoFileOpensKey, xodoFileOpens);
			as.putInt(xodoFileSavesKey, xodoFileSaves);
			as.putInt(tooltipCountKey, tooltipCount);
			
			// NoteUsage and StateCodes values are read at save time, so whatever those classes
			// have counted since startup is written alongside this class's counters.
			as.putInt(outptPrvKey, NoteUsage.outputPreviewCount);
			as.putInt(cmprOvrlyKey, NoteUsage.compareOverlayCount);
			as.putInt(cmprSdxSdKey, NoteUsage.compareSideBySideCount);
			as.putInt(txtToPdfKey, NoteUsage.textToPdfCount);
			as.putInt(rdctKey, NoteUsage.redactCount);
			as.putInt(addImgKey, NoteUsage.addImageCount);
			as.putInt(sigClrKey, NoteUsage.signatureColorCount);
			as.putInt(measKey, NoteUsage.measureCount);
			as.putInt(measClbrtKey, NoteUsage.measureCalibrateCount);
			as.putInt(measTpKey, NoteUsage.measureTypeCount);
			// ocrCount is written from this class, not from NoteUsage.
			as.putInt(ocrKey, ocrCount);
			as.putInt(cntTxtKey, NoteUsage.contentTextCount);
			as.putInt(cntImgKey, NoteUsage.contentImageCount);
			as.putInt(cntShpKey, NoteUsage.contentShapeCount);
			as.putInt(pgsRotKey, NoteUsage.pagesRotateCount);
			as.putInt(cntEdtTxtKey, NoteUsage.contentEditTextCount);
			as.putInt(cntEdtImgKey, NoteUsage.contentEditImageCount);
			as.putInt(cntEdtPthKey, NoteUsage.contentEditPathCount);
			as.putInt(cntEdtShdKey, NoteUsage.contentEditShadingCount);
			as.putInt(cntEdtNlnTxtKey, NoteUsage.contentEditNlnTextCount);
			as.putInt(cntEdtNlnImgKey, NoteUsage.contentEditNlnImageCount);
			as.putInt(anntVwKey, NoteUsage.annotViewCount);
			as.putInt(eraseKey, NoteUsage.eraseCount);
			
			as.putInt(srchAdvKey, StateCodes.srchAdvCount);
			as.putInt(srchAdvOpKey, StateCodes.srchAdvOpCount);
			as.putInt(srchAdvRecKey, StateCodes.srchAdvRecCount);
			as.putInt(srchAdvDirKey, StateCodes.srchAdvDirCount);
			as.putInt(srchQckKey, StateCodes.srchQckCount);
			as.putInt(srchQckToAdvKey, StateCodes.srchQckToAdvCount);
			as.putInt(imgToPdfKey, StateCodes.imgToPdfCount);
			as.putInt(expHghlghtdKey, StateCodes.expHghlghtdCount);
			as.putInt(cmntsExpKey, StateCodes.cmntsExpCount);
			as.putInt(cmntsImpKey, StateCodes.cmntsImpCount);
			as.putInt(prntKey, StateCodes.prntCount);
			as.putInt(prntSysKey, StateCodes.prntSysCount);
			as.putInt(snpshtKey, StateCodes.snpshtCount);
			as.putInt(tmplteJSAddPgKey, StateCodes.tmplteJSAddPgCount);
			as.putInt(loupeKey, StateCodes.loupeCount);
			as.putInt(pnZoomKey, StateCodes.pnZoomCount);
			as.putInt(fmTxtCombKey, StateCodes.fmTxtCombCount);
			// exportCount and printCount come from this class, written under the bkmk keys.
			as.putInt(bkmkExpKey, exportCount);
			as.putInt(bkmkPrntKey, printCount);
			as.putInt(anntSrchKey, StateCodes.anntSrchCount);
			as.putInt(anntFltrKey, StateCodes.anntFltrCount);
			
			// The path expression is evaluated again rather than shared with loadUsage, so if
			// AppPreferences.studioMode differs from its value at load time the file goes to the
			// other directory.
			as.write(new File(AppPreferences.studioMode ? AppSettings.settingsDir : ViewerSettings.dataDir, "usage.xml")); //$NON-NLS-1$
		} catch (Exception t) {
			AppLog.logError(t, "Issue saving usage file"); //$NON-NLS-1$
		}
	}

	/**
	 * Returns the counters to their starting state after an upload, including those in NoteUsage
	 * and StateCodes. Most become 0; a group is set to 1 or 0 from the current preferences, the
	 * login state, a render hint or the RecentFiles store, so the next report shows which settings
	 * are on. Only fields change: usage.xml keeps the old counts until saveUsage runs again, and a
	 * loadUsage before that would bring them back.
	 */
	public static void initFromSettings(AppPreferences prefs, RecentFiles is) {
		// Called before any counter is assigned, on the same preferences object whose getters seed
		// the flag counters below.
		prefs.resetStartup();
		
		// With sessionCount at 0, the next saveUsage writes 1, so the stored session total also
		// counts from the last upload.
		sessionCount = 0;
		
		// Batch counters have no seeded state and always go back to 0.
		batchCmntsDelCount = 0;
		batchCmntsFlatCount = 0;
		batchCmntsExpCount = 0;
		batchToPdfCount = 0;
		batchPdfaCount = 0;
		batchPdfxCount = 0;
		batchHeaderCount = 0;
		batchWatermarkCount = 0;
		batchRemoveDemoCount = 0;
		batchCropCount = 0;
		batchPagesDeleteCount = 0;
		batchExtractTextCount = 0;
		batchMergeCount = 0;
		batchOcrCount = 0;
		batchPagesResizeCount = 0;
		batchPagesRotateCount = 0;
		batchInitViewCount = 0;
		batchSplitCount = 0;
		batchOptimizeCount = 0;
		batchPreflightCount = 0;
		batchFieldsExportCount = 0;
		batchFieldsFlattenCount = 0;
		batchFieldsResetCount = 0;
		batchPagesAsImagesCount = 0;
		batchRestrictCount = 0;
		batchSecurityCount = 0;
		batchSignCount = 0;
		batchPrintCount = 0;
		batchSvgCount = 0;
		batchHtmlCount=0;
		
		settingsExportCount = 0;
		settingsResetCount = 0;
		settingsImportCount = 0;
		impositionCount = 0;
		optimizeRuns = 0;
		auditCount = 0;
		reduceSizeCount = 0;
		myCommentsAdded = 0;
		recentCommentUseCount = 0;
		myCommentUseCount = 0;
		recentCommentStartToolCount = 0;
		reorderCount = 0;
		editCount = 0;
		
		xsEmlCount = 0;
		xsSigCount = 0;
		wordSolvalioCount = 0;
		xlsToPdfCount = 0;
		svgToPdfCount = 0;
		heifToPdfCount = 0;
		cadToPdfCount = 0;
		powerPointSolvalioCount = 0;
		wordDefaultCount = 0;
		excelDefaultCount = 0;
		powerPointDefaultCount = 0;
		sndToWrdCount = 0;
		wordExports = 0;
		excelExports = 0;
		powerPointExports = 0;
		extractTextCount = 0;
		extractRichTextCount = 0;
		imageExportCount = 0;
		rstrzCount = 0;
		expImgsCount = 0;
		pdfToWebCount = 0;
		pdfTo1SvgCount = 0;
		htmlConvertCount = 0;
		pdfToSvgsCount = 0;
		pdfToHtmFxCount = 0;
		htmlReflowCount = 0;
		pdfToPdfaCount = 0;
		pdfToPdfxCount = 0;
		prefPdfaCount = 0;
		prefPdfuaCount = 0;
		prefPdfxCount = 0;
		
		stmpCretTxtCount = 0;
		stmpCretImgCount = 0;
		stmpCretCustCount = 0;
		stmpCretPdfCount = 0;
		sigStmpCretTxtCount = 0;
		sigStmpCretImgCount = 0;
		sigStmpCretCustCount = 0;
		stmpMngeCount = 0;
		sigStmpMngeCount = 0;
		stmpUseTxtCount = 0;
		stmpUseImgCount = 0;
		stmpUseCustCount = 0;
		stmpUsePdfCount = 0;
		sigStmpUseTxtCount = 0;
		sigStmpUseImgCount = 0;
		sigStmpUseCustCount = 0;
		lnkAutCretCount = 0;
		linkRemovalCount = 0;
		signingCount = 0;
		timestampSignCount = 0;
		sigCrtCount = 0;
		sigCrtInvsCount = 0;
		securityChanges = 0;
		
		// Example: with print grid on and print rulers and invert colors off, the new period
		// starts with grdCount 1 and both rlrsCount and invrtClrsCount 0.
		rlrsCount = prefs.isPrintRulers() ? 1 : 0;
		grdCount = prefs.isPrintGrid() ? 1 : 0;
		invrtClrsCount = prefs.isInvertColors() ? 1 : 0;
		dcPrpsJsCount = 0;
		dcPrpsNmedCount = 0;
		dcPrpsReadOptsCount = 0;
		dcPrpsCstmCount = 0;
		dcPrpsInitVwCount = 0;
		dcPrpsWinOptsCount = 0;
		dcPrpsUiOptsCount = 0;
		embedFontsCount = 0;
		fontUnembedCount = 0;
		dcPrpsInfoCount = 0;
		dcPrpsMetaAddlCount = 0;
		dcPrpsMetaTreeCount = 0;
		dcPrpsMetaCodeCount = 0;
		dcPrpsMetaChngCount = 0;
		scanCount = 0;
		sessSvCount = 0;
		sessLstCount = 0;
		sessLdCount = 0;
		pdfFrmUrlCount = 0;
		xodoDriveOpens = 0;
		rmtGDrvCount = 0;
		dropboxOpens = 0;
		oneDriveOpens = 0;
		xodoDriveSaves = 0;
		rmtGDrveSvCount = 0;
		dropboxSaves = 0;
		oneDriveSaves = 0;
		rmtXDrvGtCount = 0;
		rmtGDrveGtCount = 0;
		rmtDrpBxGtCount = 0;
		rmt1DrveGtCount = 0;
		revertCount = 0;
		
		sequenceStarts = 0;
		sequencesCreated = 0;
		sequencesEdited = 0;
		actnImpCount = 0;
		actnExpCount = 0;
		anonymizeCount = 0;
		convertColorsCount = 0;
		fixScanCount = 0;
		importFormCount = 0;
		formExportCount = 0;
		bookmarksCreated = 0;
		tableOfContentsCount = 0;
		headerCount = 0;
		watermarkCount = 0;
		rplceCntntCount = 0;
		pgsRplceCount = 0;
		splitCount = 0;
		insertFileCount = 0;
		pgsDelCount = 0;
		extractCount = 0;
		newDocumentCount = 0;
		blnkAddCount = 0;
		reverseCount = 0;
		cropToolCount = 0;
		cropCount = 0;
		pgsRszeCount = 0;
		tmplteEdtCount = 0;
		tmplteCretCount = 0;
		tmplteChngeVisCount = 0;
		pageLabelCount = 0;
		
		sanitizeCount = 0;
		splitViewCount = 0;
		// Reads a static render hint rather than prefs, giving 1 when enhanced thin lines are on.
		enhncLnesCount = PDFRenderHints.isEnhanceThinLines() ? 1 : 0;
		tchCount = prefs.isShowRulers() ? 1 : 0;
		// Both cursor-position counters read the same RecentFiles key and are 1 when getBoolean
		// returns false; they differ only in the second argument passed.
		crsrPosTchCount = is.getBoolean("CursorPosition", true) ? 0 : 1; //$NON-NLS-1$
		crsrPosCount = is.getBoolean("CursorPosition", false) ? 0 : 1; //$NON-NLS-1$
		fullScreenCount = 0;
		readModeCount = 0;
		readAccessCount = 0;
		cscdeCount = 0;
		tileVCount = 0;
		tileHCount = 0;
		winNavCount = 0;
		searchFocusCount = 0;
		toolSrchRsltCount = 0;
		qaUseDefCount = 0;
		qaUseCstCount = 0;
		addCount = 0;
		removeBuiltinCount = 0;
		removeCustomCount = 0;
		clearCount = 0;
		restoreCount = 0;
		focusCount = 0;
		usrGdeCount = 0;
		kbCount = 0;
		tpsShwCount = 0;
		tpsTtlCount = 0;
		logCount = 0;
		cpyrgtsCount = 0;
		updtMnlCount = 0;
		// 1 when isAutoScroll returns false, 0 when it returns true.
		noWlcmCount = prefs.isAutoScroll() ? 0 : 1;
		
		// The instanceof test makes any AppPreferences that is not an AppSettings give 0 and keeps
		// the cast from throwing ClassCastException.
		fmTabOrderCount = (prefs instanceof AppSettings) && ((AppSettings)prefs).isShowTabOrder() ? 1 : 0;
		previewCount = 0;
		fmClcOrdrCount = 0;
		fmUseCustCount = 0;
		fmCretCustCount = 0;
		fmSvCustCount = 0;
		fmTxtCount = 0;
		fmDteCount = 0;
		fmChkCount = 0;
		fmRadCount = 0;
		fmLstCount = 0;
		fmCmbCount = 0;
		fmPshCount = 0;
		fmImgCount = 0;
		fmSigCount = 0;
		sequentialRenameCount = 0;
		duplicateCount = 0;
		fmCretMltCount = 0;
		dstAddCount = 0;
		dstRnmCount = 0;
		dstSetLocCount = 0;
		
		secFrmPnCount = 0;
		keepAliveChanges = 0;
		// Inverted: 1 when keep-alive is off.
		kpAlveOffCount = prefs.isKeepAlive() ? 0 : 1;

		anntPnCount = 0;
		commentLayerCount = 0;
		addLayerCount = 0;
		newLayerCount = 0;
		existingLayerCount = 0;
		deleteLayerCount = 0;
		lyrMrgCount = 0;
		flattenLayersCount = 0;

		tagsCreatedCount = 0;
		taggedPdfFlagCount = 0;
		tagMrkContCount = 0;
		tagMrkArtfctCount = 0;
		tagTreeEditCount = 0;
		
		cmprVctCount = 0;
		cmprSmntcCount = 0;
		
		// Inverted: 1 when messaging is off.
		msgOffCount = prefs.isEnableMessaging() ? 0 : 1;
		messagesShown = 0;
		msgShwMinCount = 0;
		// Each of these four is 1 when the matching preference getter returns true, so after a
		// reset they record the setting rather than a count.
		splChkCount = prefs.isIgnoreNumbers() ? 1 : 0;
		tabDocCount = prefs.isTabs() ? 1 : 0;
		tbTpPrvCount = prefs.isTabTips() ? 1 : 0;
		rbnsCount = prefs.isRibbonToolbars() ? 1 : 0;
		lfChgCount = 0;
		// 1 only when the current color scheme matches the string passed to
		// ColorUtil.isEqual.
		lfClrIcnCount = ColorUtil.isEqual(prefs.getColorScheme(), "Color") ? 1 : 0; //$NON-NLS-1$
		// Restarts at 0; the current update schedule itself is sent separately by submitUsage
		// under UpdtScd.
		updtScdChgCount = 0;
		tabToWinCount = 0;
		tabCntxtCount = 0;
		// Inverted like msgOffCount: 1 when tool button labels are off, 0 when they are on.
		tlLblsCount = prefs.isToolButtonLabels() ? 0 : 1;

		// A user still logged in starts the new period with 1, even without logging in again.
		lgInCount = UserAccount.isLoggedIn() ? 1 : 0;
		manageAccountCount = 0;
		cloudLogins = 0;
		uaExCount = 0;
		uaDlCount = 0;
		
		detectFieldsCount = 0;
		prpRbnCount = 0;
		flRbnCount = 0;
		autoTagCount = 0;
		fvAdCount = 0;
		fvRmCount = 0;
		fvCtxCount = 0;
		fvRbnCount = 0;
		
		rbnMdCount = 0;
		ribbonImportCount = 0;
		ribbonExportCount = 0;
		ribbonRestoreCount = 0;
		fdbkCount = 0;
		fdbkRvrtCount = 0;
		
		dshHmCount = 0;
		homeOcr = 0;
		homeReduceFileSize = 0;
		homeConvertToPdf = 0;
		homeConvertToDocx = 0;
		homeConvertToExcel = 0;
		homeConvertToPpt = 0;
		dashboardPromoClicks = 0;
		dshFxCount = 0;
		dshStcCount = 0;
		accountClickCount = 0;
		actionCount = 0;
		appearanceManagerCount = 0;
		backupLogViewCount = 0;
		buttonClicks = 0;
		changeCount = 0;
		commentPanelLoads = 0;
		compareCount = 0;
		contextualTaskCount = 0;
		convertCount = 0;
		customOptimizeCount = 0;
		defaultTaskCount = 0;
		detailsClicks = 0;
		dialogCount = 0;
		documentCloseCount = 0;
		excelSolvalioCount = 0;
		exportAllCount = 0;
		extraTabClicks = 0;
		flattenFormsCount = 0;
		gridDuplicateCount = 0;
		groupConvertCount = 0;
		groupVerifyCount = 0;
		guidePopupsShown = 0;
		headerFooterCount = 0;
		hintsShownCount = 0;
		htmlExportCount = 0;
		mainTabClicks = 0;
		menuClicks = 0;
		messagingChanges = 0;
		multipleEntryCount = 0;
		otherCommandCount = 0;
		pdfConversions = 0;
		presentationCount = 0;
		promoClicks = 0;
		readOutLoudCount = 0;
		renderRevision = 0;
		ribbonToolbarChanges = 0;
		saveCount = 0;
		signatureManagerCount = 0;
		singleEntryCount = 0;
		singleVerifyCount = 0;
		spellCheckChanges = 0;
		stampCount = 0;
		structureConversions = 0;
		svgExportCount = 0;
		tabChanges = 0;
		tabTipChanges = 0;
		taskbarBuiltinCount = 0;
		taskbarCustomCount = 0;
		toolButtonLabelChanges = 0;
		upgradeBannerCount = 0;
		verifyCount = 0;
		welcomeScreenChanges = 0;
		xodoFileOpens = 0;
		xodoFileSaves = 0;
		tooltipCount = 0;
		
		// NoteUsage and StateCodes counters are reset here too, matching the values saveUsage
		// wrote from them; one left out would carry its full total into the next upload and be
		// reported twice.
		NoteUsage.outputPreviewCount = 0;
		NoteUsage.compareOverlayCount = 0;
		NoteUsage.compareSideBySideCount = 0;
		NoteUsage.textToPdfCount = 0;
		NoteUsage.redactCount = 0;
		NoteUsage.addImageCount = 0;
		NoteUsage.signatureColorCount = 0;
		NoteUsage.measureCount = 0;
		NoteUsage.measureCalibrateCount = 0;
		NoteUsage.measureTypeCount = 0;
		// ocrCount is this class's field, reset with the NoteUsage group it is stored with.
		ocrCount = 0;
		NoteUsage.contentTextCount = 0;
		NoteUsage.contentImageCount = 0;
		NoteUsage.contentShapeCount = 0;
		NoteUsage.pagesRotateCount = 0;
		NoteUsage.contentEditTextCount = 0;
		NoteUsage.contentEditImageCount = 0;
		NoteUsage.contentEditPathCount = 0;
		NoteUsage.contentEditShadingCount = 0;
		NoteUsage.contentEditNlnTextCount = 0;
		NoteUsage.contentEditNlnImageCount = 0;
		NoteUsage.annotViewCount = 0;
		NoteUsage.eraseCount = 0;
		
		StateCodes.srchAdvCount = 0;
		StateCodes.srchAdvOpCount = 0;
		StateCodes.srchAdvRecCount = 0;
		StateCodes.srchAdvDirCount = 0;
		StateCodes.srchQckCount = 0;
		StateCodes.srchQckToAdvCount = 0;
		StateCodes.imgToPdfCount = 0;
		StateCodes.expHghlghtdCount = 0;
		StateCodes.cmntsExpCount = 0;
		StateCodes.cmntsImpCount = 0;
		StateCodes.prntCount = 0;
		StateCodes.prntSysCount = 0;
		StateCodes.snpshtCount = 0;
		StateCodes.tmplteJSAddPgCount = 0;
		StateCodes.loupeCount = 0;
		StateCodes.pnZoomCount = 0;
		StateCodes.fmTxtCombCount = 0;
		// exportCount and printCount reset alongside the StateCodes values they are stored with.
		exportCount = 0;
		printCount = 0;
		StateCodes.anntSrchCount = 0;
		StateCodes.anntFltrCount = 0;
	}
	
	/**
	 * Uploads usage only when preferences allow it: builds name and value pairs describing the
	 * install and display, saves usage.xml with the printer check, posts both to the statistics
	 * endpoint, then resets the counters. edition is sent as text under spdv. Because the reset
	 * comes last, an exception from the post skips it and the counters stay for the next attempt;
	 * the exception is logged, not rethrown.
	 */
	public static void submitUsage(ViewerController vc, int edition) {
		// When sending is disabled nothing here saves, posts or resets, so the counters keep their
		// totals.
		if (vc.getPreferences().isSendUsageStats()) {
			try {
				// Entries go in name, value order; the capacity of 14 only sizes the Vector at
				// first, and it grows as the ten pairs, twenty strings, are added.
				Vector<String> p = new Vector<String>(14);
				
				p.add("id"); //$NON-NLS-1$
				p.add(vc.getPreferences().getUsageId());
				
				p.add("spdv"); //$NON-NLS-1$
				p.add(Integer.toString(edition));
				
				p.add("vers_inst");  //$NON-NLS-1$
				p.add(vc.getPreferences().getOsName());
				
				p.add("lang"); //$NON-NLS-1$
				p.add(vc.getPreferences().getLanguage2());
				
				p.add("LF"); //$NON-NLS-1$
				p.add(vc.getPreferences().getLookFeel());
				
				p.add("Rbn"); //$NON-NLS-1$
				// Value chosen in order: tlbr when ribbon toolbars are off; def when ribbons are
				// on but customribbons.xml is absent from the app data directory; the ribbon's
				// name when editing is allowed; def no fav when favorites have no children; def
				// cust fav otherwise.
				p.add(!vc.getPreferences().isRibbonToolbars() ? "tlbr" : !new File(vc.getPreferences().getAppDataDir(), "customribbons.xml").exists() ? "def" : vc.isEditingAllowed() ? vc.getRibbonName() : vc.getFavorites().getChildCount() == 0 ? "def no fav" : "def cust fav"); //$NON-NLS-1$ //$NON-NLS-2$
				
				p.add("UpdtScd"); //$NON-NLS-1$
				// StringBuilder.append(Object) uses String.valueOf, so a null schedule is sent as
				// the text null rather than throwing.
				p.add(new StringBuilder().append(UpdateScheduleRegistry.getUpdateSchedule()).toString());
				
				p.add("dpires"); //$NON-NLS-1$
				// Toolkit calls build text such as 96dpi 1920x1080 from the screen resolution,
				// width and height; getScreenSize is called once per dimension.
				p.add(new StringBuilder().append(Toolkit.getDefaultToolkit().getScreenResolution()).append("dpi ").append(Toolkit.getDefaultToolkit().getScreenSize().width).append('x').append(Toolkit.getDefaultToolkit().getScreenSize().height).toString()); //$NON-NLS-1$
				
				p.add("appHi"); //$NON-NLS-1$
				// Falls back to def when no highlight is set, so this value is never null.
				p.add(vc.getPreferences().getAppHighlight() == null ? "def" : vc.getPreferences().getAppHighlight()); //$NON-NLS-1$
				
				p.add("strt"); //$NON-NLS-1$
				// The average startup value goes out in its default Java string form via
				// StringBuilder.
				p.add(new StringBuilder().append(vc.getPreferences().getAverageStartup()).toString());
				
				// Saving right before the post makes the attached file hold current totals,
				// including the NoteUsage and StateCodes counters and the printer flag; saveUsage
				// logs its own failures, so a failed save does not stop the post.
				saveUsage(true);
				
				// The attached file path is built the same way as in loadUsage and saveUsage; if
				// the post throws, control goes to the catch and the reset below does not run.
				HttpClient.post("https://stats.example/app/register/collectUsage.php", p, new Vector<> (Arrays.asList(new File[] { new File(AppPreferences.studioMode ? AppSettings.settingsDir : ViewerSettings.dataDir, "usage.xml") }))); //$NON-NLS-1$
				
				// Zeroes only the in-memory counters; the uploaded usage.xml stays on disk until
				// the next saveUsage overwrites it with the reset values.
				initFromSettings(vc.getPreferences(), vc.getRecentFiles());
			} catch (Exception t1) {
				// Logged without rethrowing, so callers get no signal that submission failed.
				AppLog.logError(t1, "Issue submitting usage file"); //$NON-NLS-1$
			}
		}
	}
}
