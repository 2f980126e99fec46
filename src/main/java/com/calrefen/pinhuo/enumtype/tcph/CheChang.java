/*
 * Pairs the string codes "1" to "7" with display names and converts either way by scanning
 * values(); both lookups return an empty string when nothing matches.
 */
package com.calrefen.pinhuo.enumtype.tcph;

public enum CheChang {
    cc1("1","1米"),cc2("2","2米"),cc3("3","3米"),cc4("4","4米"),cc5("5","5米"),cc6("6","6米"),cc7("7","7米");

    private String value;
    private String name;

    private CheChang(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public static String getName(String value){
        for (CheChang che : CheChang.values()) {
            // The code is compared with equals, so "01" or " 1" finds nothing, and a null code
            // returns an empty string.
            if (che.value.equals(value)) {
                return che.name;
            }
        }
        return "";
    }

    public static String getValue(String name){
        for (CheChang che : CheChang.values()) {
            if (che.name.equals(name)) {
                return che.value;
            }
        }
        return "";
    }
}
