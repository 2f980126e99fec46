/*
 * Maps three fixed integer codes to display names and back by scanning values() linearly; an
 * unknown code gives an empty string and an unknown name gives -1.
 */
package com.calrefen.pinhuo.enumtype.tcph;

public enum BaoZhuang {
    baozhuang1(1,"纸箱"), baozhuang2(2,"桶装"), baozhuang3(3, "木箱");

    private int value;
    private String name;

    private BaoZhuang(int value, String name) {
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
        for (BaoZhuang status : BaoZhuang.values()) {
            if (status.value ==value) {
                return status.name;
            }
        }
        return "";
    }

    public static int getValue(String name){
        // Names are matched exactly with equals and case matters; a null name matches nothing, so
        // the result is -1.
        for (BaoZhuang status : BaoZhuang.values()) {
            if (status.name.equals(name)) {
                return status.value;
            }
        }
        return -1;
    }
}
