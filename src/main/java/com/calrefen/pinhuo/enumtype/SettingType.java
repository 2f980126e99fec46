/*
 * Describes business setting options, each with a string code "1" to "5", a title and a
 * description. Three static scans turn a code into a title or a description, or turn a title back
 * into a code.
 */
package com.calrefen.pinhuo.enumtype;

/**
 * 业务设置类型对应名称
 *
 */
public enum SettingType {

	huowugengzong("1","货物跟踪","货主时刻掌握货物目前所在位置"),
	huochedaijia("2","货车代驾","货车车主缺司机时，能够快速找到适合的司机"),
	chengjipinghuo("3","城际拼货","为专线公司、专线司机和货主搭建一个精准货源和车源交易平台"),
	tongchengpinghuo("4","同城拼货","利用货物附近车辆空载或半载的状态，帮助车辆配载货物，有效帮助货主降低市内物流成本"),
	dailizhuanqu("5","代理专区","邀请好友是通过微博、微信好友、微信朋友圈、手机通讯录邀请好友使用本软件");
    private String value;
    private String name;
    private String content;
    private SettingType(String value, String name, String content) {
                this.value=value;
                this.name=name;
		this.content=content;
                }
		  public String getValue(){
		             return value;
		 }
		  public String getName(){
		             return name;
		 }
		  public String getContent(){
			  return content;
		  }


// 根据设置value返回设置名称
	public static String getName(String value1) {
		for (SettingType setTypeStatus : SettingType.values()) {
			// Codes compare as strings, so "1" matches but "01" or " 1" do not, and an unmatched
			// code gives an empty string.
			if (setTypeStatus.value.equals(value1)) {
				return setTypeStatus.name;
			}
		}
		return "";
	}
// 根据设置名称返回设置value
	public static String getId(String name){
		for (SettingType setTypeStatus : SettingType.values()) {
			if (setTypeStatus.name.equals(name)) {
				// When no title matches, this returns an empty string rather than -1.
				return setTypeStatus.value;
			}
		}
		return "";
	}
	// 根据设置value返回设置内容
	public static String getContent(String value1) {
		for (SettingType setTypeStatus : SettingType.values()) {
			// The same scan as getName(String), but it returns the description field.
			if (setTypeStatus.value.equals(value1)) {
				return setTypeStatus.content;
			}
		}
		return "";
	}

}
