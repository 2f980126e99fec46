/*
 * Plain friend-group value with id, name and creation time; createTime can be set but has no
 * getter.
 */
package com.calrefen.pinhuo.bean.tcph;

/**
 * 好友分组："我的好友" 是不可删的默认组。
 */
public class GroupsInfo {
	private String groupId;
	private String name;
	private String createTime;

	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
