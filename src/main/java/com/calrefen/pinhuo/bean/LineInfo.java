/*
 * Maps a line, with start and destination region ids, expiry and creation times and its user id,
 * to the lineinfo table through xUtils DbUtils annotations, keyed by lineid. The times are kept as
 * Strings and are not parsed here.
 */
package com.calrefen.pinhuo.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="lineinfo")
public class LineInfo extends EntityBase{

	@Column(column = "fromregionid")
	private String fromRegionid; //起始地址
	@Column(column = "toregionid")
	private String toRegionid; //目的地
	@Column(column = "expiredtime")
	private String expiredTime; //过期时间
	@Column(column = "createtime")
	private String createTime; //创建时间
	/**
	 * lineid is the key and is not generated, so it must be set before saving. Unlike the private
	 * fields above, lineid and userid are public and can be read or written directly as well as
	 * through their accessors.
	 */
	@Id
	@NoAutoIncrement
	@Column(column = "lineid")
	public String lineid; //线路id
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

	public String getExpiredTime() {
		return expiredTime;
	}

	public void setExpiredTime(String expiredTime) {
		this.expiredTime = expiredTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getLineid() {
		return lineid;
	}

	public void setLineid(String lineid) {
		this.lineid = lineid;
	}


	
	
}
