/*
 * Result subclass carrying a single BillSignEntity as its payload, null until setData is called.
 */
package com.selnelor.work.entity.sign;

import com.selnelor.work.entity.base.Result;

/**
 * 小票详情返回对象
 *
 */
public class BillSignDetailResponse extends Result {

    private BillSignEntity data;

    public BillSignEntity getData() {
        return data;
    }

    public void setData(BillSignEntity data) {
        this.data = data;
    }

}
