/*
 * Maps certification status codes 0 to 2 to display names and back; each lookup scans all
 * constants in declaration order.
 */
package com.calrefen.pinhuo.enumtype;

/**
 * 获取证件状态对应名称
 * 
 */
public enum CredentialsStatus {

	weirenzheng(0,"未认证"),//认证状态为0时
	renzhengtongguo(1,"认证通过"),//认证状态为1时
	renzhengweitongguo(2,"认证不通过");//认证状态为2时
    private int value;  
    private String name;  
    private CredentialsStatus(int value, String name) {  
                this.value=value;  
                this.name=name;  
                }  
		  public int getValue(){  
		             return value;  
		 }  
		  public String getName(){  
		             return name;  
		 }  


// 根据状态value返回状态名称
	public static String getName(int value1) {
		// Returns the first constant whose int code equals the argument, so an unknown code such
		// as 3 yields an empty string.
		for (CredentialsStatus credentialsStatus : CredentialsStatus.values()) {
			if (credentialsStatus.value == value1) {
				return credentialsStatus.name;
			}
		}
		return "";
	}
// 根据状态名称返回状态value
	public static int getId(String name){
		for (CredentialsStatus credentialsStatus : CredentialsStatus.values()) {
			// Names must match exactly with equals, so a null or unlisted name returns -1.
			if (credentialsStatus.name.equals(name)) {
				return credentialsStatus.value;

			}
		}
		return -1;
	}

}
