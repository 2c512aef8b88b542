/*
 * Wraps one NurseDetailEntity as the data of a Result reply; data stays null until setData is
 * called, and toString prints it before the Result's own string.
 */
package com.selnelor.work.entity.expend;

import com.selnelor.work.entity.base.Result;

/**
 * Response msg
 */
public class ExpenseDetailResponse extends Result{

	private NurseDetailEntity data;
	
	public void setData( NurseDetailEntity data ){
		this.data = data;
	}
	
	public NurseDetailEntity getData(){
		return data;
	}

    @Override
    public String toString() {
        return "ExpenseDetailResponse [data=" + data + ", toString()="
                + super.toString() + "]";
    }

}
