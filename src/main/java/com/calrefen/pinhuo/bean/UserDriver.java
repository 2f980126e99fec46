/*
 * Adds its own key field trackid to what DriverInfo declares, so the driver is stored per track.
 */
package com.calrefen.pinhuo.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * 车务为整张跟踪单指派的司机，以跟踪单 trackid 为键。
 */
public class UserDriver extends DriverInfo {
	private static final long serialVersionUID = 1L;
	@Id
	@NoAutoIncrement
	private String trackid;

	public void setTrackid(String trackid) {
		this.trackid = trackid;
	}
}
