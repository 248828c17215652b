/*
 * Looks up binary Word list definitions by lsid and list format overrides by ilfo in the
 * document's list tables. Each is wrapped in this package's adapter, ListDefinitionInfo or
 * ListOverrideInfo. A missing entry throws WordException instead of returning null.
 */
package com.solvalio.k.lists;

import org.apache.poi.hwpf.model.ListData;
import org.apache.poi.hwpf.model.ListFormatOverride;
import org.apache.poi.hwpf.model.ListTables;
import com.solvalio.text.ElementSource;
import com.solvalio.text.ListDefinition;
import com.solvalio.text.PageSource;
import com.solvalio.word.WordException;

import java.util.HashMap;
import java.util.Map;

public class ListResolver implements PageSource {
	private ListTables listTables;
	/**
	 * Holds definitions already built, keyed by lsid, so each one is wrapped only once.
	 */
	private Map<Integer, ListDefinition> listCache;
	private Map<Integer, ElementSource> overrideCache;
		
	public ListResolver(ListTables listTables) {
		this.listCache = new HashMap<Integer, ListDefinition>();
		this.overrideCache = new HashMap<Integer, ElementSource>();
		this.listTables = listTables;
	}

	@Override
	public ListDefinition getPage(int index) throws WordException {
		// On a cache hit the stored definition is returned without reading the list tables again.
		ListDefinition list = listCache.get(index);

		if (list == null) {
			ListData data = listTables.getListData(index);
			
			// Nothing is cached on failure, so a later call with the same lsid queries the tables
			// again and throws again.
			if (data == null) {
				throw new WordException("no LSTF for lsid: " + index);
			}
			
			list = new ListDefinitionInfo(data);
			listCache.put(index, list);
		}
		
		return list;
	}

	@Override
	public ElementSource getElement(int ilfo) throws WordException {
		// The override cache is consulted first; on a miss the LFO is read from the list tables.
		ElementSource lfo = overrideCache.get(ilfo);

		if (lfo == null) {
			ListFormatOverride data = listTables.getOverride(ilfo);

			if (data == null) {
				// A missing LFO throws rather than returning null, so callers never receive a null
				// source from this method.
				throw new WordException("no LFO for iLfo: " + ilfo);
			}
			
			lfo = new ListOverrideInfo(data);
		}
		
		return lfo;
	}
}
