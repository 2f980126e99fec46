/*
 * Maps gender codes 0 (uncertain), 1 (male) and 2 (female) to display names and back, scanning all
 * constants.
 */
package com.calrefen.pinhuo.enumtype;

/**
 * 获取用户性别对应名称
 * 
 */
public enum GenderType {

	none(0,"不确定"),
	nan(1,"男"),
	nv(2,"女");
    private int value;  
    private String name;  
    private GenderType(int value, String name) {  
                this.value=value;  
                this.name=name;  
                }  
		  public int getValue(){  
		             return value;  
		 }  
		  public String getName(){  
		             return name;  
		 }  


// 根据性别value返回性别名称
	public static String getName(int value1) {
		// Any code outside 0 to 2 falls through to an empty string, which is not the same as the
		// name of none for code 0.
		for (GenderType genderType : GenderType.values()) {
			if (genderType.value == value1) {
				return genderType.name;
			}
		}
		return "";
	}
// 根据性别名称返回性别value
	public static int getId(String name){
		for (GenderType genderType : GenderType.values()) {
			// An unmatched name returns -1, which differs from every listed code.
			if (genderType.name.equals(name)) {
				return genderType.value;

			}
		}
		return -1;
	}

}
