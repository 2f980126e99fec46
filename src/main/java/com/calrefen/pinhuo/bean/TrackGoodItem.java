/*
 * Holds one item of a track, mapped to the tracktrackitem table through xUtils DbUtils annotations
 * and keyed by trackNo. Its location, status, receipt and update-time columns are all Strings. It
 * also carries unannotated references: a trackUser, a TrackDriver, an OperateInfo, a DriverInfo,
 * and a transPorts list of further TrackGoodItem objects, so items can nest. Because the class is
 * Serializable, writing an item writes every non-null one of these too, and each must then be
 * Serializable.
 */
package com.calrefen.pinhuo.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.ArrayList;

@Table(name = "tracktrackitem")
public class TrackGoodItem implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The key is not generated, so trackNo must be set before saving; trackid is an ordinary
	 * column here.
	 */
	@Id
	@NoAutoIncrement
	@Column(column = "trackno")
	public String trackNo;

	@Column(column = "trackid")
	public String trackid;

	@Column(column = "freightnumber")
	public String freightNumber;

	@Column(column = "cargoowner")
	public String cargoOwner;

	@Column(column = "longitude")
	public String longitude;

	@Column(column = "latitude")
	public String latitude;

	@Column(column = "address")
	public String address;

	@Column(column = "status")
	public String status;

	/**
	 * status_ is a column separate from status, each with its own accessors.
	 */
	@Column(column = "status_")
	public String status_;

	@Column(column = "updatetime")
	public String updateTime;

	@Column(column = "receipt")
	public String receipt;

	@Column(column = "receiptstatus")
	public String receiptStatus;

	@Column(column = "receiptuserid")
	public String receiptUserid;

	/**
	 * A String column, distinct from the unannotated transPorts list further down.
	 */
	@Column(column = "transports_")
	public String transPorts_;

	@Column(column = "trackusertype")
	public String trackusertype;

	/**
	 * Serialized with this item (trackUser is Serializable too).
	 */
	public trackUser trackUser;

	public trackUser getTrackUser() {
		return trackUser;
	}

	public void setTrackUser(trackUser trackUser) {
		this.trackUser = trackUser;
	}

	public String getTrackusertype() {
		return trackusertype;
	}

	public void setTrackusertype(String trackusertype) {
		this.trackusertype = trackusertype;
	}

	public String getTransPorts_() {
		return transPorts_;
	}

	public void setTransPorts_(String transPorts_) {
		this.transPorts_ = transPorts_;
	}

	public String getStatus_() {
		return status_;
	}

	public void setStatus_(String status_) {
		this.status_ = status_;
	}

	public String getTrackNo() {
		return trackNo;
	}

	public void setTrackNo(String trackNo) {
		this.trackNo = trackNo;
	}

	public String getTrackid() {
		return trackid;
	}

	public void setTrackid(String trackid) {
		this.trackid = trackid;
	}

	public String getFreightNumber() {
		return freightNumber;
	}

	public void setFreightNumber(String freightNumber) {
		this.freightNumber = freightNumber;
	}

	public String getCargoOwner() {
		return cargoOwner;
	}

	public void setCargoOwner(String cargoOwner) {
		this.cargoOwner = cargoOwner;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getReceipt() {
		return receipt;
	}

	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}

	public String getReceiptStatus() {
		return receiptStatus;
	}

	public void setReceiptStatus(String receiptStatus) {
		this.receiptStatus = receiptStatus;
	}

	public String getReceiptUserid() {
		return receiptUserid;
	}

	public void setReceiptUserid(String receiptUserid) {
		this.receiptUserid = receiptUserid;
	}

	public TrackDriver trackDriver;

	public TrackDriver getTrackDriver() {
		return trackDriver;
	}

	public void setTrackDriver(TrackDriver trackDriver) {
		this.trackDriver = trackDriver;
	}

	/**
	 * Each element is itself a TrackGoodItem, so items can nest to any depth, and serializing an
	 * item follows the whole tree.
	 */
	public ArrayList<TrackGoodItem> transPorts;

	public ArrayList<TrackGoodItem> getTransPorts() {
		return transPorts;
	}

	public void setTransPorts(ArrayList<TrackGoodItem> transPorts) {
		this.transPorts = transPorts;
	}

	public OperateInfo operate;
	public DriverInfo driver;

	public OperateInfo getOperate() {
		return operate;
	}

	public void setOperate(OperateInfo operate) {
		this.operate = operate;
	}

	public DriverInfo getDriver() {
		return driver;
	}

	public void setDriver(DriverInfo driver) {
		this.driver = driver;
	}

	/**
	 * Non-static inner class, so each instance keeps a hidden reference to its enclosing
	 * TrackGoodItem. Serializing it therefore writes that item too, and creating one needs
	 * item.new trackUser().
	 */
	public class trackUser implements Serializable {
		/**
		 * Package-private int with no initializer, so it reads 0 until setType is called.
		 */
		int type;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}
	}
}
