// Stand-in data: the small table of places (one city) that the AMap location and search stand-ins answer from.
package com.amap.api.services.core;

import android.location.Location;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Place {
	public final String name;
	public final String address;
	public final String province;
	public final String city;
	public final double lat;
	public final double lng;

	private Place(String name, String address, double lat, double lng) {
		this.name = name;
		this.address = address;
		// Every place carries Beijing as province and city, so reverse geocoding here names
		// Beijing for any point, unlike AMap.
		this.province = "北京市";
		this.city = "北京市";
		this.lat = lat;
		this.lng = lng;
	}

	public static final List<Place> ALL = Collections.unmodifiableList(Arrays.asList(
			new Place("天安门广场", "东城区东长安街", 39.903138, 116.397601),
			new Place("故宫博物院", "东城区景山前街4号", 39.916345, 116.397155),
			new Place("前门大街", "东城区前门大街", 39.895728, 116.398046),
			new Place("王府井百货大楼", "东城区王府井大街255号", 39.914496, 116.410694),
			new Place("西单大悦城", "西城区西单北大街131号", 39.910778, 116.373631),
			new Place("北京站", "东城区毛家湾胡同甲13号", 39.902842, 116.427174),
			new Place("天坛公园", "东城区天坛东里甲1号", 39.882171, 116.406568),
			new Place("雍和宫", "东城区雍和宫大街12号", 39.947408, 116.417007),
			new Place("国贸大厦", "朝阳区建国门外大街1号", 39.908722, 116.459128),
			new Place("三里屯太古里", "朝阳区三里屯路19号", 39.935192, 116.454708),
			new Place("工人体育场", "朝阳区工人体育场北路", 39.929734, 116.447015),
			new Place("国家体育场", "朝阳区国家体育场南路1号", 39.992907, 116.396502),
			new Place("798艺术区", "朝阳区酒仙桥路4号", 39.984121, 116.495002),
			new Place("望京SOHO", "朝阳区阜通东大街6号", 39.996612, 116.481026),
			new Place("中关村大厦", "海淀区中关村大街27号", 39.983615, 116.316212),
			new Place("北京大学", "海淀区颐和园路5号", 39.986913, 116.305874),
			new Place("清华大学", "海淀区双清路30号", 40.000218, 116.326414),
			new Place("颐和园", "海淀区新建宫门路19号", 39.999952, 116.275482),
			new Place("北京西站", "丰台区莲花池东路118号", 39.894632, 116.322206),
			new Place("北京南站", "丰台区永外大街车站路12号", 39.865195, 116.378617)));

	public String formatAddress() {
		return province + address;
	}

	/** Metres from this place to the point. */
	public float distanceTo(double lat, double lng) {
		float[] result = new float[1];
		Location.distanceBetween(this.lat, this.lng, lat, lng, result);
		return result[0];
	}

	/**
	 * Any point, however far away, maps to the nearest of these twenty places, not to the address
	 * at the point as in AMap.
	 */
	public static Place nearest(double lat, double lng) {
		return within(lat, lng, Double.MAX_VALUE).get(0);
	}

	/** The places within radius metres of the point, nearest first. */
	public static List<Place> within(final double lat, final double lng, double radius) {
		List<Place> found = new ArrayList<Place>();
		for (Place place : ALL) {
			if (place.distanceTo(lat, lng) <= radius) {
				found.add(place);
			}
		}
		Collections.sort(found, new Comparator<Place>() {
			@Override
			public int compare(Place a, Place b) {
				return Float.compare(a.distanceTo(lat, lng), b.distanceTo(lat, lng));
			}
		});
		return found;
	}
}
