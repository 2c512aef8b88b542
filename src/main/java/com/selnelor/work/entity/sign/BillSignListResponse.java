/*
 * Result subclass whose payload is an ArrayList of BillSignEntity; getData returns the stored list
 * itself, or null if it was never set.
 */
package com.selnelor.work.entity.sign;

import com.selnelor.work.entity.base.Result;

import java.util.ArrayList;

public class BillSignListResponse extends Result{
    private ArrayList<BillSignEntity> data;

    public void setData(ArrayList<BillSignEntity> data) {
        this.data = data;
    }

    public ArrayList<BillSignEntity> getData() {
        return data;
    }

}
