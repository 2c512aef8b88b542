/*
 * Wraps a list of CustomerItemEnttiy objects as the data payload of a Result. The list reference
 * is stored and returned as given, and toString includes the Result's text.
 */
package com.selnelor.work.entity.customer;

import com.selnelor.work.entity.base.Result;

import java.util.ArrayList;

public class CustomerItemListResponse extends Result {

    private ArrayList<CustomerItemEnttiy> data;

    public ArrayList<CustomerItemEnttiy> getData() {
        return data;
    }

    public void setData(ArrayList<CustomerItemEnttiy> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "CustomerItemListResponse [data=" + data + ", toString()=" + super.toString() + "]";
    }
}
