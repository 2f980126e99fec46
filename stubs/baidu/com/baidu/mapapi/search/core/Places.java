/*
 * Part of the Baidu search / location stand-ins (not an SDK class): the places they answer from,
 * read from places.txt beside this class (one place a line: name, address, city, latitude,
 * longitude, tab-separated; lines starting with # are comments).
 */
package com.baidu.mapapi.search.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class Places {
	/** 反向地理编码只认这个距离（公里）以内的地点 */
	static final double NEAR_KM = 50;
	private static List<PoiInfo> all;

	public static synchronized List<PoiInfo> all() {
		if (all == null) {
			all = new ArrayList<PoiInfo>();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						Places.class.getResourceAsStream("places.txt"), "UTF-8"));
				for (String line; (line = reader.readLine()) != null;) {
					String[] f = line.split("\t");
					if (line.startsWith("#") || f.length < 5) {
						continue;
					}
					PoiInfo p = new PoiInfo();
					p.name = f[0];
					p.address = f[1];
					p.city = f[2];
					p.location = new LatLng(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
					all.add(p);
				}
				reader.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return all;
	}

	/** 离 point 最近且在 NEAR_KM 以内的地点，没有则 null */
	public static PoiInfo nearest(LatLng point) {
		PoiInfo best = null;
		double bestKm = NEAR_KM;
		for (PoiInfo p : all()) {
			double dy = (p.location.latitude - point.latitude) * 111.2;
			double dx = (p.location.longitude - point.longitude) * 111.2 * Math.cos(Math.toRadians(point.latitude));
			double km = Math.sqrt(dx * dx + dy * dy);
			if (km <= bestKm) {
				best = p;
				bestKm = km;
			}
		}
		return best;
	}
}
