/*
 * Holds one track's summary, mapped to the trackgoodinfo table through xUtils DbUtils annotations
 * and keyed by trackid. Its region, amount, status and time values are all Strings. It also
 * carries a list of TrackGoodItem entries and a UserDriver, neither of which has a @Column
 * annotation. Every field is public and also has accessors, and the class is Serializable, so
 * serializing it writes those nested objects as well.
 */
package com.calrefen.pinhuo.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.ArrayList;

@Table(name = "trackgoodinfo")
public class TrackGoodInfo implements Serializable {

	/**
	 * A fixed serialVersionUID stops the JVM from deriving a different version id when the class
	 * changes, as long as it stays 1L.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The key is not generated, so trackid must be set before saving.
	 */
	@Id
	@NoAutoIncrement
	@Column(column = "trackid")
	public String trackid;

	@Column(column = "title")
	public String title;

	/**
	 * Java and column names differ in case here: fromregionid maps to column fromRegionid, and
	 * toRegionid maps to toregionid. Raw queries must use the column names.
	 */
	@Column(column = "fromRegionid")
	public String fromregionid;

	@Column(column = "toregionid")
	public String toRegionid;

	/**
	 * Field, column and accessors all use the spelling amout.
	 */
	@Column(column = "amout")
	public String amout;

	@Column(column = "status")
	public String status;

	@Column(column = "driverstatus")
	public String driverStatus;

	@Column(column = "createtime")
	public String createTime;

	@Column(column = "updatetime")
	public String updateTime;

	@Column(column = "userid")
	public String userid;

	public ArrayList<TrackGoodItem> trackItems;

	/**
	 * userid_ and status_ are columns separate from userid and status, each with its own
	 * accessors.
	 */
	@Column(column = "userid_")
	public String userid_;

	@Column(column = "status_")
	public String status_;

	@Column(column = "type")
	public String type;

	/**
	 * Not annotated either. Serializing a TrackGoodInfo with a non-null driver needs UserDriver to
	 * be Serializable.
	 */
	public UserDriver driver;

	public String getUserid_() {
		return userid_;
	}

	public void setUserid_(String userid_) {
		this.userid_ = userid_;
	}

	public String getStatus_() {
		return status_;
	}

	public void setStatus_(String status_) {
		this.status_ = status_;
	}

	public UserDriver getDriver() {
		return driver;
	}

	public void setDriver(UserDriver driver) {
		this.driver = driver;
	}

	public String getTrackid() {
		return trackid;
	}

	public void setTrackid(String trackid) {
		this.trackid = trackid;
	}

	public String getDriverStatus() {
		return driverStatus;
	}

	public void setDriverStatus(String driverStatus) {
		this.driverStatus = driverStatus;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAmout() {
		return amout;
	}

	public void setAmout(String amout) {
		this.amout = amout;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getFromregionid() {
		return fromregionid;
	}

	public void setFromregionid(String fromregionid) {
		this.fromregionid = fromregionid;
	}

	public String getToRegionid() {
		return toRegionid;
	}

	public void setToRegionid(String toRegionid) {
		this.toRegionid = toRegionid;
	}

	public ArrayList<TrackGoodItem> getTrackItems() {
		return trackItems;
	}

	public void setTrackItems(ArrayList<TrackGoodItem> trackItems) {
		this.trackItems = trackItems;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
