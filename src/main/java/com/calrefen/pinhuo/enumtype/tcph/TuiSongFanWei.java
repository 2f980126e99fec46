/*
 * Maps the codes 1 to 3 to display names and back. Unlike the sibling tables, the reverse lookup
 * is named getId, yet it returns the same value field that getValue exposes.
 */
package com.calrefen.pinhuo.enumtype.tcph;

public enum TuiSongFanWei {
    fanwei1(1, "3公里"), fanwei2(2, "5公里"), fanwei3(3, "8公里");

    private int value;
    private String name;

    private TuiSongFanWei(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    public static String getName(int id) {
        for (TuiSongFanWei status : TuiSongFanWei.values()) {
            if (status.value == id) {
                return status.name;
            }
        }
        return "";
    }

    /**
     * Returns -1 when no name matches exactly, including for a null name.
     */
    public static int getId(String name) {
        for (TuiSongFanWei status : TuiSongFanWei.values()) {
            if (status.name.equals(name)) {
                return status.value;
            }
        }
        return -1;
    }
}
