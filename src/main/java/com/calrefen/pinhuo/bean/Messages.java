/*
 * Message or notice record stored locally under messageid, with userMessageid as a second id
 * exposed through its own getter. Besides userid, status is the only field with a setter, so
 * marking an item read means calling setStatus and saving the record again.
 */
package com.calrefen.pinhuo.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * 消息（type 0）或通知（type 1），以 messageid 为键；status 0 未读, 1 已读；
 * effect 5 为回单消息。userid 在本地记下所属用户。
 */
public class Messages {
	@Id
	@NoAutoIncrement
	private String messageid;
	private String userMessageid;
	private String userid;
	private String title;
	private String content;
	private String createTime; //yyyy-MM-dd HH:mm:ss
	/**
	 * As an int it defaults to 0, so a record whose reply has no status reads as unread.
	 */
	private int status;
	private int type;
	private int effect;
	private String trackNo; //effect 5 回单消息所属的跟踪号

	public String getMessageid() {
		return messageid;
	}
	public String getUserMessageid() {
		return userMessageid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public String getCreateTime() {
		return createTime;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getType() {
		return type;
	}
	public int getEffect() {
		return effect;
	}
	public String getTrackNo() {
		return trackNo;
	}
}
