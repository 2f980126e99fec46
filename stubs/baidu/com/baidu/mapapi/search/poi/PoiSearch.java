/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.search.poi.PoiSearch (Baidu's place search is
 * not reached): searchInCity answers, on the main thread, from the stand-in's places file — the
 * places of the city whose name or address holds the keyword, one page of them — or
 * RESULT_NOT_FOUND when the page is empty.
 */
package com.baidu.mapapi.search.poi;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (PoiInfo p : Places.all()) {
			// "北京" 与 "北京市" 视为同一城市
			if ((p.city.contains(option.city) || option.city.contains(p.city)) && option.keyword.length() > 0
					&& (p.name.contains(option.keyword) || p.address.contains(option.keyword))) {
				found.add(p);
			}
		}
		final PoiResult result = new PoiResult();
		int from = option.pageNum * option.pageCapacity;
		if (from < found.size()) {
			result.error = SearchResult.ERRORNO.NO_ERROR;
			result.allPoi = new ArrayList<PoiInfo>(found.subList(from, Math.min(found.size(), from + option.pageCapacity)));
		} else {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
		// Always true here, while the SDK returns false when the search cannot be sent.
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
