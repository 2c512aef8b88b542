/*
 * Pairs storeName, createTime, buyTimes, remainTime and remainPv strings with an optional
 * ProjectEntity, and parcels them for passing between Android components. Most project getters and
 * setters forward to the held ProjectEntity, so setProject must be called before those setters
 * have any effect. CREATOR rebuilds an instance by reading the five strings and then the nested
 * project, in the same order writeToParcel wrote them.
 */
package com.selnelor.work.entity.customer;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnelor.work.entity.card.ProjectEntity;

public class MyProjectEntity implements Parcelable {

    private String storeName = "";
    private String createTime = "";
    /**
     * buyTimes and remainTime are strings that start as "0", the other strings start empty, and
     * project starts null.
     */
    private String buyTimes = "0";
    private String remainTime = "0";
    private String remainPv = "";
    private ProjectEntity project;

    /**
     * Forwards to the held project; with no project the value is silently dropped. For example,
     * setDiscountMsg("x") called before setProject is lost, and getDiscountMsg later shows the new
     * project's own message.
     */
    public void setDiscountMsg(String discountMsg) {
        if (project != null) {
            project.setDiscountMsg(discountMsg);
        }
    }

    public String getDiscountMsg() {
        return project != null ? project.getDiscountMsg() : "";
    }

    public String getGoodReview() {
        return project != null ? project.getGoodReview() : "";
    }

    public void setGoodReview(String goodReview) {
        if (project != null) {
            project.setGoodReview(goodReview);
        }
    }

    /**
     * With no project this returns -1L, while the other forwarding getters fall back to "", 0F or
     * 0.
     */
    public long getId() {
        return project != null ? project.getId() : -1L;
    }

    public void setId(long id) {
        if (project != null) {
            project.setId(id);
        }
    }

    public String getProjectName() {
        return project != null ? project.getProjectName() : "";
    }

    public void setProjectName(String projectName) {
        if (project != null) {
            project.setProjectName(projectName);
        }
    }

    public String getDanciShijian() {
        return project != null ? project.getDanciShijian() : "";
    }

    public void setDanciShijian(String danciShijian) {
        if (project != null) {
            project.setDanciShijian(danciShijian);
        }
    }

    public Float getProjectPrice() {
        return project != null ? project.getProjectPrice() : 0F;
    }

    public void setProjectPrice(Float projectPrice) {
        if (project != null) {
            project.setProjectPrice(projectPrice);
        }
    }

    public Integer getAdviceTimes() {
        return project != null ? project.getAdviceTimes() : 0;
    }

    public void setAdviceTimes(Integer adviceTimes) {
        if (project != null) {
            project.setAdviceTimes(adviceTimes);
        }
    }

    public Float getDanciPrice() {
        return project != null ? project.getDanciPrice() : 0F;
    }

    public void setDanciPrice(Float danciPrice) {
        if (project != null) {
            project.setDanciPrice(danciPrice);
        }
    }

    public Float getDanciTiyanPrice() {
        return project != null ? project.getDanciTiyanPrice() : 0F;
    }

    public void setDanciTiyanPrice(Float danciTiyanPrice) {
        if (project != null) {
            project.setDanciTiyanPrice(danciTiyanPrice);
        }
    }

    public String getProjectPic() {
        return project != null ? project.getProjectPic() : "";
    }

    public void setProjectPic(String projectPic) {
        if (project != null) {
            project.setProjectPic(projectPic);
        }
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getBuyTimes() {
        return buyTimes;
    }

    public void setBuyTimes(String buyTimes) {
        this.buyTimes = buyTimes;
    }

    public String getRemainTime() {
        return remainTime;
    }

    public void setRemainTime(String remainTime) {
        this.remainTime = remainTime;
    }

    public String getRemainPv() {
        return remainPv;
    }

    public void setRemainPv(String remainPv) {
        this.remainPv = remainPv;
    }

    public ProjectEntity getProject() {
        return project;
    }

    /**
     * Replacing the project changes what every forwarding getter returns, since none of them copy
     * values into this object.
     */
    public void setProject(ProjectEntity project) {
        this.project = project;
    }

    @Override
    public String toString() {
        return "MyProjectEntity [storeName=" + storeName + ", createTime=" + createTime + ", buyTimes=" + buyTimes + ", remainTime="
                + remainTime + ", project=" + project + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(storeName);
        dest.writeString(createTime);
        dest.writeString(buyTimes);
        dest.writeString(remainTime);
        dest.writeString(remainPv);
        // The project is written as a nested parcelable after the five strings, so the reader must
        // call readParcelable last.
        dest.writeParcelable(project, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    }

    public static final Creator<MyProjectEntity> CREATOR = new Creator<MyProjectEntity>() {
        // Builds the instance through the no-argument constructor and setters, reading fields in
        // write order. The strings come straight from the parcel, so the field defaults are
        // overwritten. The project set at the end is null if null was written.
        public MyProjectEntity createFromParcel(Parcel in) {
            MyProjectEntity info = new MyProjectEntity();
            info.setStoreName(in.readString());
            info.setCreateTime(in.readString());
            info.setBuyTimes(in.readString());
            info.setRemainTime(in.readString());
            info.setRemainPv(in.readString());
            // Passing ProjectEntity's class loader lets the parcel find that class and its CREATOR
            // when it unmarshals the nested object.
            ProjectEntity projectEntity = in.readParcelable(ProjectEntity.class.getClassLoader());
            info.setProject(projectEntity);
            return info;
        }

        public MyProjectEntity[] newArray(int size) {
            return new MyProjectEntity[size];
        }
    };
}
