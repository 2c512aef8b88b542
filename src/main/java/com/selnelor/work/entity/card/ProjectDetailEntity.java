/*
 * Carries a project's detail entries and image URL list between Android components as a
 * Parcelable. writeToParcel writes the two lists in a fixed order, and readFromParcel reads them
 * back in that same order; CREATOR reaches it through the protected constructor.
 */
package com.selnelor.work.entity.card;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ProjectDetailEntity implements Parcelable {

    private ArrayList<DetailDataEntity> detail;
    private ArrayList<String> imageUrls;

    public ArrayList<DetailDataEntity> getDetail() {
        return detail;
    }

    public void setDetail(ArrayList<DetailDataEntity> data) {
        this.detail = data;
    }

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    protected ProjectDetailEntity(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<ProjectDetailEntity> CREATOR = new Creator<ProjectDetailEntity>() {
        @Override
        public ProjectDetailEntity createFromParcel(Parcel in) {
            return new ProjectDetailEntity(in);
        }

        @Override
        public ProjectDetailEntity[] newArray(int size) {
            return new ProjectDetailEntity[size];
        }
    };

    /**
     * Both fields are replaced with fresh lists before filling, so neither is null afterwards. The
     * reads must stay in the order detail, then imageUrls, to match writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        detail = new ArrayList<DetailDataEntity>();
        in.readList(detail, DetailDataEntity.class.getClassLoader());
        imageUrls = new ArrayList<String>();
        in.readList(imageUrls, String.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Swapping these two writes without also swapping the reads would load image URLs into
        // detail.
        dest.writeList(detail);
        dest.writeList(imageUrls);
    }

    @Override
    public String toString() {
        return "ProjectDetailEntity [detail=" + detail + ", imageUrls=" + imageUrls + "]";
    }
}
