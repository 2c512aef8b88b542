/*
 * Wraps a list of CustomerEntity objects as a Result's data payload, storing and returning the
 * same list reference.
 */
package com.selnelor.work.entity.customer;

import com.selnelor.work.entity.base.Result;

import java.util.ArrayList;

public class CustomerListResponse extends Result {

    private ArrayList<CustomerEntity> data;

    public void setData(ArrayList<CustomerEntity> data) {
        this.data = data;
    }

    public ArrayList<CustomerEntity> getData() {
        return data;
    }
}
