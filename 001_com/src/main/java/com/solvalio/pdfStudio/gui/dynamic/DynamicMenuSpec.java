/*
 * Carries the per-key data for a dynamically built menu: a required toggle-state map plus ten
 * optional String-keyed maps. A spec is made only through newBuilder, followed by any with* calls
 * and then build. The built spec holds the builder's map objects themselves, not copies. Changes
 * made later to a map that was passed in are therefore seen through the spec.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.JPopupMenu;

public class DynamicMenuSpec {
	/**
	 * Both the outer and inner maps are LinkedHashMaps, so iteration follows insertion order. The
	 * fields are final, but the maps themselves stay mutable.
	 */
	public final LinkedHashMap<String, LinkedHashMap<String, Boolean>> toggleStates;
	public final Map<String, Icon> icons;
	public final Map<String, AllToolsButton.ToolGroup[]> submenus;
	public final Map<String, String> titles;
	public final Map<String, Icon> largeIcons;
	public final Map<String, String[]> options;
	public final Map<String, String> shortcuts;
	public final Map<String, String> descriptions;
	public final Map<String, String> urls;
	public final Map<String, Consumer<JPopupMenu>> popupBuilders;
	public final Map<String, Runnable> actions;

	/**
	 * Copies references only, so two specs built from one builder share every map.
	 */
	private DynamicMenuSpec(Builder b) {
		this.toggleStates = b.toggleStates;
		this.icons = b.icons;
		this.submenus = b.submenus;
		this.titles = b.titles;
		this.largeIcons = b.largeIcons;
		this.options = b.options;
		this.shortcuts = b.shortcuts;
		this.descriptions = b.descriptions;
		this.urls = b.urls;
		this.popupBuilders = b.popupBuilders;
		this.actions = b.actions;
	}

	/**
	 * toggleStates has no default, and passing null leaves that field null.
	 */
	public static Builder newBuilder(LinkedHashMap<String, LinkedHashMap<String, Boolean>> toggleStates) {
		return new Builder(toggleStates);
	}

	public static class Builder {
		private final LinkedHashMap<String, LinkedHashMap<String, Boolean>> toggleStates;
		/**
		 * Each optional map defaults to an empty HashMap, so a reader can look up any key without
		 * a null check unless a with* call passed null.
		 */
		private Map<String, Icon> icons = new HashMap<>();
		private Map<String, AllToolsButton.ToolGroup[]> submenus = new HashMap<>();
		private Map<String, String> titles = new HashMap<>();
		private Map<String, Icon> largeIcons = new HashMap<>();
		private Map<String, String[]> options = new HashMap<>();
		private Map<String, String> shortcuts = new HashMap<>();
		private Map<String, String> descriptions = new HashMap<>();
		private Map<String, String> urls = new HashMap<>();
		private Map<String, Consumer<JPopupMenu>> popupBuilders = new HashMap<>();
		private Map<String, Runnable> actions = new HashMap<>();

		private Builder(LinkedHashMap<String, LinkedHashMap<String, Boolean>> toggleStates) {
			this.toggleStates = toggleStates;
		}

		/**
		 * Replaces the map rather than merging into it; calling a with* method twice keeps only
		 * the last map.
		 */
		public Builder withIcons(Map<String, Icon> icons) {
			this.icons = icons;
			return this;
		}
		
		public Builder withSubmenus(Map<String, AllToolsButton.ToolGroup[]> submenus) {
			this.submenus = submenus;
			return this;
		}
		
		public Builder withTitles(Map<String, String> titles) {
			this.titles = titles;
			return this;
		}
		
		public Builder withLargeIcons(Map<String, Icon> largeIcons) {
			this.largeIcons = largeIcons;
			return this;
		}
		
		public Builder withOptions(Map<String, String[]> options) {
			this.options = options;
			return this;
		}
		
		public Builder withShortcuts(Map<String, String> shortcuts) {
			this.shortcuts = shortcuts;
			return this;
		}
		
		public Builder withDescriptions(Map<String, String> descriptions) {
			this.descriptions = descriptions;
			return this;
		}
		
		public Builder withUrls(Map<String, String> urls) {
			this.urls = urls;
			return this;
		}
		
		public Builder withPopupBuilders(Map<String, Consumer<JPopupMenu>> popupBuilders) {
			this.popupBuilders = popupBuilders;
			return this;
		}
		
		public Builder withActions(Map<String, Runnable> actions) {
			this.actions = actions;
			return this;
		}

		public DynamicMenuSpec build() {
			return new DynamicMenuSpec(this);
		}
	}
}
