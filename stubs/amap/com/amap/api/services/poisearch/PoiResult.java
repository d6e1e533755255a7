// Stand-in for the AMap SDK class PoiResult: one page of the places found for a query.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class PoiResult {
	private final PoiSearch.Query query;
	private final List<PoiItem> pois;
	private final List<String> suggestionCitys;

	PoiResult(PoiSearch.Query query, List<PoiItem> pois, List<String> suggestionCitys) {
		this.query = query;
		this.pois = pois;
		this.suggestionCitys = suggestionCitys;
	}

	public PoiSearch.Query getQuery() {
		return query;
	}

	public List<PoiItem> getPois() {
		return pois;
	}

	/** When the city has no such place: the cities that have. */
	public List<String> getSearchSuggestionCitys() {
		return suggestionCitys;
	}
}
