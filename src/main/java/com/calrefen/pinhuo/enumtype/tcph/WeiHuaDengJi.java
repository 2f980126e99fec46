/*
 * Pairs the string codes "1" through "10" with numeric-looking names such as "1.1" and "3". It
 * translates in both directions by linear scan and returns an empty string when nothing matches.
 */
package com.calrefen.pinhuo.enumtype.tcph;

public enum WeiHuaDengJi {
    weihua1("1","1.1"), weihua2("2","1.2"), weihua3("3","1.3"), weihua4("4","1.4"), weihua5("5","1.5"), weihua6("6","1.6"), weihua7("7","2.1"), weihua8("8","2.2"), weihua9("9","2.3"), weihua10("10","3");

    private String value;
    private String name;

    private WeiHuaDengJi(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public static String getName(String id){
        for (WeiHuaDengJi status : WeiHuaDengJi.values()) {
            if (status.value .equals(id)) {
                return status.name;
            }
        }
        return "";
    }

    /**
     * Names are compared as text, so "3.0" does not find code "10"; only the exact string "3"
     * does.
     */
    public static String getId(String name){
        for (WeiHuaDengJi status : WeiHuaDengJi.values()) {
            if (status.name.equals(name)) {
                return status.value;
            }
        }
        return "";
    }
}
