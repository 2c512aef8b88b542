/*
 * Gathers the app-wide constants that components share: intent extra keys, push message types and
 * ids, service action names, activity request codes and state codes. Nothing here holds state, and
 * each value is a compile-time constant, so the compiler inlines it into callers and a change only
 * takes effect once they are rebuilt.
 */
package com.selnelor.work;

public class SelneLor
{
	/**
	 * Because this is a constant false, any block guarded by it is left out at compile time.
	 */
	public static final boolean DEBUG = false;
	public static final boolean TEST = false;
	
	/**
	 * Marks an int that has not been set; -1 lies outside the request, state and id codes below,
	 * all of which are positive.
	 */
	public static final int DEFAULT_INT = -1;
	public static final int DEFAULT_SERVER_ID = 1;
	
	/**Key*/
	public static final String EXTRA_KEY_DATA1 = "data1";
	/**
	 * Extra keys are matched by exact string, so the sender and the receiver of an Intent must use
	 * the same constant to see the value.
	 */
	public static final String EXTRA_KEY_DATA2 = "data2";
	public static final String EXTRA_KEY_DATA3 = "data3";
	public static final String EXTRA_KEY_DATA4 = "data4";
	public static final String EXTRA_KEY_LOGIN_STATE = "login_state";
	public static final String EXTRA_KEY_PUSH_DATA = "push_data";
	public static final String EXTRA_KEY_ORDER_DATA = "order_data";
	public static final String EXTRA_KEY_TECH_DATA = "tech_data";
	public static final String EXTRA_KEY_REPORT_DATA = "report_data";
	public static final String EXTRA_KEY_NURSE_DATA = "nurse_data";
	public static final String EXTRA_KEY_CUSTOMER_SCHEME_DATA = "customer_scheme_data";
	public static final String EXTRA_KEY_EXPEND_DATA = "expend_data";
	public static final String EXTRA_KEY_CARD_DATA = "card_data";
	public static final String EXTRA_KEY_PRODUCT_DATA = "product_data";
	public static final String EXTRA_KEY_NEW_CUSTOMER_STATE = "new_customer_state";
	public static final String EXTRA_KEY_CUSTOMER_DATA = "customer_data";
	public static final String EXTRA_KEY_CUSTOMER_PROJECT_DATA = "customer_project_data";
	public static final String EXTRA_KEY_ORDER_DETAIL_STATE = "order_detail_state";
	
	/**推送数据*/
	public static final int TYPE_PUSH_MESSAGE = 500;
	/**
	 * The message types 500 to 502 travel under EXTRA_MESSAGE_TYPE and stay apart from the push
	 * ids 2001 to 2004, so no type equals a push id.
	 */
	public static final int TYPE_BILL_DATA = 501;
	public static final int TYPE_NURSE_DATA = 502;
	public static final String EXTRA_MESSAGE_TYPE = "message_type";
	
	/**推送消息*/
	public static final String PUSH_KEY_MESSAGE = "push_message";
	
	/**推送消息ID*/
	public static final int PUSH_ID_ORDER = 2001;
	public static final int PUSH_ID_REPORT = 2002;
	public static final int PUSH_ID_BILL = 2003;
	public static final int PUSH_ID_NURSE = 2004;
	
	/**Action*/
	public static final String ACTION_NEW_ORDER = "com.selnelor.work.action.order";
	
	/**SELNELOR 服务*/
	public static final String SERVICE_ACTION_PUSH_MANAGER = "com.selnelor.work.action.service.PushManager";
	/**
	 * Each action string is the whole match key, so renaming one changes which component an intent
	 * reaches.
	 */
	public static final String SERVICE_ACTION_CACHE_MANAGER = "com.selnelor.work.service.CacheManager";
	public static final String SERVICE_ACTION_FILE_UPLOAD = "com.selnelor.work.action.service.file.upload";
	public static final String SERVICE_ACTION_FILE_DOWNLOAD = "com.selnelor.work.action.service.file.download";
	public static final String SERVICE_ACTION_CLIENTID_UPLOAD = "com.selnelor.work.action.service.clientid.upload";
	
	
	/**请求码*/
	public static final int REQ_CODE_ORDER_DETAIL = 100;
	/**
	 * Request codes come back in onActivityResult, so each must differ from the others; 110 falls
	 * outside the 100 to 106 run but is still unique.
	 */
	public static final int REQ_CODE_APPOINT_TECHNICIAN = 110;
	public static final int REQ_CODE_CARD_DETAIL = 103;
	public static final int REQ_CODE_PRODUCT_DETAIL= 104;
	public static final int REQ_CODE_CUSTOMER_DETAIL= 105;
	public static final int REQ_CODE_CUSTOMER_ADD_NEW = 106;
	
	/**结果码*/
	public static final String EXTRA_KEY_ACT_RESULT = "act_result";
	
	/**登陆状态*/
	public static final int LOGIN_STATE_LOGIN = 1000;
	/**
	 * Login, order-detail, new-customer and notification codes sit in separate blocks (1000s,
	 * 1100s, 1200, 20100), so none equals another.
	 */
	public static final int LOGIN_STATE_UNLOGIN = 1001;
	public static final int LOGIN_STATE_LOGINOUT = 1002;
	
	public static final int ORDER_DETAIL_STATE_CANCEL = 1100;
	public static final int ORDER_DETAIL_STATE_CONFIRM = 1101;
	
	public static final int CUSTOMER_NEW_ADD_STATE= 1200;
	
	public static final int NOTIFY_ID_APP_APDATE = 20100;
	
	public static final String APP_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.selnelor.eeapp";
}
