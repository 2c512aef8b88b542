/*
 * Carries one recharge line (a long id, a float amount and a name) and makes it Parcelable.
 * writeToParcel and readFromParcel must keep the same long, float, String order so the bytes line
 * up, and CREATOR builds instances through the Parcel constructor.
 */
package com.selnelor.work.entity.sign;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 办卡时充值的卡信息
 * 
 */
public class BillMemberCardRechargeEntity implements Parcelable {

	private long storeMemberProjectId;
	/**
	 * A float, so amounts keep about seven significant digits; larger or finer values are rounded.
	 */
	private float rechargeMoney;
	private String projectName;
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<BillMemberCardRechargeEntity> CREATOR = new Creator<BillMemberCardRechargeEntity>() {
        
        @Override
        public BillMemberCardRechargeEntity[] newArray(int size) {
            // Array slots start as null.
            return new BillMemberCardRechargeEntity[size];
        }
        
        @Override
        public BillMemberCardRechargeEntity createFromParcel(Parcel source) {
            return new BillMemberCardRechargeEntity(source);
        }
    };

	public BillMemberCardRechargeEntity(){}
	    
	protected BillMemberCardRechargeEntity(Parcel in) {
	    // Delegates so that the field order is kept in one place, shared with callers that refill
	    // an existing object.
	    readFromParcel(in);
	}
	
	public void readFromParcel(Parcel in){
	    this.storeMemberProjectId = in.readLong();
	    this.rechargeMoney = in.readFloat();
	    this.projectName = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the layout that readFromParcel reads back.
		dest.writeLong(storeMemberProjectId);
		dest.writeFloat(rechargeMoney);
		dest.writeString(projectName);
	}

    public long getStoreMemberProjectId() {
        return storeMemberProjectId;
    }

    public void setStoreMemberProjectId(long storeMemberProjectId) {
        this.storeMemberProjectId = storeMemberProjectId;
    }

    public float getRechargeMoney() {
        return rechargeMoney;
    }

    public void setRechargeMoney(float rechargeMoney) {
        this.rechargeMoney = rechargeMoney;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    @Override
    public String toString() {
        return "BillMemberCardRechargeEntity [storeMemberProjectId="
                + storeMemberProjectId + ", rechargeMoney=" + rechargeMoney
                + ", projectName=" + projectName + "]";
    }

}
