/*
 * Maps driver tracking state codes "0" to "3" (not accepted, refused, tracking, finished) to
 * display names and back.
 */
package com.calrefen.pinhuo.enumtype;

/**
 * 获取司机跟踪状态对应名称
 *
 */
public enum TrackDriverState {

	weijiesou("0","未接受"),//司机跟踪状态为0时
	jujuejiesou("1","拒绝接受"),//司机跟踪状态为1时
	zhengzaigenzong("2","正在跟踪中"),//司机跟踪状态为2时
	yijiesu("3","已结束");//司机跟踪状态为3时
	private String value;
	private String name;
	private TrackDriverState(String value, String name) {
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
		for (TrackDriverState state : TrackDriverState.values()) {
			// equals is called on the constant's value, so a null argument just fails to match and
			// gives an empty string.
			if (state.value.equals(value1)) {
				return state.name;
			}
		}
		return "";
	}
	// 根据状态名称返回状态value
	public static String getId(String name){
		for (TrackDriverState state : TrackDriverState.values()) {
			// An unmatched name returns an empty string.
			if (state.name.equals(name)) {
				return state.value;

			}
		}
		return "";
	}

}
