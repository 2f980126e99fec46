/*
 * Maps document type codes 1 to 5 to display names and back: ID card front and back, driving
 * licence, vehicle licence and business licence.
 */
package com.calrefen.pinhuo.enumtype;

/**
 * 获取证件类型对应名称
 *
 */
public enum CredentialsType {

	shenfenzhengzm(1,"身份证正面"),//证件类型为1时
	shenfenzhengfm(2,"身份证反面"),//证件类型为2时
	jiashizheng(3,"驾驶证"),//证件类型为3时
	xingshizheng(4,"行驶证"),//证件类型为4时
	yingyezhizhao(5,"营业执照");//证件类型为5时
	private int value;
	private String name;
	private CredentialsType(int value, String name) {
		this.value=value;
		this.name=name;
	}
	public int getValue(){
		return value;
	}
	public String getName(){
		return name;
	}


	// 根据证件类型value返回证件类型名称
	public static String getName(int value1) {
		// A linear scan over values(); a code such as 0 or 6 finds nothing and returns an empty
		// string.
		for (CredentialsType credentialsType : CredentialsType.values()) {
			if (credentialsType.value == value1) {
				return credentialsType.name;
			}
		}
		return "";
	}
	// 根据证件类型名称返回证件类型value
	public static int getId(String name){
		for (CredentialsType credentialsType : CredentialsType.values()) {
			// A name must match exactly, so an unknown or null name yields -1.
			if (credentialsType.name.equals(name)) {
				return credentialsType.value;

			}
		}
		return -1;
	}

}
