/*
 * Share request body: a trackid and a list of items, each pairing several track numbers with the
 * contacts they are shared with. Every field has only a setter, so the object is filled once and
 * then serialised.
 */
package com.calrefen.pinhuo.bean;

import java.util.ArrayList;

/**
 * 分享跟踪的请求（TrackServlet.actionShare 的 json）：
 * {trackid, trackItems:[{trackNos:[], contacts:[{mobileNumber, name}]}]}。
 * 内部类不是 static 的：用 info.new TrackItem()、trackItem.new Contact() 创建。
 */
public class ShareInfo {
	private String trackid;
	private ArrayList<TrackItem> trackItems;

	public void setTrackid(String trackid) {
		this.trackid = trackid;
	}
	public void setTrackItems(ArrayList<TrackItem> trackItems) {
		this.trackItems = trackItems;
	}

	public class TrackItem {
		/**
		 * An array, so one item can carry several track numbers for the same contact list.
		 */
		private String[] trackNos;
		private ArrayList<Contact> contacts;

		public void setTrackNos(String[] trackNos) {
			this.trackNos = trackNos;
		}
		public void setContacts(ArrayList<Contact> contacts) {
			this.contacts = contacts;
		}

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
}
