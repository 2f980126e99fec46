/*
 * Maps tracking participant codes "0" to "2" to display names and back: initiator, shared-with
 * user and invited user.
 */
package com.calrefen.pinhuo.enumtype;

/**
 * 获取跟踪用户类型对应名称
 * 
 */
public enum TrackUserType {

	faqiren("0","发起人"),//用户类型为0时
	gongxiang("1","被共享人"),//用户类型为1时
	yaoqing("2","被邀请人");//用户类型为2时
    private String value;  
    private String name;  
    private TrackUserType(String value, String name) {
                this.value=value;  
                this.name=name;  
                }  
		  public String getValue(){  
		             return value;  
		 }  
		  public String getName(){  
		             return name;  
		 }  


// 根据用户类型value返回用户类型名称
	public static String getName(String value1) {
		for (TrackUserType userType : TrackUserType.values()) {
			// Scans the constants in declaration order; a code outside "0" to "2" returns an empty
			// string.
			if (userType.value.equals(value1)) {
				return userType.name;
			}
		}
		return "";
	}
// 根据用户类型名称返回用户类型value
	public static String getId(String name){
		for (TrackUserType userType : TrackUserType.values()) {
			// This is the reverse lookup of a display name; an empty string means no name matched.
			if (userType.name.equals(name)) {
				return userType.value;

			}
		}
		return "";
	}

}
