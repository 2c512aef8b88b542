/*
 * Describes one booking: an id, date and time strings, a status code, projects, a store, the
 * booked and the confirming technician, a customer, a customer note and a store reply. CREATOR and
 * writeToParcel move it through an Android Parcel in one shared field order, with the nested
 * objects written as Parcelables and the projects as a list. Status codes are static ints: zero
 * and up for live states, negatives for expired or cancelled orders.
 */
package com.selnelor.work.entity.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnelor.work.entity.card.ProjectEntity;
import com.selnelor.work.entity.customer.CustomerEntity;
import com.selnelor.work.entity.store.StoreEntity;

import java.util.ArrayList;

/**
 * 订单具体的信息
 * 
 */
public class OrderEntity implements Parcelable {
	/**
	 * The codes from 0 to 3 run from awaiting confirmation through confirmed and booked to
	 * completed; the status field holds one of these or one of the negatives below.
	 */
	public static int NOT_CONFIRM = 0; //待确认
	public static int CONFIRMED = 1; //已确认
	public static int ORDERED = 2; //已预约
	public static int COMPLETE = 3; //已完成
	
	/**
	 * The negative codes mark orders that ended without completion: expired, cancelled by the
	 * customer before or after confirmation, or cancelled by the store.
	 */
	public static int DATED = -1; // 已过期
	public static int CUSTOMER_CANCEL_BEFORE_CONFIRM = -2; // 用户待确认取消
	public static int CUSTOMER_CANCEL_AFTER_CONFIRM = -3; // 用户确认后取消
	public static int STORE_CANCEL = -4; // 店铺取消
	
	/**
	 * 订单编号
	 */
	private String id = "";
	/**
	 * 预约日期(YYYY-MM-DD)
	 */
	private String orderDate = "";
	/**
	 * 预约开始时间(HH:MM)
	 */
	private String beginTime = "";
	/**
	 * 预约结束时间(HH:MM)
	 */
	private String endTime = "";
	/**
	 * 预约开始时间(HH:MM)
	 */
	private String beginTimeStr;
	/**
	 * 预约结束时间(HH:MM)
	 */
	private String endTimeStr;
	/**
	 * 预约日期(YYYY-MM-DD)
	 */
	private String orderDateStr;
	/**
	 * 状态 0: 待确认, 1: 已确认, 2: 已预约, 3: 已完成，-1：已过期， -2；用户预约取消，-3：用户确认后取消，-4：店铺取消
	 */
	private int status;
	/**
	 * 项目
	 */
	private ArrayList<ProjectEntity> projects;
	/**
	 * 门店
	 */
	private StoreEntity store;
	/**
	 * 被预约技师
	 */
	private TechnicianEntity appointemployee;
	/**
	 * 确认技师
	 */
	private TechnicianEntity employee;
	/**
	 * 顾客
	 */
	private CustomerEntity customer;

	/**
	 * 顾客留言
	 */
	private String note;

	/**
	 * 门店回复
	 */
	private String reply;

	/**
	 * Builds the object through its setters, reading fields in exactly the order writeToParcel
	 * writes them. The four date and time fields start as "" in a new object but are then
	 * overwritten with whatever was parcelled, which may be null.
	 */
	public static final Parcelable.Creator<OrderEntity> CREATOR = new Parcelable.Creator<OrderEntity>() {
		public OrderEntity createFromParcel(Parcel source) {
			OrderEntity info = new OrderEntity();
			info.setId(source.readString());
			info.setOrderDate(source.readString());
			info.setBeginTime(source.readString());
			info.setEndTime(source.readString());
			info.setStatus(source.readInt());
			// readArrayList returns an untyped list, so nothing here checks that the items are
			// ProjectEntity; a null projects list is written as a negative count and comes back as
			// null.
			info.setProjects(source.readArrayList(ProjectEntity.class
					.getClassLoader()));
			// Each nested object is read with the class loader of its expected type; a null
			// written by writeParcelable comes back as null, so the store, both technicians and
			// the customer may be null afterwards.
			StoreEntity store = source.readParcelable(StoreEntity.class
					.getClassLoader());
			info.setStore(store);
			TechnicianEntity appEmp = source
					.readParcelable(TechnicianEntity.class.getClassLoader());
			info.setAppointemployee(appEmp);
			TechnicianEntity emp = source
					.readParcelable(TechnicianEntity.class.getClassLoader());
			info.setEmployee(emp);
			CustomerEntity cus = source.readParcelable(CustomerEntity.class
					.getClassLoader());
			info.setCustomer(cus);
			// The three *Str strings come after the nested objects and before note and reply;
			// moving any read out of this order shifts every later field.
			info.setBeginTimeStr(source.readString());
			info.setEndTimeStr(source.readString());
			info.setOrderDateStr(source.readString());
			info.setNote(source.readString());
			info.setReply(source.readString());
			return info;
		}

		public OrderEntity[] newArray(int size) {
			return new OrderEntity[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order defines the Parcel layout that CREATOR reads; a new field must be added
		// at the same position in both places.
		dest.writeString(id);
		dest.writeString(orderDate);
		dest.writeString(beginTime);
		dest.writeString(endTime);
		dest.writeInt(status);
		dest.writeList(projects);
		// The PARCELABLE_WRITE_RETURN_VALUE flag is handed on to each nested object's own
		// writeToParcel.
		dest.writeParcelable(store, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeParcelable(appointemployee,
				Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeParcelable(employee, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeParcelable(customer, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeString(beginTimeStr);
		dest.writeString(endTimeStr);
		dest.writeString(orderDateStr);
		dest.writeString(note);
		dest.writeString(reply);
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getOrderDateStr() {
		return orderDateStr;
	}

	public void setOrderDateStr(String orderDateStr) {
		this.orderDateStr = orderDateStr;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBeginTimeStr() {
		return beginTimeStr;
	}

	public void setBeginTimeStr(String beginTimeStr) {
		this.beginTimeStr = beginTimeStr;
	}

	public String getEndTimeStr() {
		return endTimeStr;
	}

	public void setEndTimeStr(String endTimeStr) {
		this.endTimeStr = endTimeStr;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String date) {
		this.orderDate = date;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public ArrayList<ProjectEntity> getProjects() {
		return projects;
	}

	public void setProjects(ArrayList<ProjectEntity> projects) {
		this.projects = projects;
	}

	public StoreEntity getStore() {
		return store;
	}

	public void setStore(StoreEntity store) {
		this.store = store;
	}

	public TechnicianEntity getEmployee() {
		return employee;
	}

	public void setEmployee(TechnicianEntity emp) {
		this.employee = emp;
	}

	public TechnicianEntity getAppointemployee() {
		return appointemployee;
	}

	public void setAppointemployee(TechnicianEntity appointemployee) {
		this.appointemployee = appointemployee;
	}

	public CustomerEntity getCustomer() {
		return customer;
	}

	public void setCustomer(CustomerEntity customer) {
		this.customer = customer;
	}

	@Override
	public String toString() {
		return "OrderEntity [id=" + id + ", orderDate=" + orderDate
				+ ", beginTime=" + beginTime + ", endTime=" + endTime
				+ ", beginTimeStr=" + beginTimeStr + ", endTimeStr="
				+ endTimeStr + ", orderDateStr=" + orderDateStr + ", status="
				+ status + ", projects=" + projects + ", store=" + store
				+ ", appointemployee=" + appointemployee + ", employee="
				+ employee + ", customer=" + customer + ", note=" + note
				+ ", reply=" + reply + "]";
	}

}
