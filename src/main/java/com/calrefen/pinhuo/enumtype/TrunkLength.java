/*
 * Maps truck length codes "1" to "16" to display lengths in metres and back; each lookup scans all
 * sixteen constants in declaration order.
 */
package com.calrefen.pinhuo.enumtype;

/**
 * 获取车长对应名称
 * 
 */
public enum TrunkLength {

	length1("1","2.5米"),//车长为1时
	length2("2","3.3米"),//车长为2时
	length3("3","4.2米"),//车长为3时
	length4("4","4.5米"),//车长为4时
	length5("5","5.2米"),//车长为5时
	length6("6","6.2米"),//车长为6时
	length7("7","6.8米"),//车长为7时
	length8("8","7.2米"),//车长为8时
	length9("9","7.6米"),//车长为9时
	length10("10","8.7米"),//车长为10时
	length11("11","9.6米"),//车长为11时
	length12("12","12.5米"),//车长为12时
	length13("13","13米"),//车长为13时
	length14("14","13.5米"),//车长为14时
	length15("15","16米"),//车长为15时
	length16("16","17.5米"),//车长为16时
	/**
	 * The lone semicolon ends the constant list after the trailing comma on length16.
	 */
	;
    private String value;  
    private String name;  
    private TrunkLength(String value, String name) {
                this.value=value;  
                this.name=name;  
                }  
		  public String getValue(){  
		             return value;  
		 }  
		  public String getName(){  
		             return name;  
		 }  


// 根据车长value返回车长名称
	public static String getName(String value1) {
		for (TrunkLength trunkLength : TrunkLength.values()) {
			// The codes compare as text, so getName("10") returns "8.7米" and "010" returns an
			// empty string.
			if (trunkLength.value.equals(value1)) {
				return trunkLength.name;
			}
		}
		return "";
	}
// 根据车长名称返回车长value
	public static String getId(String name){
		for (TrunkLength trunkLength : TrunkLength.values()) {
			// The name must include the unit: getId("8.7米") returns "10", while getId("8.7")
			// returns an empty string.
			if (trunkLength.name.equals(name)) {
				return trunkLength.value;

			}
		}
		return "";
	}

}
