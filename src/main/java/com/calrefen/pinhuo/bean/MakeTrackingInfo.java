/*
 * Builds the nested request body for starting a track: a list of cars, each with a driver id and a
 * list of cargos, and each cargo with its own contacts. Car and CarGo have getters so callers can
 * walk the tree after filling it, while Contact is write-only.
 */
package com.calrefen.pinhuo.bean;

import java.util.ArrayList;

/**
 * 发起跟踪的请求（TrackServlet.actionLaunch2Track 的 json）：
 * {cars:[{driverid, cargos:[{cargoOwner, freightNumber, contacts:[]}]}]}。
 * 邀请跟踪的 InviteTrackingInfo 同形，另有 trackid 与 CarGo.trackNo、Contact 的姓名电话。
 * 内部类不是 static 的：用 info.new Car() 创建。
 */
public class MakeTrackingInfo {
	private String title;//跟踪标题（SetTitleActivity 设定）
	private ArrayList<Car> cars;

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<Car> getCars() {
		return cars;
	}
	public void setCars(ArrayList<Car> cars) {
		this.cars = cars;
	}

	/**
	 * One vehicle in the request; cargos stays null until setCargos is called, so code walking the
	 * tree must check it.
	 */
	public class Car {
		private String driverid;
		private ArrayList<CarGo> cargos;

		public String getDriverid() {
			return driverid;
		}
		public void setDriverid(String driverid) {
			this.driverid = driverid;
		}
		public ArrayList<CarGo> getCargos() {
			return cargos;
		}
		public void setCargos(ArrayList<CarGo> cargos) {
			this.cargos = cargos;
		}
	}

	/**
	 * One consignment on a car; trackNo has a setter but no getter, so it is only ever read when
	 * the object is serialised.
	 */
	public class CarGo {
		private String cargoOwner;
		private String freightNumber;
		private String trackNo;
		private ArrayList<Contact> contacts;

		public String getCargoOwner() {
			return cargoOwner;
		}
		public void setCargoOwner(String cargoOwner) {
			this.cargoOwner = cargoOwner;
		}
		public String getFreightNumber() {
			return freightNumber;
		}
		public void setFreightNumber(String freightNumber) {
			this.freightNumber = freightNumber;
		}
		public void setTrackNo(String trackNo) {
			this.trackNo = trackNo;
		}
		public void setContacts(ArrayList<Contact> contacts) {
			this.contacts = contacts;
		}
	}

	/**
	 * A person to notify about a cargo; both fields have setters only.
	 */
	public class Contact {
		private String mobileNumber;
		private String name;

		public void setMobileNumber(String mobileNumber) {
			this.mobileNumber = mobileNumber;
		}
		public void setName(String name) {
			this.name = name;
		}
	}
}
