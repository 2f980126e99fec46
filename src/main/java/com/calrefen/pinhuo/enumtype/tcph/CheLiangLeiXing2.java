/*
 * Holds twelve codes with display names and offers code-to-name, name-to-code and substring
 * lookups, each a linear scan over values() in declaration order.
 */
package com.calrefen.pinhuo.enumtype.tcph;

import java.util.ArrayList;

public enum CheLiangLeiXing2 {
    cheliang1(1, "厢式"), cheliang2(2, "篷车"), cheliang3(3, "高栏"), cheliang4(4, "低栏"), cheliang5(5, "平板"), cheliang6(6,
            "不限"), cheliang7(7, "危化车-厢式"), cheliang8(8, "危化车-高栏"), cheliang9(9, "危化车-低栏"), cheliang10(10,
            "危化车-平板"), cheliang11(11, "冷藏车"), cheliang12(12, "不限");

    private int value;
    private String name;

    private CheLiangLeiXing2(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    public static String getName(int value) {
        for (CheLiangLeiXing2 status : CheLiangLeiXing2.values()) {
            if (status.value == value) {
                return status.name;
            }
        }
        return "";
    }

    /**
     * Codes 6 and 12 share one name, so a lookup by that name always returns 6, the first in
     * declaration order; this method never yields 12.
     */
    public static int getValue(String name) {
        for (CheLiangLeiXing2 status : CheLiangLeiXing2.values()) {
            if (status.name.equals(name)) {
                return status.value;
            }
        }
        return -1;
    }

    /**
     * The search keeps declaration order, so a term that hits the shared name returns both
     * constant 6 and constant 12; an empty term returns all twelve.
     */
    public static ArrayList<CheLiangLeiXing2> getCheLiangLeiXing(String like) {
        ArrayList<CheLiangLeiXing2> list = new ArrayList<CheLiangLeiXing2>();
        for (CheLiangLeiXing2 C : CheLiangLeiXing2.values()) {
            if (C.getName().contains(like)) {
                list.add(C);
            }
        }
        return list;
    }

}
