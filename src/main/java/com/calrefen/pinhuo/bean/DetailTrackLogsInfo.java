/*
 * A log record where only trackNo_ has a setter; no method here sets logid, content or createTime.
 */
package com.calrefen.pinhuo.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * 跟踪单的一条日志；logid 是服务器给的键，trackNo_ 在本地记下所属的跟踪单号。
 */
public class DetailTrackLogsInfo {
	@Id
	@NoAutoIncrement
	private String logid;
	private String trackNo_;
	private String content;
	private String createTime;

	public void setTrackNo_(String trackNo_) {
		this.trackNo_ = trackNo_;
	}
	public String getContent() {
		return content;
	}
	public String getCreateTime() {
		return createTime;
	}
}
