/*
 * Maps a user's truck, with start and destination region ids, type and length, to the truckinfo
 * table through xUtils DbUtils annotations. All values are Strings, including the length.
 */
package com.calrefen.pinhuo.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="truckinfo")
public class TruckInfo extends EntityBase {

	@Column(column = "fromregionid")
	private String fromRegionid; //起始地址
	@Column(column = "toregionid")
	private String toRegionid; //目的地
	@Column(column = "type")
	private String type; //车辆类型
	@Column(column = "length")
	private String length; //车的长度
	/**
	 * userid is the primary key and is not generated. The table therefore holds at most one row
	 * per user id, and userid must be set before saving.
	 */
	@Id
	@NoAutoIncrement
	@Column(column = "userid")
	public String userid; //用户id
	public String getFromRegionid() {
		return fromRegionid;
	}
	public void setFromRegionid(String fromRegionid) {
		this.fromRegionid = fromRegionid;
	}
	public String getToRegionid() {
		return toRegionid;
	}
	public void setToRegionid(String toRegionid) {
		this.toRegionid = toRegionid;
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
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	
	
	
}
