/*
 * Wraps a list of WorkReportEntity items as the data of a Result reply, set and read through
 * setData and getData.
 */
package com.selnelor.work.entity.order;

import com.selnelor.work.entity.base.Result;

import java.util.ArrayList;

/**
 * 工作报告返回
 */
public class WorkReportResponse extends Result {

    private ArrayList<WorkReportEntity> data;

    public void setData(ArrayList<WorkReportEntity> data) {
        this.data = data;
    }

    public ArrayList<WorkReportEntity> getData() {
        return data;
    }
}
