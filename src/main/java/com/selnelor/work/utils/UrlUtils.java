/*
 * Builds the server addresses the app calls, as plain strings. Each endpoint getter adds a fixed
 * path to getWMHRootUrl, which adds "/eeapp" to getRootUrl. getRootUrl picks the host on every
 * call: first the MY_IP/MY_PORT override, then the demo host when SelneLorApp.isDemo is set, else
 * the production host. Nothing is cached, so changing MY_IP, MY_PORT or isDemo at runtime changes
 * every later result.
 */
package com.selnelor.work.utils;

import com.selnelor.work.SelneLorApp;

public class UrlUtils {


	/**
	 * Empty (or null) leaves the override off. Any non-empty value makes getRootUrl return MY_IP +
	 * ":" + MY_PORT. No scheme is added, so MY_IP must carry one itself.
	 */
	public static String MY_IP = "";
	/**
	 * Only read when MY_IP is non-empty. Otherwise the port in the demo or production root is
	 * used.
	 */
	public static String MY_PORT = "8080";
	
	/**
	 * The update manifest hangs off the bare root, not the "/eeapp" prefix that the other
	 * endpoints share.
	 */
	public static String getUpdateUrl(){
		return getRootUrl() + "/appupdate/android/eeapp/update.json";		
	}
	
	public static String getDemoUrl(){
		return "http://demo.vendor.example:8080";
	}
	
	public static String getTestUrl(){
		return "http://192.168.100.10:8080";
	}
	
	/**
	 * Plain concatenation with no check on MY_IP's form. A value without a scheme gives a string
	 * with no scheme.
	 */
	private static String getMyUrl(){
		return MY_IP + ":" + MY_PORT;
	}
	
	public static String getRootUrl(){
		// The null check runs before length() so a null MY_IP falls through instead of throwing.
		// The override wins over the demo flag, and the demo flag wins over production. Example:
		// with MY_IP empty and isDemo false, getLoginUrl() returns the production host +
		// "/eeapp/employee/login".
		return MY_IP != null && MY_IP.length() > 0 ? getMyUrl() : (SelneLorApp.isDemo ? getDemoUrl() : "http://www.vendor.example");
	}
	
	public static String getWMHRootUrl(){
		return getRootUrl() + "/eeapp";
	}
	
	/**
	 * No separator is inserted, so tail is expected to begin with "/". Unlike the endpoint
	 * getters, this path skips the "/eeapp" prefix.
	 */
	public static String getWebUrl(String tail){
		return getRootUrl() + tail;
	}
	
	public static String getLoginUrl(){
		return getWMHRootUrl() + "/employee/login";
	}
	
	public static String getOrderListUrl(){
		return getWMHRootUrl() + "/order/getorder";
	}
	
	public static String getOrderCancelUrl(){
		return getWMHRootUrl() + "/order/updateorder";
	}
	
	public static String getTechnicianListUrl(){
		return getWMHRootUrl() + "/employee/storeEmployee";
	}
	
	public static String getCardListUrl(){
		return getWMHRootUrl() + "/project/getproject";
	}
	
	public static String getProjectDetailUrl(){
		return getWMHRootUrl() + "/project/findProjectDetail";
	}
	
	public static String getHeadquarterCardListUrl(){
		return getWMHRootUrl() + "/project/gethqproject";
	}
	
	public static String getTreatmentCardUrl(){
		return getWMHRootUrl() + "/project/getcustomercardinfo";
	}
	
	public static String getMemberCardUrl(){
		return getWMHRootUrl() + "/project/getcustomermembercardinfo";
	}
	
	public static String getIntegratedCardUrl(){
		return getWMHRootUrl() + "/project/getcustomercolliagecardinfo";
	}
	
	public static String getCustomerItemListUrl(){
		return getWMHRootUrl() + "/customer/query";
	}
	
	public static String getCustomerListUrl(){
		return getWMHRootUrl() + "/customer/getcustomer";
	}	

	public static String getProductListUrl(){
		return getWMHRootUrl() + "/product/getproduct";
	}
	
	public static String getHeadquarterProductListUrl(){
		return getWMHRootUrl() + "/product/getheadquarterproduct";
	}
	
	public static String getProductDetailUrl(){
		return getWMHRootUrl() + "/product/findProductDetail";
	}
	
	public static String getCustomerDetailUrl(){
		return getWMHRootUrl() + "/customer/detail";
	}
	
	public static String getAddCustomerUrl(){
		return getWMHRootUrl() + "/customer/addcustomer";
	}
	
	public static String getAddCustomerGroupUrl(){
		return getWMHRootUrl() + "/group/addgroup";
	}
	
	public static String getCustomerGroupListUrl(){
		return getWMHRootUrl() + "/group/getgroup";
	}
	
	public static String getCustomerCradListUrl(){
		return getWMHRootUrl() + "/project/getcustomercards";
	}
	
	public static String getExpenseListUrl(){
		return getWMHRootUrl() + "/nurse/nurses";
	}
	
	public static String getExpenseDetailUrl(){
		return getWMHRootUrl() + "/nurse/detail";
	}
	
	public static String getRecordListUrl(){
		return getWMHRootUrl() + "/nurse/recordList";
	}
	
	public static String getReportListUrl(){
		return getWMHRootUrl() + "/workReport/getWorkReport";
	}
	
	public static String getSignBillListUrl(){
		return getWMHRootUrl() + "/bill/billList";
	}
	
	public static String getSignBillDetailUrl(){
		return getWMHRootUrl() + "/bill/detail";
	}
	
	/**
	 * Returns the same path as getExpenseDetailUrl, so both calls reach one endpoint.
	 */
	public static String getSignNurseDetailUrl(){
		return getWMHRootUrl() + "/nurse/detail";
	}
	
	public static String getSignNurseListUrl(){
		return getWMHRootUrl() + "/nurse/nurseList";
	}
	
	public static String getSignFileUrl(){
		return getWMHRootUrl() + "/bill/sure";
	}
	
	public static String getAchievementListUrl(){
		return getWMHRootUrl() + "/achievement/year";
	}
	
	public static String getAchievementNurseListUrl(){
		return getWMHRootUrl() + "/achievement/nurse";
	}
	
	public static String getAchievementBillListUrl(){
		return getWMHRootUrl() + "/achievement/bill";
	}
	
	public static String getConfirmOrderUrl(){
		return getWMHRootUrl() + "/order/confirm";
	}
	
	public static String getResetPasswordUrl(){
		return getWMHRootUrl() + "/employee/changepwd";
	}
	
	public static String getClientIdUploadUrl(){
		return getWMHRootUrl() + "/employee/bindclientid";
	}
	
	/**
	 * Same path as getCustomerGroupListUrl.
	 */
	public static String getCustomerGroupUrl(){
		return getWMHRootUrl() + "/group/getgroup";
	}
	
	public static String getSchemeUrl(){
		return getWMHRootUrl() + "/privatescheme/getprivateschemeinfo";
	}
	
	public static String getUserInfoUrl(){
		return getWMHRootUrl() + "/employee/getemployeeinfo";
	}
	
	public static String getPhotoUplodeUrl(){
		return getWMHRootUrl() + "/employee/employeepic";
	}
	
	/**
	 * Builds the same string as getWebUrl. Image paths are resolved against the bare root, not
	 * "/eeapp".
	 */
	public static String getImageUrl(String tail){
		return getRootUrl() + tail;
	}
	
	public static String getSchedualUrl(){
		return getWMHRootUrl() + "/customer/listSchedule";
	}
	
	public static String getOrderUrl(){
		return getWMHRootUrl() + "/customer/listOrderByEmployeeId";
	}
}
