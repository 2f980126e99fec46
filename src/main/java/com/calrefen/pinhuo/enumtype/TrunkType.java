/*
 * Maps vehicle type codes "1" to "5" to display names and back by scanning all constants.
 */
package com.calrefen.pinhuo.enumtype;

/**
 * 获取车辆类型对应名称
 * 
 */
public enum TrunkType {

	puhuo("1","普货车"),//车型为1时
	weihua("2","危化车"),//车型为2时
	lengcang("3","冷藏车"),//车型为3时
	jika("4","集卡车"),//车型为4时
	baika("5","白卡车");//车型为5时
    private String value;  
    private String name;  
    private TrunkType(String value, String name) {
                this.value=value;  
                this.name=name;  
                }  
		  public String getValue(){  
		             return value;  
		 }  
		  public String getName(){  
		             return name;  
		 }  


// 根据车型value返回车型名称
	public static String getName(String value1) {
		for (TrunkType trunkTypes : TrunkType.values()) {
			// getName("3") returns the refrigerated truck name, while any string outside "1" to
			// "5", or null, returns an empty string.
			if (trunkTypes.value.equals(value1)) {
				return trunkTypes.name;
			}
		}
		return "";
	}
// 根据车型名称返回车型value
	public static String getId(String name){
		for (TrunkType trunkTypes : TrunkType.values()) {
			// Only an exact name match counts, and no match gives an empty string.
			if (trunkTypes.name.equals(name)) {
				return trunkTypes.value;

			}
		}
		return "";
	}

}
