/*
 * Holds two integer codes with display names and converts between them by linear scan; a lookup
 * that matches nothing falls back to an empty string or -1.
 */
package com.calrefen.pinhuo.enumtype.tcph;

public enum TiHuoFangShi {
    fangshi1(1,"你来提"), fangshi2(2,"我来送");

    private int value;
    private String name;

    private TiHuoFangShi(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    public static String getName(int value){
        for (TiHuoFangShi status : TiHuoFangShi.values()) {
            // Only 1 and 2 exist, so any other code, including 0, returns an empty string.
            if (status.value ==value) {
                return status.name;
            }
        }
        return "";
    }

    public static int getValue(String name){
        for (TiHuoFangShi status : TiHuoFangShi.values()) {
            if (status.name.equals(name)) {
                return status.value;
            }
        }
        return -1;
    }
}
