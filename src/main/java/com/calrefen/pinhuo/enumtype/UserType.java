/*
 * Maps user role codes to display names and back: "1" for cargo owner, "2" for driver and "3" for
 * line company.
 */
package com.calrefen.pinhuo.enumtype;

/**
 * 获取用户类型对应名称
 * 
 */
public enum UserType {

	huozhu("1","货主"),//用户类型为1时
	siji("2","司机"),//用户类型为2时
	zhuanxian("3","专线公司");//用户类型为3时
    private String value;  
    private String name;  
    private UserType(String value, String name) {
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
		for (UserType userType : UserType.values()) {
			// An unknown code such as "0" returns an empty string.
			if (userType.value.equals(value1)) {
				return userType.name;
			}
		}
		return "";
	}
// 根据用户类型名称返回用户类型value
	public static String getId(String name){
		for (UserType userType : UserType.values()) {
			// In this reverse lookup, a name that is not among the three constants returns an
			// empty string.
			if (userType.name.equals(name)) {
				return userType.value;

			}
		}
		return "";
	}

}
