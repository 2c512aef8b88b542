/*
 * Adds a single long id to the Request fields; getNurseId and setNurseId read and write that one
 * field, and toString prints it followed by the Request's own string.
 */
package com.selnelor.work.entity.expend;

import com.selnelor.work.entity.base.Request;

/**
 * Request data
 */
public class ExpenseDetailRequest extends Request {

    private long id;

    public long getNurseId(){
        return id;
    }

    public void setNurseId(long id){
        this.id = id;
    }

    @Override
    public String toString() {
        return "ExpenseDetailRequest [id="
                + id + ", toString()=" + super.toString() + "]";
    }

}
