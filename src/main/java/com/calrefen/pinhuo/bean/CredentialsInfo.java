/*
 * A record persisted by xUtils. Code sets username and type next to the imageid key before saving.
 */
package com.calrefen.pinhuo.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * 上传的证件图片：用户名、证件种类（CredentialsType 的值）、服务器的文件id（键）。
 */
public class CredentialsInfo {
	/**
	 * The server file id is the key, so the table holds one row per image id.
	 */
	@Id
	@NoAutoIncrement
	private String imageid;
	private String username;
	private String type;

	public String getImageid() {
		return imageid;
	}
	public void setImageid(String imageid) {
		this.imageid = imageid;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
