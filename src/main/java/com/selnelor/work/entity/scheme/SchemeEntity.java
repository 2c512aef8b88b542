/*
 * Holds one scheme record (publisher, time, thumbnail and detail URLs, id, title, brief and three
 * counters) as a plain bean that Android can pass between components through a Parcel.
 * writeToParcel flattens the eleven fields in a fixed order. CREATOR rebuilds an object through
 * the Parcel constructor, which hands off to readFromParcel to read the fields back in that same
 * order. The three counters are longs and stay 0 until set, and every String field stays null
 * until set.
 */
package com.selnelor.work.entity.scheme;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 方案
 * 
 */
public class SchemeEntity implements Parcelable{

    private String publisherId; // 发布人ID
	private String publishTime; // 发布时间
	private String publisher; // 发布人
	private String thumbUrl; // 缩略图地址
	private String schemeUrl; // 详情地址
	private String id; // 方案ID
	private String title; // 方案标题
	private String brief; // 方案简介
	private long takeNumber; // 领取数量
	private long repostTimes; // 转发次数
	private long readTimes; // 阅读次数

	@Override
	public String toString() {
		// The last part adds Object.toString(), the class name and a hex hash code, since the
		// superclass here is Object.
		return "SchemeEntity [publisherId=" + publisherId
				+ ", publishTime=" + publishTime + ", publisher=" + publisher
				+ ", thumbUrl=" + thumbUrl + ", schemeUrl=" + schemeUrl
				+ ", id=" + id + ", title=" + title + ", brief=" + brief
				+ ", takeNumber=" + takeNumber + ", repostTimes=" + repostTimes
				+ ", readTimes=" + readTimes + ", toString()=" + super.toString() + "]";
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getSchemeUrl() {
		return schemeUrl;
	}

	public void setSchemeUrl(String schemeUrl) {
		this.schemeUrl = schemeUrl;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public long getTakeNumber() {
		return takeNumber;
	}

	public void setTakeNumber(long takeNumber) {
		this.takeNumber = takeNumber;
	}

	public long getRepostTimes() {
		return repostTimes;
	}

	public void setRepostTimes(long repostTimes) {
		this.repostTimes = repostTimes;
	}

	public long getReadTimes() {
		return readTimes;
	}

	public void setReadTimes(long readTimes) {
		this.readTimes = readTimes;
	}

    public String getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    /**
     * Android looks up this public static field by name to unmarshal the class, so it must keep
     * this name and type.
     */
    public static final Parcelable.Creator<SchemeEntity> CREATOR = new Creator<SchemeEntity>() {
        
        @Override
        public SchemeEntity createFromParcel(Parcel source) {
            return new SchemeEntity(source);
        }

        @Override
        public SchemeEntity[] newArray(int size) {
            // Only allocates the array; its slots are null until the caller fills them.
            return new SchemeEntity[size];
        }
        
    };
    
    public SchemeEntity(){}
    
    /**
     * Protected, so only this class, subclasses and the package build from a Parcel directly;
     * other code goes through CREATOR.
     */
    protected SchemeEntity(Parcel source) {
        readFromParcel(source);
    }

    /**
     * Public so a caller can refill an existing object. The reads must follow exactly the order
     * and types of writeToParcel (eight strings, then three longs), or values land in the wrong
     * fields.
     */
    public void readFromParcel(Parcel source){
        publisherId = source.readString();
        publishTime = source.readString();
        publisher = source.readString();
        thumbUrl = source.readString();
        schemeUrl = source.readString();
        id = source.readString();
        title = source.readString();
        brief = source.readString();
        takeNumber = source.readLong();
        repostTimes = source.readLong();
        readTimes = source.readLong();
    }

    @Override
    public int describeContents() {
        // Returning 0 means the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is not consulted; all fields are written the same way whatever it holds.
        dest.writeString(publisherId);
        dest.writeString(publishTime);
        dest.writeString(publisher);
        dest.writeString(thumbUrl);
        dest.writeString(schemeUrl);
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(brief);
        dest.writeLong(takeNumber);
        dest.writeLong(repostTimes);
        dest.writeLong(readTimes);
        
    }
    
}
