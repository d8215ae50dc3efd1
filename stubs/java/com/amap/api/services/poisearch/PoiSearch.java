// Stand-in for the AMap search SDK's PoiSearch: the stand-in's places within the bound (nearest first) or
// all of them, up to the page size, answered on the main looper.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Place;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public static class Query {
		private int pageSize = 20;

		/**
		 * Keyword, category and city are ignored; AMap's search filters by them.
		 */
		public Query(String query, String ctgr, String city) {
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}
	}

	public static class SearchBound {
		private final double lat;
		private final double lng;
		private final int radius;

		/**
		 * Results always come nearest first here, whatever isDistanceSort says.
		 */
		public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
			lat = center.getLatitude();
			lng = center.getLongitude();
			radius = radiusInMeters;
		}
	}

	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void searchPOIAsyn() {
		List<Place> places = bound == null ? Place.ALL : Place.within(bound.lat, bound.lng, bound.radius);
		final ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
		for (Place place : places.subList(0, Math.min(places.size(), query.pageSize))) {
			pois.add(new PoiItem(new LatLonPoint(place.lat, place.lng), place.name, place.address));
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPoiSearched(new PoiResult(query, pois), 0);
				}
			}
		});
	}
}
