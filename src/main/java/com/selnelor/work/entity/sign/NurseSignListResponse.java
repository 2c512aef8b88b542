/*
 * Result subclass whose payload is an ArrayList of NurseSignEntity; getData returns the stored
 * list itself, or null if it was never set.
 */
package com.selnelor.work.entity.sign;

import com.selnelor.work.entity.base.Result;

import java.util.ArrayList;

public class NurseSignListResponse extends Result{
    private ArrayList<NurseSignEntity> data;

    public void setData(ArrayList<NurseSignEntity> data) {
        this.data = data;
    }

    public ArrayList<NurseSignEntity> getData() {
        return data;
    }

}
