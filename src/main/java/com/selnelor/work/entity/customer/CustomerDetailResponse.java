/*
 * Wraps a CustomerDetailEntity as the data payload of a Result; toString prints the payload and
 * then the Result's own string.
 */
package com.selnelor.work.entity.customer;

import com.selnelor.work.entity.base.Result;

public class CustomerDetailResponse extends Result {

    private CustomerDetailEntity data;

    public CustomerDetailEntity getData() {
        return data;
    }

    public void setData(CustomerDetailEntity data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "CustomerDetailRequest [data=" + data + ", toString()=" + super.toString() + "]";
    }
}
