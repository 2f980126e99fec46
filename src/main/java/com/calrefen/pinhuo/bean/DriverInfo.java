/*
 * Adds to the TrackInfo fields a key, a local list marker and a company name. The key and marker
 * are set in code; companyName is only read.
 */
package com.calrefen.pinhuo.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * 跟踪单一项的司机，以跟踪单号 trackno 为键存入本地库（status_ 为所在的列表）。
 * TrackDriver、OperateInfo、UserDriver 是同样的人员记录，各存一表。
 */
public class DriverInfo extends TrackInfo {
	private static final long serialVersionUID = 1L;
	/**
	 * Keyed by trackno, so the table holds at most one row per track number, and status_ names one
	 * list for it.
	 */
	@Id
	@NoAutoIncrement
	private String trackno;
	private String status_;
	private String companyName;

	public void setTrackno(String trackno) {
		this.trackno = trackno;
	}
	public void setStatus_(String status_) {
		this.status_ = status_;
	}
	public String getCompanyName() {
		return companyName;
	}
}
