/*
 * One per-user setting row whose key is built from other fields rather than supplied.
 */
package com.calrefen.pinhuo.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * 用户的一项设置；type "1" 的 content 是首页模块（SettingType 的值）以逗号隔开。
 * 每个用户每种设置一行：键由 userid 与 type 合成（先 setType，后 setUserid）。
 */
public class SettingInfo {
	@Id
	@NoAutoIncrement
	private String settingid;
	private String userid;
	private String type;
	private String content;

	/**
	 * Builds settingid from userid and the type already set: user "u7" with type "1" gives "u7_1".
	 * If setType has not run yet, the key becomes "u7_null".
	 */
	public void setUserid(String userid) {
		this.userid = userid;
		this.settingid = userid + "_" + type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
