/*
 * Shared constant for the "shumeng" report key, so callers compare against one value.
 */
package com.quavonex.hongbao.def;

public class ReportDef {
    public static final String REPORT_SHUMENG = "shumeng";
}
