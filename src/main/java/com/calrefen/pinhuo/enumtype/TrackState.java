/*
 * Maps tracking state codes "1" to "4" to display names and back: tracking, requested end,
 * requested transfer and ended.
 */
package com.calrefen.pinhuo.enumtype;

/**
 * 获取跟踪状态对应名称
 * 
 */
public enum TrackState {

	gengzongzhong("1","跟踪中"),//跟踪状态为1时
	shenqingjiesu("2","申请结束跟踪"),//跟踪状态为2时
	shenqingzhuanyun("3","申请转运"),//跟踪状态为3时
	gengzongjiesu("4","跟踪结束");//跟踪状态为4时
    private String value;  
    private String name;
    private TrackState(String value, String name) {
                this.value=value;  
                this.name=name;  
                }  
		  public String getValue(){  
		             return value;  
		 }  
		  public String getName(){  
		             return name;  
		 }  


// 根据状态value返回状态名称
	public static String getName(String value1) {
		for (TrackState state : TrackState.values()) {
			// The codes compare as strings: getName("2") returns the name of shenqingjiesu, while
			// "0" or "5" returns an empty string.
			if (state.value.equals(value1)) {
				return state.name;
			}
		}
		return "";
	}
// 根据状态名称返回状态value
	public static String getId(String name){
		for (TrackState state : TrackState.values()) {
			// A name must match in full, so a partial name finds nothing and returns an empty
			// string.
			if (state.name.equals(name)) {
				return state.value;

			}
		}
		return "";
	}

}
