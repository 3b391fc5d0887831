/*
 * Holds one indicator code and its value, both as strings, as listed in ShuMengBean's data. It is
 * read-only through its getters.
 */
package com.quavonex.hongbao.def;

public class SafeQureyResultBean {
    private String indicatorCode;
    private String indicatorValue;

    public String getIndicatorCode() {
        return indicatorCode;
    }

    public String getIndicatorValue() {
        return indicatorValue;
    }
}
