/*
 * Wraps a ProjectDetailEntity as the data payload of a Result; toString prints that payload
 * followed by the Result's own text.
 */
package com.selnelor.work.entity.card;

import com.selnelor.work.entity.base.Result;

public class ProjectDetailResponse extends Result {

    private ProjectDetailEntity data;

    public ProjectDetailEntity getData() {
        return data;
    }

    public void setData(ProjectDetailEntity data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ProjectDetailResponse [data=" + data + ", toString()=" + super.toString() + "]";
    }
}
