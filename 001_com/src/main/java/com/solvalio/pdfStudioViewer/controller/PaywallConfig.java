/*
 * Loads remotely hosted paywall and promotion settings once per process on a background daemon
 * thread and exposes them as immutable structs with built-in defaults. The single instance starts
 * fetch from its constructor. fetch either reuses a cached copy in the config directory when the
 * server's last-modified time matches the stored timestamp, or parses the download, which parse
 * then writes back to that cache. parse swaps each section's struct into a volatile field, so
 * getters return defaults until a section arrives. Callers needing final values register through
 * whenLoaded and are called on the Swing event thread once loading succeeds or fails.
 */
package com.solvalio.pdfStudioViewer.controller;

import com.solvalio.pdf.dialogs.AppSettings;
import com.solvalio.pdf.dialogs.ResourceUrl;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

public class PaywallConfig
{
	/** The paywall's folder, only what the solvalio.paywall.url property names; without it no host is reached. */
	private static final String PAYWALL_BASE_URL = System.getProperty("solvalio.paywall.url"); //$NON-NLS-1$
	private static final String paywallFile = "paywall.xml"; //$NON-NLS-1$
	private static final String paywallTestFile = "paywall_test.xml"; //$NON-NLS-1$
	private static final String remoteConfigFile = "remote_config.xml"; //$NON-NLS-1$

	/**
	 * Used for both the connect and the read timeout: 8 × 1000 gives 8000 ms each.
	 */
	private static final int connectTimeoutSeconds = 8;
	// lookup keys of the localized texts in the config sections
	private static final String purchaseButtonKey = "purchasebutton"; //$NON-NLS-1$
	private static final String marketingTextKey = "marketingText"; //$NON-NLS-1$
	private static final String posButtonTextKey = "posButtonText"; //$NON-NLS-1$
	private static final String negButtonTextKey = "negButtonText"; //$NON-NLS-1$
	private static final String promoTitleKey = "PromoTitle"; //$NON-NLS-1$
	private static final String promoBodyKey = "PromoBody"; //$NON-NLS-1$
	private static final String promoLinkTextKey = "PromoLinkText"; //$NON-NLS-1$
	private static final String flexTitleKey = "FlexTitle"; //$NON-NLS-1$
	private static final String flexBodyKey = "FlexBody"; //$NON-NLS-1$
	private static final String flexLinkTextKey = "FlexLinkText"; //$NON-NLS-1$
	private static final String titleKey = "title"; //$NON-NLS-1$
	private static final String descriptionKey = "description"; //$NON-NLS-1$

	/**
	 * Each struct is immutable and replaced whole through a volatile write, so a reader on any
	 * thread sees either the default or a fully built parsed value, never a mix.
	 */
	private volatile PurchaseConfig purchase = PurchaseConfig.DEFAULT;
	private volatile TrialConfig trial = TrialConfig.DEFAULT;
	private volatile DialogConfig dialog = DialogConfig.DEFAULT;
	private volatile PromoConfig promo = PromoConfig.DEFAULT;
	private volatile ButtonConfig purchaseButton = ButtonConfig.DEFAULT;
	private volatile FlexStudioConfig flexStudio = FlexStudioConfig.DEFAULT;
	/**
	 * Replaced by parse only when the config has quick tool cards; until then getEntry returns
	 * null for every id, and afterwards for unknown ones.
	 */
	private volatile Map<String, ContentEntry> entries = Collections.emptyMap();
	private volatile PaywallConfig2.CountryFilter source;
	private volatile FlexReaderConfig flexReader = FlexReaderConfig.DEFAULT;
	/**
	 * Moves from LOADING to LOADED when parse finishes its sections, or to FAILED in fetch's
	 * finally block if that never happened; nothing sets it back to LOADING.
	 */
	private volatile LoadState state = LoadState.LOADING;
	/**
	 * Copy-on-write lets the event thread iterate while whenLoaded adds from other threads without
	 * a ConcurrentModificationException.
	 */
	private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
	private static PaywallConfig instance;
	private ViewerController context;

	public interface Listener
	{
		void onPaywallReady(PaywallConfig config);
	}

	public enum LoadState
	{
		LOADING, LOADED, FAILED
	}

	/**
	 * One context is built at class load and shared, since JAXBContext is thread-safe; a failure
	 * here makes loading the class itself fail.
	 */
	private static final JAXBContext jaxbContext;
	static
	{
		try
		{
			jaxbContext = JAXBContext.newInstance(PaywallConfig2.class);
		}
		catch (JAXBException e)
		{
			throw new RuntimeException("Failed to create JAXBContext for PaywallSectionConfig", e); //$NON-NLS-1$
		}
	}

	private PaywallConfig(ViewerController context)
	{
		this.context = context;

		// Daemon status keeps a slow or hung download from holding the JVM open at exit.
		Thread fetchThread = new Thread( this::fetch, "RemoteConfig-fetch"); //$NON-NLS-1$
		fetchThread.setDaemon(true);
		fetchThread.start();
	}

	public static PaywallConfig getInstance(ViewerController context)
	{
		// Created on the first call; later calls return that instance and ignore their context
		// argument, so only the first caller's preferences are used.
		if( instance == null )
			instance = new PaywallConfig(context);
		
		return instance;
	}

	private void fetch()
	{
		try
		{
			// Without a base address the IOException lands in the catch below, so the instance
			// ends FAILED and listeners are still called, seeing the defaults.
			if (PAYWALL_BASE_URL == null)
				throw new IOException("paywall unavailable: no address"); //$NON-NLS-1$
			// AppSettings.testMode picks the test file name, which is appended to the base value
			// as is, so the base must end with a path separator.
			URLConnection conn = new ResourceUrl(PAYWALL_BASE_URL + (AppSettings.testMode ? paywallTestFile : paywallFile)).openConnection();
			conn.setConnectTimeout(connectTimeoutSeconds * 1000);
			conn.setReadTimeout(connectTimeoutSeconds * 1000);
			
			conn.connect();
			// URLConnection reports 0 when the server sends no Last-Modified header, so a stored 0
			// also counts as unchanged and keeps the cache in use.
			long lastModified = conn.getLastModified();

			File cacheFile = new File(context.getPreferences().getConfigDirectory(), remoteConfigFile);
			if(cacheFile.exists())
			{
				boolean modified = false;
				try
				{
					modified = lastModified != context.getPreferences().getRemoteConfigTimestamp();
				}
				catch (Exception ex)
				{
					// the cached copy is used when the stored timestamp can't be read
				}
				
				if(!modified)
				{
					try(InputStream in = Files.newInputStream(cacheFile.toPath()))
					{
						// A null cache file tells parse not to write the copy back, since it was
						// just read from there; the return still runs the finally block, which
						// sets state and notifies listeners.
						parse(in, null);
					}
					return;
				}
			}			
			
			// Reached when there is no cache file or the server time differs from the stored one
			// in either direction; any mismatch counts as a change.
			parse(conn.getInputStream(), cacheFile);
			
			// Stored only after parse returns, so a download that fails to parse or to be cached
			// keeps the old timestamp and is fetched again next time.
			context.getPreferences().setRemoteConfigTimestamp(lastModified);
			
		}
		catch (Exception e)
		{
			Logger.log(e);
		}
		finally
		{
			// Anything that threw before parse reached its end, including a missing address,
			// leaves LOADING here and so becomes FAILED; sections parse had already set keep their
			// parsed values.
			if( state == LoadState.LOADING )
				state = LoadState.FAILED;

			// Listeners run on the event thread and the list is cleared afterwards, so each
			// registered listener is called once.
			SwingUtilities.invokeLater( () ->
			{
				for( Listener l : listeners )
					l.onPaywallReady(this);
				listeners.clear();
			});
		}
	}
	

	@SuppressWarnings("unchecked")
	private void parse(InputStream is, File cacheFile) throws IOException
	{
		try
		{
			Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
			// DTDs and external entities are not resolved
			XMLInputFactory inputFactory = XMLInputFactory.newInstance();
			inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			PaywallConfig2 config = (PaywallConfig2) unmarshaller.unmarshal( inputFactory.createXMLStreamReader(is) );

			// The preference language selects the text for each localized key, with the DEFAULT
			// struct's text passed as the fallback.
			String lang = context.getPreferences().getLanguage();

			// A missing section leaves its field as it was, which on the first parse is its
			// DEFAULT.
			if( config.demoBanner != null )
			{
				// Here, as for registerDialog and readerWelcome, the url is copied without falling
				// back to the DEFAULT url, unlike the promo, flex and paywall sections.
				purchase = new PurchaseConfig(
						config.demoBanner.getLocalized(purchaseButtonKey, lang, PurchaseConfig.DEFAULT.title),
						config.demoBanner.url,
						config.demoBanner.getLocalized(marketingTextKey, lang, PurchaseConfig.DEFAULT.marketingText));
			}

			if( config.registerDialog != null )
			{
				// days keeps the default of 14 when the section gives none.
				trial = new TrialConfig(
						config.registerDialog.getLocalized(purchaseButtonKey, lang, TrialConfig.DEFAULT.title),
						config.registerDialog.url,
						config.registerDialog.getLocalized(marketingTextKey, lang, TrialConfig.DEFAULT.description),
						config.registerDialog.days != null ? config.registerDialog.days : TrialConfig.DEFAULT.days);
			}

			if( config.promo != null )
			{
				promo = new PromoConfig(
						config.promo.getLocalized(promoTitleKey,    lang, PromoConfig.DEFAULT.title),
						config.promo.getLocalized(promoBodyKey,     lang, PromoConfig.DEFAULT.body),
						config.promo.getLocalized(promoLinkTextKey, lang, PromoConfig.DEFAULT.linkText),
						config.promo.url != null ? config.promo.url : PromoConfig.DEFAULT.url);
			}

			if( config.flex != null )
			{
				flexStudio = new FlexStudioConfig(
						config.flex.image != null ? config.flex.image : FlexStudioConfig.DEFAULT.image,
						config.flex.getLocalized(flexTitleKey,    lang, FlexStudioConfig.DEFAULT.title),
						config.flex.getLocalized(flexBodyKey,     lang, FlexStudioConfig.DEFAULT.body),
						config.flex.getLocalized(flexLinkTextKey, lang, FlexStudioConfig.DEFAULT.linkText),
						config.flex.url != null ? config.flex.url : FlexStudioConfig.DEFAULT.url);
			}

			if( config.flexReader != null )
			{
				flexReader = new FlexReaderConfig(
						config.flexReader.image != null ? config.flexReader.image : FlexReaderConfig.DEFAULT.image,
						config.flexReader.getLocalized(flexTitleKey,    lang, FlexReaderConfig.DEFAULT.title),
						config.flexReader.getLocalized(flexBodyKey,     lang, FlexReaderConfig.DEFAULT.body),
						config.flexReader.getLocalized(flexLinkTextKey, lang, FlexReaderConfig.DEFAULT.linkText),
						config.flexReader.url != null ? config.flexReader.url : FlexReaderConfig.DEFAULT.url);
			}

			if( config.readerWelcome != null )
			{
				purchaseButton = new ButtonConfig(
						config.readerWelcome.getLocalized(purchaseButtonKey, lang, ButtonConfig.DEFAULT.title),
						config.readerWelcome.url,
						config.readerWelcome.getLocalized(marketingTextKey, lang, ButtonConfig.DEFAULT.text));
			}

			if( config.paywall != null )
			{
				// detail and model are copied as given, so if they are null, getDialogDetail and
				// both label getters return null.
				dialog = new DialogConfig(
						config.paywall.getLocalized(posButtonTextKey, lang, DialogConfig.DEFAULT.positiveText),
						config.paywall.getLocalized(negButtonTextKey, lang, DialogConfig.DEFAULT.negativeText),
						config.paywall.url != null ? config.paywall.url : DialogConfig.DEFAULT.url,
						config.paywall.detail,
						config.paywall.model);
			}

			if( config.quickToolCards != null && config.quickToolCards.cards != null )
			{
				// Filled in a local map and assigned in one write, so getEntry never sees a
				// half-built map. Cards without an id are skipped, and a later card with a
				// repeated id replaces the earlier one. The English title is looked up alongside
				// the user's language, and the icon path goes into the entry's key field.
				Map<String, ContentEntry> newEntries = new HashMap<>();
				for( PaywallConfig2.QuickToolCard card : config.quickToolCards.cards )
				{
					if( card.id == null )
						continue;
					newEntries.put( card.id, new ContentEntry(
							card.iconPath,
							card.getLocalizedAttribute(titleKey, lang, null),
							card.getLocalizedAttribute(titleKey, "en", null), //$NON-NLS-1$
							card.getLocalizedAttribute(descriptionKey, lang, null),
							card.paywallFeature ) );
				}
				entries = newEntries;
			}

			// Assigned even when the config lacks this element, so a parsed config without it sets
			// source to null.
			source = config.heap;

			// Set before the cache write, so if writing the cache fails, the parsed values stay in
			// use and the state stays LOADED while the error reaches fetch as an IOException.
			state = LoadState.LOADED;

			// The cache holds the unmarshalled object written back out by JAXB, so content the
			// bound classes ignore is dropped from the cached copy.
			if(cacheFile != null)
				jaxbContext.createMarshaller().marshal(config, cacheFile);
			
		}
		catch (JAXBException | XMLStreamException e)
		{
			throw new IOException("Failed to parse paywall config XML", e); //$NON-NLS-1$
		}
	}

	public PurchaseConfig getPurchaseConfig()         { return purchase; }
	public TrialConfig getTrialConfig()               { return trial; }
	public DialogConfig getDialogConfig()             { return dialog; }
	public PromoConfig getPromo()               { return promo; }
	public FlexStudioConfig getFlexStudio()     { return flexStudio; }
	public FlexReaderConfig getFlexReader()     { return flexReader; }
	public ButtonConfig getPurchaseButton()     { return purchaseButton; }

	/**
	 * These read the current struct on each call, so two calls in a row can return values from
	 * different structs if a parse lands between them.
	 */
	public String getTrialTitle()         { return trial.title; }
	public String getTrialUrl()           { return trial.url; }
	public String getTrialDescription()   { return trial.description; }

	public String getPurchaseUrl()            { return purchase.url; }
	public String getPurchaseTitle()          { return purchase.title; }
	public String getPurchaseMarketingText()  { return purchase.marketingText; }

	// --- Paywall dialog ---

	public String getDialogPositiveText()     { return dialog.positiveText; }
	public String getDialogNegativeText()     { return dialog.negativeText; }
	public String getDialogUrl()              { return dialog.url; }
	public String getDialogDetail()           { return dialog.detail; }
	public String getDialogPrimaryLabel(String defaultMain, String defaultSub) {
		// Null until a paywall section with a model has been parsed, because the default dialog
		// has no model; otherwise the given defaults are handed to the model.
		return dialog.model != null ? dialog.model.getImage(defaultMain, defaultSub) : null;
	}
	public String getDialogSecondaryLabel(String defaultMain, String defaultSub) {
		return dialog.model != null ? dialog.model.getSvgImage(defaultMain, defaultSub) : null;
	}

	public String getPromoTitle()             { return promo.title; }
	public String getPromoBody()              { return promo.body; }
	public String getPromoLinkText()          { return promo.linkText; }
	public String getPromoUrl()               { return promo.url; }

	public String getFlexStudioTitle()        { return flexStudio.title; }
	public String getFlexStudioBody()         { return flexStudio.body; }
	public String getFlexStudioLinkText()     { return flexStudio.linkText; }
	public String getFlexStudioUrl()          { return flexStudio.url; }

	// --- Quick tool cards ---

	public ContentEntry getEntry(String id) { return entries.get(id); }

	public PaywallConfig2.CountryFilter getSource() { return source; }

	// --- State ---

	public LoadState getState() { return state; }

	/**
	 * Once loading has finished, the listener runs at once if called on the event thread or is
	 * queued there otherwise. While LOADING it joins the list that fetch's finally block drains,
	 * so it runs on the event thread in every case.
	 */
	public void whenLoaded(Listener listener)
	{
		if( state == LoadState.LOADED || state == LoadState.FAILED )
		{
			if( SwingUtilities.isEventDispatchThread() )
				listener.onPaywallReady(this);
			else
				SwingUtilities.invokeLater(() -> listener.onPaywallReady(this));
		}
		else
		{
			listeners.add(listener);
		}
	}

	// --- Structs ---

	public static final class PurchaseConfig
	{
		public final String title, url, marketingText;
		public PurchaseConfig(String title, String url, String marketingText)
						{ this.title = title; this.url = url; this.marketingText = marketingText; }

		/**
		 * DEFAULT values read the label bundle when the class initializes and stand in until, and
		 * unless, parse replaces them.
		 */
		public static final PurchaseConfig DEFAULT = new PurchaseConfig(
				LabelBundle.PropertyStrings.getString("PurchaseStudio"),
				"https://www.vendor.example/purchase?type=PDF_STUDIO&plan=yearly&seats=1&utm_source=pdf_studio", //$NON-NLS-1$
				""); //$NON-NLS-1$
	}

	public static final class TrialConfig
	{
		public final String title, url, description, days;
		public TrialConfig(String title, String url, String description, String days)
						{ this.title = title; this.url = url; this.description = description; this.days = days; }

		public static final TrialConfig DEFAULT = new TrialConfig(
				LabelBundle.PropertyStrings.getString("PurchaseStudio"),
				"https://www.vendor.example/purchase?type=PDF_STUDIO&plan=yearly&seats=1&utm_source=pdf_studio", //$NON-NLS-1$
				LabelBundle.PropertyStrings.getString("RegisterDemoActiveDescr"), //$NON-NLS-1$
				"14"); //$NON-NLS-1$
	}

	public static final class DialogConfig
	{
		public final String positiveText, negativeText, url, detail;
		public final PaywallConfig2.PromoImage model;
		public DialogConfig(String positiveText, String negativeText, String url, String detail, PaywallConfig2.PromoImage model)
						{ this.positiveText = positiveText; this.negativeText = negativeText; this.url = url; this.detail = detail; this.model = model; }

		public static final DialogConfig DEFAULT = new DialogConfig(
				LabelBundle.PropertyStrings.getString("PurchaseStudio"),
				LabelBundle.PropertyStrings.getString("MaybeLater"),
				"https://www.vendor.example/purchase?type=PDF_STUDIO&plan=yearly&seats=1&utm_source=pdf_studio", //$NON-NLS-1$
				null, null);
	}

	public static final class PromoConfig
	{
		public final String title, body, linkText, url;
		public PromoConfig(String title, String body, String linkText, String url)
						{ this.title = title; this.body = body; this.linkText = linkText; this.url = url; }

		public static final PromoConfig DEFAULT = new PromoConfig(
				LabelBundle.PropertyStrings.getString("Dashboard.PromoTitle"),
				LabelBundle.PropertyStrings.getString("Dashboard.PromoBody"),
				LabelBundle.PropertyStrings.getString("PurchaseStudio"),
				"https://www.vendor.example/purchase?type=PDF_STUDIO&plan=yearly&seats=1&utm_source=pdf_studio"); //$NON-NLS-1$
	}

	public static final class FlexStudioConfig
	{
		public final String image, title, body, linkText, url;
		public FlexStudioConfig(String image, String title, String body, String linkText, String url)
						{ this.image = image; this.title = title; this.body = body; this.linkText = linkText; this.url = url; }

		public static final FlexStudioConfig DEFAULT = new FlexStudioConfig(
				"/images/question.svg", //$NON-NLS-1$
				LabelBundle.PropertyStrings.getString("Dashboard.FlexTitle"),
				LabelBundle.PropertyStrings.getString("Dashboard.FlexBody"),
				LabelBundle.PropertyStrings.getString("Dashboard.FlexLink"),
				"https://feedback.vendor.example/support/solutions/35000149376"); //$NON-NLS-1$
	}

	public static final class FlexReaderConfig
	{
		public final String image, title, body, linkText, url;
		public FlexReaderConfig(String image, String title, String body, String linkText, String url)
						{ this.image = image; this.title = title; this.body = body; this.linkText = linkText; this.url = url; }

		public static final FlexReaderConfig DEFAULT = new FlexReaderConfig(
				"/images/star.svg", //$NON-NLS-1$
				LabelBundle.PropertyStrings.getString("Dashboard.FlexTitleReader"),
				LabelBundle.PropertyStrings.getString("Dashboard.FlexBodyReader"),
				LabelBundle.PropertyStrings.getString("Dashboard.FlexLinkReader"),
				"https://www.vendor.example/purchase?type=PDF_STUDIO&plan=yearly&seats=1&utm_source=pdf_reader"); //$NON-NLS-1$
	}

	public static final class ButtonConfig
	{
		public final String title, url, text;
		public ButtonConfig(String title, String url, String text)
						{ this.title = title; this.url = url; this.text = text; }

		public static final ButtonConfig DEFAULT = new ButtonConfig(
				LabelBundle.PropertyStrings.getString("PurchaseStudio"),
				"https://www.vendor.example/purchase?type=PDF_STUDIO&plan=yearly&seats=1&utm_source=pdf_reader", //$NON-NLS-1$
				LabelBundle.PropertyStrings.getString("HomeView.TryStudioForFree")); //$NON-NLS-1$
	}

	public static final class ContentEntry
	{
		public final String englishTitle, title, key, description;
		public final PaywallDialog.PaywallKind kind;
		/**
		 * The kind string is mapped through PaywallKind.fromKey with FILE_CONVERSION passed as the
		 * fallback.
		 */
		public ContentEntry(String key, String title, String englishTitle, String description, String kind)
		{
			this.key = key;
			this.title = title;
			this.englishTitle = englishTitle;
			this.description = description;
			this.kind = PaywallDialog.PaywallKind.fromKey( kind, PaywallDialog.PaywallKind.FILE_CONVERSION );
		}
	}
}
