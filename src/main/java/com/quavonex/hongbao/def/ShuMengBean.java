/*
 * Response holding an Integer code and a list of indicator results. code is boxed, so an unset
 * code reads null rather than 0.
 */
package com.quavonex.hongbao.def;

import java.util.List;

public class ShuMengBean {
    private Integer code;
    private List<SafeQureyResultBean> data;

    public Integer getCode() {
        return code;
    }

    public List<SafeQureyResultBean> getData() {
        return data;
    }
}
