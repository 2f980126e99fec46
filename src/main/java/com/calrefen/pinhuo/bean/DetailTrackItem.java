/*
 * Holds one track's details as plain data, with no persistence annotations and no logic. These are
 * a track number, a freight number and a cargo owner, a DetailDriver, and a list of
 * DetailTrackLogsInfo entries. The getters return the stored references, so the list from
 * getTrackLogs is the one held here.
 */
package com.calrefen.pinhuo.bean;

import java.util.ArrayList;

public class DetailTrackItem {
	private String trackNo;
	private String freightNumber;
	private String cargoOwner;
	
	private DetailDriver driver;
	public String getTrackNo() {
		return trackNo;
	}
	public void setTrackNo(String trackNo) {
		this.trackNo = trackNo;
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
	public DetailDriver getDriver() {
		return driver;
	}
	public void setDriver(DetailDriver driver) {
		this.driver = driver;
	}
	public ArrayList<DetailTrackLogsInfo> getTrackLogs() {
		return trackLogs;
	}
	public void setTrackLogs(ArrayList<DetailTrackLogsInfo> trackLogs) {
		this.trackLogs = trackLogs;
	}
	/**
	 * Declared after its accessors; it stays null until setTrackLogs is called.
	 */
	private ArrayList<DetailTrackLogsInfo> trackLogs;
	
	
	
	/**
	 * Non-static inner class, so creating one outside DetailTrackItem needs an enclosing instance,
	 * for example item.new DetailDriver(). It keeps the id, mobile number, plate number and name
	 * as Strings.
	 */
	public class DetailDriver{
		private String driverid;
		private String mobileNumber;
		private String plateNumber;
		private String name;
		public String getDriverid() {
			return driverid;
		}
		public void setDriverid(String driverid) {
			this.driverid = driverid;
		}
		public String getMobileNumber() {
			return mobileNumber;
		}
		public void setMobileNumber(String mobileNumber) {
			this.mobileNumber = mobileNumber;
		}
		public String getPlateNumber() {
			return plateNumber;
		}
		public void setPlateNumber(String plateNumber) {
			this.plateNumber = plateNumber;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		
		
	}
	
}
