/*
 * Enumerates twelve vehicle codes with display names. It offers exact code-to-name and
 * name-to-code lookups, plus a substring search that returns every matching constant in
 * declaration order.
 */
package com.calrefen.pinhuo.enumtype.tcph;

import java.util.ArrayList;

public enum CheLiangLeiXing {
    cheliang1(1, "普货车-厢式"), cheliang2(2, "普货车-高栏"), cheliang3(3, "普货车-低栏"), cheliang4(4, "普货车-平板"), cheliang5(5,
            "集卡车-20英尺"), cheliang6(6, "集卡车-40英尺"), cheliang7(7, "危化车-厢式"), cheliang8(8, "危化车-高栏"), cheliang9(9,
            "危化车-低栏"), cheliang10(10, "危化车-平板"), cheliang11(11, "冷藏车"), cheliang12(12, "不限");

    private int value;
    private String name;

    private CheLiangLeiXing(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    /**
     * Codes run from 1 to 12, so 0 or 13 returns an empty string.
     */
    public static String getName(int value) {
        for (CheLiangLeiXing status : CheLiangLeiXing.values()) {
            if (status.value == value) {
                return status.name;
            }
        }
        return "";
    }

    /**
     * Returns the value of the first exact name match, or -1 if none matches.
     */
    public static int getValue(String name) {
        for (CheLiangLeiXing status : CheLiangLeiXing.values()) {
            if (status.name.equals(name)) {
                return status.value;
            }
        }
        return -1;
    }

    /**
     * Collects the constants whose name contains the given text, in declaration order. An empty
     * string matches all twelve, no match gives an empty list, and a null argument makes contains
     * throw NullPointerException.
     */
    public static ArrayList<CheLiangLeiXing> getCheLiangLeiXing(String like) {
        ArrayList<CheLiangLeiXing> list = new ArrayList<CheLiangLeiXing>();
        for (CheLiangLeiXing C : CheLiangLeiXing.values()) {
            if (C.getName().contains(like)) {
                list.add(C);
            }
        }
        return list;
    }

}
