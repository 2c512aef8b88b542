/*
 * Holds one work report, made up of an id, a report date, four int counts, two float money totals,
 * a task-completion string and a remark, and carries it through an Android Parcel. writeToParcel
 * and CREATOR share one field order that puts the report date second and the remark last, unlike
 * the declaration order, so the two must be edited together.
 */
package com.selnelor.work.entity.order;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 工作报告信息
 *
 */
public class WorkReportEntity implements Parcelable {

    /**
     * 报告编号
     */
    private String id;

    /**
     * 服务顾客总数
     */
    private int totalCustomer;

    /**
     * 新增顾客数
     */
    private int newCustomer;

    /**
     * 服务护理数
     */
    private int nurseNumber;
    /**
     * 服务人次数
     */
    private int contactNumber;
    /**
     * 销售额
     */
    private float totalConsumption;
    /**
     * 支出
     */
    private float totalExpense;
    /**
     * 当前任务完成度
     */
    private String taskPercent;
    /**
     * 备注
     */
    private String remark;
    /**
     * 报告日期
     */
    private String reportDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getReportDate() {
        return reportDate;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }

    public int getTotalCustomer() {
        return totalCustomer;
    }

    public void setTotalCustomer(int totalCustomer) {
        this.totalCustomer = totalCustomer;
    }

    public int getNewCustomer() {
        return newCustomer;
    }

    public void setNewCustomer(int newCustomer) {
        this.newCustomer = newCustomer;
    }

    public int getNurseNumber() {
        return nurseNumber;
    }

    public void setNurseNumber(int nurseNumber) {
        this.nurseNumber = nurseNumber;
    }

    public int getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(int contactNumber) {
        this.contactNumber = contactNumber;
    }

    public float getTotalConsumption() {
        return totalConsumption;
    }

    public void setTotalConsumption(float totalConsumption) {
        this.totalConsumption = totalConsumption;
    }

    public float getTotalExpense() {
        return totalExpense;
    }

    public void setTotalExpense(float totalExpense) {
        this.totalExpense = totalExpense;
    }

    public String getTaskPercent() {
        return taskPercent;
    }

    public void setTaskPercent(String taskPercent) {
        this.taskPercent = taskPercent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds a report through its setters, reading strings, ints and floats in the exact order
     * writeToParcel wrote them. The four int reads go to total customers, new customers, nurse
     * count and contact count in that order, and swapping two of them would go unnoticed since all
     * are ints.
     */
    public static final Parcelable.Creator<WorkReportEntity> CREATOR = new Parcelable.Creator<WorkReportEntity>() {

        @Override
        public WorkReportEntity[] newArray(int size) {
            return new WorkReportEntity[size];
        }

        @Override
        public WorkReportEntity createFromParcel(Parcel source) {
            WorkReportEntity info = new WorkReportEntity();
            info.setId(source.readString());
            info.setReportDate(source.readString());
            info.setTotalCustomer(source.readInt());
            info.setNewCustomer(source.readInt());
            info.setNurseNumber(source.readInt());
            info.setContactNumber(source.readInt());
            info.setTotalConsumption(source.readFloat());
            info.setTotalExpense(source.readFloat());
            // taskPercent is a String rather than a number, so it travels through readString and
            // may be null.
            info.setTaskPercent(source.readString());
            info.setRemark(source.readString());
            return info;
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence is id, reportDate, the four counts, totalConsumption, totalExpense,
        // taskPercent, remark; any new field must be written here and read at the same position in
        // CREATOR.
        dest.writeString(id);
        dest.writeString(reportDate);
        dest.writeInt(totalCustomer);
        dest.writeInt(newCustomer);
        dest.writeInt(nurseNumber);
        dest.writeInt(contactNumber);
        // The two totals are floats, so they keep only about seven significant digits; for
        // example, 12345678.9 is stored as 12345679.
        dest.writeFloat(totalConsumption);
        dest.writeFloat(totalExpense);
        dest.writeString(taskPercent);
        dest.writeString(remark);
    }
}
