/*
 * Wraps a single ProjectEntity as the data payload of a Result, and toString appends the Result's
 * own text after it.
 */
package com.selnelor.work.entity.card;

import com.selnelor.work.entity.base.Result;

public class TreatmentCardResponse extends Result {

    private ProjectEntity data;

    public void setData(ProjectEntity data) {
        this.data = data;
    }

    public ProjectEntity getData() {
        return data;
    }

    @Override
    public String toString() {
        return "TreatmentCardResponse [data=" + data + ", toString()=" + super.toString() + "]";
    }
}
