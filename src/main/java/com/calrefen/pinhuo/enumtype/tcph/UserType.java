/*
 * Pairs the string codes "1" to "3" with display names; getName and getId translate between them
 * by scanning values() and return an empty string on any miss.
 */
package com.calrefen.pinhuo.enumtype.tcph;

public enum UserType {
    usertype1("1","货主"), usertype2("2","司机"), zhuanxian("3","专线公司");

    private String value;
    private String name;

    private UserType(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /**
     * The id must equal the code exactly, so "03" or a null id returns an empty string.
     */
    public static String getName(String id){
        for (UserType status : UserType.values()) {
            if (status.value.equals(id)) {
                return status.name;
            }
        }
        return "";
    }

    public static String getId(String name){
        for (UserType status : UserType.values()) {
            if (status.name.equals(name)) {
                return status.value;
            }
        }
        return "";
    }
}
