/*
 * Holds one project's names, prices, counts, picture, image URLs and a praise flag, and moves them
 * across Android components as a Parcelable. Instances come from four places: the no-argument or
 * all-field constructor, a CardEntity whose card type is 0, or a parcel through CREATOR. The
 * parcel path calls the protected constructor, which then calls readFromParcel. writeToParcel and
 * readFromParcel share one field order, so both must change together.
 */
package com.selnelor.work.entity.card;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ProjectEntity implements Parcelable {

    private long id;
    /**
     * String and number fields start as empty strings and zeros, while imageUrls and projectIntro
     * start null and isPraise starts false.
     */
    private String goodReview = "";
    private String discountMsg = "";
    private String projectName = "";
    private String danciShijian = "";
    private Float projectPrice = 0F;
    private Integer adviceTimes = 0;
    private Float danciPrice = 0F;
    private Float danciTiyanPrice = 0F;
    private String projectPic = "";
    private ArrayList<String> imageUrls;
    private String projectIntro;

    private boolean isPraise;

    public ProjectEntity() {
    }

    /**
     * The parameter order differs from the field order: isPraise comes before imageUrls and
     * projectIntro, so positional arguments must follow this signature.
     */
    public ProjectEntity(long id, String goodReview, String discountMsg, String projectName, String danciShijian, Float projectPrice,
            Integer adviceTimes, Float danciPrice, Float danciTiyanPrice, String projectPic, boolean isPraise,
            ArrayList<String> imageUrls, String projectIntro) {
        super();
        this.id = id;
        this.goodReview = goodReview;
        this.discountMsg = discountMsg;
        this.projectName = projectName;
        this.danciShijian = danciShijian;
        this.projectPrice = projectPrice;
        this.adviceTimes = adviceTimes;
        this.danciPrice = danciPrice;
        this.danciTiyanPrice = danciTiyanPrice;
        this.projectPic = projectPic;
        this.imageUrls = imageUrls;
        this.projectIntro = projectIntro;
        this.isPraise = isPraise;
    }

    protected ProjectEntity(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Accepts only card type 0 and copies just the name and id; every other field keeps its
     * declared default, so imageUrls and projectIntro stay null. For example, a card with type 1
     * throws a RuntimeException before any field is set.
     */
    public ProjectEntity(CardEntity cardEntity) {
        // card type 0 is a treatment card
        if (cardEntity.getCardType() != 0) {
            throw new RuntimeException("It is not a treatment card!");
        }
        this.projectName = cardEntity.getCardName();
        this.id = cardEntity.getId();

    }

    public static final Creator<ProjectEntity> CREATOR = new Creator<ProjectEntity>() {
        @Override
        public ProjectEntity createFromParcel(Parcel in) {
            return new ProjectEntity(in);
        }

        @Override
        public ProjectEntity[] newArray(int size) {
            return new ProjectEntity[size];
        }
    };

    /**
     * Overwrites every field from the parcel in the exact order writeToParcel used: id, four
     * strings, projectPrice, adviceTimes, two floats, projectPic, the image list, projectIntro and
     * the praise byte. Reading out of order would shift every later value into the wrong field.
     */
    public void readFromParcel(Parcel in) {
        id = in.readLong();
        goodReview = in.readString();
        discountMsg = in.readString();
        projectName = in.readString();
        danciShijian = in.readString();
        projectPrice = in.readFloat();
        adviceTimes = in.readInt();
        danciPrice = in.readFloat();
        danciTiyanPrice = in.readFloat();
        projectPic = in.readString();
        // A new list is created on each read, so imageUrls is never null afterwards, and any list
        // held before is no longer referenced by this object.
        imageUrls = new ArrayList<String>();
        in.readStringList(imageUrls);
        projectIntro = in.readString();
        // Any non-zero byte reads as true, matching the 1 or 0 that writeToParcel writes.
        isPraise = in.readByte() != 0;
    }

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public String getProjectIntro() {
        return projectIntro;
    }

    public void setProjectIntro(String projectIntro) {
        this.projectIntro = projectIntro;
    }

    public boolean isPraise() {
        return isPraise;
    }

    public void setIsPraise(boolean isPraise) {
        this.isPraise = isPraise;
    }

    public void setDiscountMsg(String discountMsg) {
        this.discountMsg = discountMsg;
    }

    public String getDiscountMsg() {
        return discountMsg;
    }

    public String getGoodReview() {
        return goodReview;
    }

    public void setGoodReview(String goodReview) {
        this.goodReview = goodReview;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getDanciShijian() {
        return danciShijian;
    }

    public void setDanciShijian(String danciShijian) {
        this.danciShijian = danciShijian;
    }

    public Float getProjectPrice() {
        return projectPrice;
    }

    public void setProjectPrice(Float projectPrice) {
        this.projectPrice = projectPrice;
    }

    public Integer getAdviceTimes() {
        return adviceTimes;
    }

    public void setAdviceTimes(Integer adviceTimes) {
        this.adviceTimes = adviceTimes;
    }

    public Float getDanciPrice() {
        return danciPrice;
    }

    public void setDanciPrice(Float danciPrice) {
        this.danciPrice = danciPrice;
    }

    public Float getDanciTiyanPrice() {
        return danciTiyanPrice;
    }

    public void setDanciTiyanPrice(Float danciTiyanPrice) {
        this.danciTiyanPrice = danciTiyanPrice;
    }

    public String getProjectPic() {
        return projectPic;
    }

    public void setProjectPic(String projectPic) {
        this.projectPic = projectPic;
    }

    @Override
    public String toString() {
        return "ProjectEntity [id=" + id + ", goodReview=" + goodReview + ", discountMsg=" + discountMsg + ", projectName=" + projectName
                + ", danciShijian=" + danciShijian + ", projectPrice=" + projectPrice + ", adviceTimes=" + adviceTimes + ", danciPrice="
                + danciPrice + ", danciTiyanPrice=" + danciTiyanPrice + ", projectPic=" + projectPic + ", imageUrls=" + imageUrls
                + ", projectIntro=" + projectIntro + ", isPraise=" + isPraise + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the layout readFromParcel expects; a new field must be
        // added at the same position in both methods.
        dest.writeLong(id);
        dest.writeString(goodReview);
        dest.writeString(discountMsg);
        dest.writeString(projectName);
        dest.writeString(danciShijian);
        dest.writeFloat(projectPrice);
        dest.writeInt(adviceTimes);
        dest.writeFloat(danciPrice);
        dest.writeFloat(danciTiyanPrice);
        dest.writeString(projectPic);
        dest.writeStringList(imageUrls);
        dest.writeString(projectIntro);
        // isPraise travels as one byte, 1 for true and 0 for false, which readFromParcel turns
        // back into a boolean with a non-zero test.
        dest.writeByte((byte) (isPraise ? 1 : 0));
    }
}
