/*
 * Plain data holder with no persistence annotations. It holds a nowOrWait string, a trackid, and a
 * list of TrackItem groups, each with an array of driver ids and an array of track numbers.
 */
package com.calrefen.pinhuo.bean;

import java.util.ArrayList;

public class TransportInfo {
	private String nowOrWait;
	private ArrayList<TrackItem> trackItems;
	private String trackid;
	
	
	
	public String getTrackid() {
		return trackid;
	}
	public void setTrackid(String trackid) {
		this.trackid = trackid;
	}
	public ArrayList<TrackItem> getTrackItems() {
		return trackItems;
	}
	public void setTrackItems(ArrayList<TrackItem> trackItems) {
		this.trackItems = trackItems;
	}
	public String getNowOrWait() {
		return nowOrWait;
	}
	public void setNowOrWait(String nowOrWait) {
		this.nowOrWait = nowOrWait;
	}


	/**
	 * Non-static inner class, so instances need an enclosing TransportInfo. Both arrays are stored
	 * and returned by reference, not copied.
	 */
	public class TrackItem{
		/**
		 * Integer[] rather than int[], so entries can be null.
		 */
		private Integer[] driverids;
		private String[] trackNos;
		public String[] getTrackNos() {
			return trackNos;
		}
		public void setTrackNos(String[] trackNos) {
			this.trackNos = trackNos;
		}
		public Integer[] getDriverids() {
			return driverids;
		}
		public void setDriverids(Integer[] driverids) {
			this.driverids = driverids;
		}

	}
}
