/*
 * Driving-licence classes as constants whose value and display name are the same text; for
 * example, a1 gives "A1" for both.
 */
package com.calrefen.pinhuo.enumtype;

/**
 * 驾驶证准驾车型
 * 
 */
public enum LicenseType {

	a1("A1","A1"),
	a2("A2","A2"),
	a3("A3","A3"),
	b1("B1","B1"),
	b2("B2","B2"),
	c1("C1","C1"),
	c2("C2","C2");
    private String value;  
    private String name;  
    private LicenseType(String value, String name) {
                this.value=value;  
                this.name=name;  
                }  
		  public String getValue(){  
		             return value;  
		 }  
		  public String getName(){  
		             return name;  
		 }  

}
