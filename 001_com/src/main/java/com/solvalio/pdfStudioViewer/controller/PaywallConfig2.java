/*
 * Maps a promotion and paywall XML document, whose root element is named root, onto public fields
 * that JAXB fills directly. Each top-level element becomes a nested object: PromoEntry for simple
 * banners and dialogs, PromoConfig for the paywall, a card list for quick tools and a country
 * filter for analytics. Attributes not bound to a named field are collected in a QName map, and
 * the lookup helpers build keys such as title-fr from a base name and a language code.
 */
package com.solvalio.pdfStudioViewer.controller;

import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.namespace.QName;

@XmlRootElement(name="root")
@XmlAccessorType(XmlAccessType.FIELD)
public class PaywallConfig2 {
	/**
	 * Settings for the demo banner.
	 */
	@XmlElement(name="DemoBanner")
	public PromoEntry demoBanner;
	
	/**
	 * Paywall configuration: positive/negative URLs, promo images and localized attributes.
	 */
	@XmlElement(name="paywall")
	public PromoConfig paywall;
	
	/**
	 * Settings for the register dialog.
	 */
	@XmlElement(name="RegisterDialog")
	public PromoEntry registerDialog;
	
	/**
	 * Promo, Flex, FlexReader and ReaderWelcome share the PromoEntry shape; each field stays null
	 * when its element is absent.
	 */
	@XmlElement(name="Promo")
	public PromoEntry promo;
	
	@XmlElement(name="Flex")
	public PromoEntry flex;
	
	@XmlElement(name="FlexReader")
	public PromoEntry flexReader;
	
	@XmlElement(name="ReaderWelcome")
	public PromoEntry readerWelcome;
	
	/**
	 * The cards shown in the Quick tools panel.
	 */
	@XmlElement(name="QuickToolCards")
	public QuickToolCardList quickToolCards;
	
	/**
	 * Countries included in or excluded from the Heap analytics.
	 */
	@XmlElement(name="Heap")
	public CountryFilter heap;
	
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class CountryFilter {
		@XmlElement(name="countries")
		public CountryList countryList;
		
		/**
		 * A missing attribute leaves this primitive false, so the list is then treated as an
		 * inclusion list.
		 */
		@XmlAttribute(name="excludeCountries")
		public boolean exclude;
		
		/**
		 * Returns null, not an empty list, when the countries element is absent.
		 */
		public List<String> getCountries() {
			return countryList != null? countryList.country: null;
		}
	}
	
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class CountryList {
		@XmlElement(name="country")
		public List<String> country;
	}
	
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class QuickToolCardList {
		@XmlElement(name="Card")
		public List<QuickToolCard> cards;		
	}
	
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class QuickToolCard {
		@XmlAttribute(name="id")
		public String id;
		
		@XmlAttribute(name="iconPath")
		public String iconPath;
		
		@XmlAttribute(name="paywallFeature")
		public String paywallFeature;
		
		/**
		 * Receives every attribute of a Card other than id, iconPath and paywallFeature, keyed by
		 * QName.
		 */
		@XmlAnyAttribute
		public Map<QName, String> attributes;
		
		/**
		 * Looks up name-lang, for example label with lang de reads label-de; with no extra
		 * attributes or no such key the default is returned. Namespaced attributes never match,
		 * since the QName is built with a local part only.
		 */
		public String getLocalizedAttribute(String name, String lang, String defaultVal) {
			if (attributes == null) return defaultVal;
			
			String val=  attributes.get(new QName(name + "-" + lang));
			return val != null? val: defaultVal;
		}
	}
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class PromoEntry {
		@XmlAttribute(name="purchaseURL")
		public String url;
		
		@XmlAttribute(name="iconPath")
		public String image;
		
		@XmlAttribute(name="demoPeriod")
		public String days;
		
		@XmlAnyAttribute
		public Map<QName, String> attributes;
		
		public String getLocalized(String name, String lang, String defaultVal) {
			if (attributes == null) return defaultVal;
			
			String val=  attributes.get(new QName(name + "-" + lang));
			return val != null? val: defaultVal;
		}
	}
	
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class PromoConfig {
		/**
		 * The positive and negative URLs land in fields named url and detail, and the promoImage
		 * element in model.
		 */
		@XmlAttribute(name="posURL")
		public String url;
		
		@XmlAttribute(name="negURL")
		public String detail;
		
		@XmlElement(name="promoImage")
		public PromoImage model;
		
		@XmlAnyAttribute
		public Map<QName, String> attributes;
		
		public String getLocalized(String name, String lang, String defaultVal) {
			if (attributes == null) return defaultVal;
			
			String val= attributes.get(new QName(name + "-" + lang));
			return val != null? val: defaultVal;
		}
	}
	
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class PromoImage {
		@XmlAnyAttribute
		public Map<QName, String> attributes;
		
		/**
		 * Plain images use key-lang and SVG images key-svg-lang, so banner with en reads banner-en
		 * or banner-svg-en; both return null when the map or key is absent.
		 */
		public String getImage(String key, String lang) {
			if (attributes == null) return null;
			return attributes.get(new QName(key + "-" + lang));
		}
		
		public String getSvgImage(String key, String lang) {
			if (attributes == null) return null;
			return attributes.get(new QName(key + "-svg-" + lang));
		}
	}
}
