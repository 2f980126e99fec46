/*
 * Maps the integer codes 1 to 3 to display names and back by scanning values(); an unknown code
 * returns an empty string and an unknown or null name returns -1.
 */
package com.calrefen.pinhuo.enumtype.tcph;

public enum HuoWuLeiXing {
    huowu1(1,"普货"), huowu2(2,"危化品"), huowu3(3, "冷鲜品");

    private int value;
    private String name;

    private HuoWuLeiXing(int value, String name) {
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
        for (HuoWuLeiXing status : HuoWuLeiXing.values()) {
            if (status.value ==value) {
                return status.name;
            }
        }
        return "";
    }

    /**
     * Matching is exact, so a name with surrounding spaces misses.
     */
    public static int getValue(String name){
        for (HuoWuLeiXing status : HuoWuLeiXing.values()) {
            if (status.name.equals(name)) {
                return status.value;
            }
        }
        return -1;
    }
}
