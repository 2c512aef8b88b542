/*
 * Wraps a list of ExpenseEntity items as the data of a Result reply; the field keeps the reference
 * passed to setData, and toString prints the list before the Result's own string.
 */
package com.selnelor.work.entity.expend;

import com.selnelor.work.entity.base.Result;

import java.util.ArrayList;

/**
 * Response msg
 */
public class ExpenseListResponse extends Result{

	private ArrayList<ExpenseEntity> data;
	
	public void setData( ArrayList<ExpenseEntity> data ){
		this.data = data;
	}
	
	public ArrayList<ExpenseEntity> getData(){
		return data;
	}

    @Override
    public String toString() {
        return "ExpenseListResponse [data=" + data + ", toString()="
                + super.toString() + "]";
    }

}
