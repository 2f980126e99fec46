/*
 * Describes a contact saved per user and group, keyed by mobile number, with a name, work times
 * and three nested parts: user details, a truck and a history list. Each nested part sits beside a
 * String column (userstr, truckstr, historystr) that holds a text form of it. The object fields
 * have no @Column, and no method here converts between the two, so whoever fills one must fill the
 * other. The class is Serializable and its toString prints every field.
 */
package com.calrefen.pinhuo.bean.tcph;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;
import java.util.ArrayList;

public class ContactInfo implements Serializable {

	/**
	 * A fixed value, so serialized forms stay readable as long as the field layout changes
	 * compatibly. Change it only when old forms must be rejected.
	 */
	private static final long serialVersionUID = 5806764778124472151L;
	@Column(column = "userid")
	private String userid;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	@Column(column = "groupid")
	private String groupid;
	@Column(column = "contactid")
	private String contactid;
	@Column(column = "name")
	private String name;
	@Id
	@Column(column = "mobileNumber")
	private String mobileNumber;
	@Column(column = "worktimes")
	private String workTimes;
	private ContactInfoUser user;
	@Column(column = "userstr")
	private String userstr;
	private ContactInfoTruck truck;
	@Column(column = "truckstr")
	private String truckstr;
	private ArrayList<ContactInfoHistory> historys;
	@Column(column = "historystr")
	private String historystr;

	public String getWorkTimes() {
		return workTimes;
	}

	public void setWorkTimes(String workTimes) {
		this.workTimes = workTimes;
	}

	public ContactInfoUser getUser() {
		return user;
	}

	public void setUser(ContactInfoUser user) {
		this.user = user;
	}

	public String getUserstr() {
		return userstr;
	}

	public void setUserstr(String userstr) {
		this.userstr = userstr;
	}

	public ContactInfoTruck getTruck() {
		return truck;
	}

	public void setTruck(ContactInfoTruck truck) {
		this.truck = truck;
	}

	public String getTruckstr() {
		return truckstr;
	}

	public void setTruckstr(String truckstr) {
		this.truckstr = truckstr;
	}

	public ArrayList<ContactInfoHistory> getHistorys() {
		return historys;
	}

	public void setHistorys(ArrayList<ContactInfoHistory> historys) {
		this.historys = historys;
	}

	public String getHistorystr() {
		return historystr;
	}

	public void setHistorystr(String historystr) {
		this.historystr = historystr;
	}

	/**
	 * These are non-static inner classes, so an instance can only be created through an enclosing
	 * ContactInfo. None of the three implements Serializable, so Java serialization of a
	 * ContactInfo fails unless user and truck are null and historys holds no elements.
	 */
	public class ContactInfoUser {
		private String credit;
		private String lastLoginTime;
		private String avatar;

		public String getCredit() {
			return credit;
		}

		public void setCredit(String credit) {
			this.credit = credit;
		}

		public String getLastLoginTime() {
			return lastLoginTime;
		}

		public void setLastLoginTime(String lastLoginTime) {
			this.lastLoginTime = lastLoginTime;
		}

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}
	}

	public class ContactInfoTruck {
		private String plateNumber;
		private String type;
		private String length;

		public String getPlateNumber() {
			return plateNumber;
		}

		public void setPlateNumber(String plateNumber) {
			this.plateNumber = plateNumber;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getLength() {
			return length;
		}

		public void setLength(String length) {
			this.length = length;
		}

	}

	public class ContactInfoHistory {
		private String workTime;
		private String detail;

		public String getDetail() {
			return detail;
		}

		public void setDetail(String detail) {
			this.detail = detail;
		}

		public String getWorkTime() {
			return workTime;
		}

		public void setWorkTime(String workTime) {
			this.workTime = workTime;
		}
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getContactid() {
		return contactid;
	}

	public void setContactid(String contactid) {
		this.contactid = contactid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	@Override
	public String toString() {
		// The nested objects print through their default toString, since the inner classes do not
		// override it, and historys prints through the list's own toString.
		return "ContactInfo [userid=" + userid + ", groupid=" + groupid + ", contactid=" + contactid + ", name=" + name
				+ ", mobileNumber=" + mobileNumber + ", workTimes=" + workTimes + ", user=" + user + ", userstr="
				+ userstr + ", truck=" + truck + ", truckstr=" + truckstr + ", historys=" + historys + ", historystr="
				+ historystr + "]";
	}

}
