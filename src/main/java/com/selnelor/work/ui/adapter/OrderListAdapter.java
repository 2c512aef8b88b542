/*
 * Feeds a ListView of appointment orders grouped under month headers. A flat List of Row objects
 * mixes DividerItem month headers with OrderItem entries, and getItemViewType decides which kind
 * sits at a position. getView passes the work to a builder that inflates its layout once and
 * reuses the child views through a tag holder. Order rows show the status text and color, the
 * begin time, a masked mobile number, the customer's name and avatar. Only order rows are enabled
 * for the list's item click.
 */
package com.selnelor.work.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.customer.CustomerEntity;
import com.selnelor.work.entity.order.OrderEntity;
import com.selnelor.work.network.WMHImageLoader;
import com.selnelor.work.utils.UrlUtils;

import java.util.List;

/**
 * 预约列表适配器
 */
public class OrderListAdapter extends BaseAdapter {

	/**
	 * The constructor stores this reference without copying it; a null list counts as empty.
	 */
	private List<Row> mOrders;
	private Context mContext = null;
	private LayoutInflater mInflater;

	public static final int TYPE_MONTH = 0;
	public static final int TYPE_ITEM = 1;
	/**
	 * Matches the two type values, so the ListView keeps one recycle pool for each.
	 */
	private final int MAX_TYPE = 2;

	public OrderListAdapter(Context context, List<Row> orders) {
		mContext = context;
		this.mOrders = orders;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return null == mOrders ? 0 : mOrders.size();
	}

	@Override
	public Object getItem(int position) {
		return mOrders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return MAX_TYPE;
	}

	@Override
	public int getItemViewType(int position) {
		return (getItem(position) instanceof DividerItem) ? TYPE_MONTH : TYPE_ITEM;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only order rows react to item clicks. Month headers are disabled, so they show no press
		// state and never reach the click listener.
		return TYPE_ITEM == getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		View view = null;
		switch (type) {
		case TYPE_MONTH:
			view = getMonthView(position, convertView, parent);
			break;
		case TYPE_ITEM:
			view = getOrderView(position, convertView, parent);
			break;
		default:
			break;
		}
		return view;
	}

	private View getMonthView(int position, View convertView, ViewGroup parent) {
		MonthItemHolder monthHolder;
		if (null == convertView) {
			monthHolder = new MonthItemHolder();
			convertView = mInflater.inflate(R.layout.order_list_month_item, parent, false);
			monthHolder.orderMonthText = (TextView) convertView.findViewById(R.id.order_item_month_text);
			monthHolder.orderYearText = (TextView) convertView.findViewById(R.id.order_item_year_text);
			convertView.setTag(monthHolder);
		} else {
			monthHolder = (MonthItemHolder) convertView.getTag();
		}

		// A null year hides the year label with GONE instead of leaving blank space.
		String year = ((DividerItem) getItem(position)).year;
		String month = ((DividerItem) getItem(position)).month;

		monthHolder.orderMonthText.setText(month);
		if (null != year) {
			monthHolder.orderYearText.setVisibility(View.VISIBLE);
			monthHolder.orderYearText.setText(year);
		} else {
			monthHolder.orderYearText.setVisibility(View.GONE);
		}

		return convertView;
	}

	@SuppressWarnings("deprecation")
	private View getOrderView(int position, View convertView, ViewGroup parent) {
		OrderItemHolder monthHolder;
		if (null == convertView) {
			monthHolder = new OrderItemHolder();
			convertView = mInflater.inflate(R.layout.order_list_item2, parent, false);
			monthHolder.orderDateText = (TextView) convertView.findViewById(R.id.order_item_date_text);
			monthHolder.orderCustomerNameText = (TextView) convertView.findViewById(R.id.order_item_customer_name);
			monthHolder.orderMobileText = (TextView) convertView.findViewById(R.id.order_item_mobile);
			monthHolder.orderStateText = (TextView) convertView.findViewById(R.id.order_item_state);
			monthHolder.orderPoint = (TextView) convertView.findViewById(R.id.order_item_point);

			monthHolder.orderItemImage = (ImageView) convertView.findViewById(R.id.order_item_image);
			monthHolder.orderContentlayout = (RelativeLayout) convertView.findViewById(R.id.order_item_layout);
			monthHolder.divider2 = convertView.findViewById(R.id.divider2);
			convertView.setTag(monthHolder);
		} else {
			monthHolder = (OrderItemHolder) convertView.getTag();
		}
		OrderEntity entity = ((OrderItem) getItem(position)).orderEntity;
		CustomerEntity customer = entity.getCustomer();
		// Each known status sets both text and color because a recycled row keeps the last row's
		// values. The three cancel statuses share one label, and ORDERED and COMPLETE reuse the
		// confirmed color with their own labels.
		if (OrderEntity.NOT_CONFIRM == entity.getStatus()) {
			monthHolder.orderStateText.setText(R.string.order_item_confirm_wait);
			int waitColor = mContext.getResources().getColor(R.color.order_item_wait_text);
			monthHolder.orderStateText.setTextColor(waitColor);
		} else if (OrderEntity.CONFIRMED == entity.getStatus()) {
			monthHolder.orderStateText.setText(R.string.order_item_confirmed);
			int confirmColor = mContext.getResources().getColor(R.color.order_item_confirm_text);
			monthHolder.orderStateText.setTextColor(confirmColor);
		} else if (OrderEntity.DATED == entity.getStatus()) {
			monthHolder.orderStateText.setText(R.string.order_item_overdue);
			int overdueColor = mContext.getResources().getColor(R.color.order_item_overdue_text);
			monthHolder.orderStateText.setTextColor(overdueColor);
		} else if (OrderEntity.CUSTOMER_CANCEL_AFTER_CONFIRM == entity.getStatus()
				|| OrderEntity.CUSTOMER_CANCEL_BEFORE_CONFIRM == entity.getStatus()
				|| OrderEntity.STORE_CANCEL == entity.getStatus()) {
			monthHolder.orderStateText.setText(R.string.order_item_canceled);
			int refuseColor = mContext.getResources().getColor(R.color.order_item_refuse_text);
			monthHolder.orderStateText.setTextColor(refuseColor);
		} else if (OrderEntity.ORDERED == entity.getStatus()) {
			monthHolder.orderStateText.setText(R.string.order_item_consume);
			int confirmColor = mContext.getResources().getColor(R.color.order_item_confirm_text);
			monthHolder.orderStateText.setTextColor(confirmColor);
		} else if (OrderEntity.COMPLETE == entity.getStatus()) {
			monthHolder.orderStateText.setText(R.string.order_item_complete);
			int confirmColor = mContext.getResources().getColor(R.color.order_item_confirm_text);
			monthHolder.orderStateText.setTextColor(confirmColor);
		}

		monthHolder.orderDateText.setText(entity.getBeginTimeStr());
		monthHolder.orderCustomerNameText.setText(entity.getStore().getName());
		// Keeps the first three characters and everything from index 7 onward, joined by four
		// asterisks; an 11-digit 12345678901 becomes 123****8901. The mobile number must have at
		// least 7 characters or substring throws.
		monthHolder.orderMobileText.setText(new StringBuilder(entity.getCustomer().getMobile().substring(0, 3))
				.append("****").append(customer.getMobile().substring(7)).toString());
		// The name label ends up with the customer's name, or with the full unmasked mobile number
		// when the name is null or empty.
		if(!TextUtils.isEmpty(customer.getName())){
			monthHolder.orderCustomerNameText.setText(customer.getName());
		}else{
			monthHolder.orderCustomerNameText.setText(customer.getMobile());
		}

		// 显示用户头像
		int defaultHead = R.drawable.photo_woman_click;
		// Sex "1" picks the male placeholder; null or any other value keeps the female one. The
		// chosen placeholder is used both while loading and on failure.
		if (customer.getSex() != null && customer.getSex().equals("1")) {
			defaultHead = R.drawable.photo_man_default;
		}
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(monthHolder.orderItemImage, defaultHead,
				defaultHead);
		// Cancels any load still pending for this recycled view's previous order, so that order's
		// avatar cannot overwrite the new one.
		if (null != monthHolder.imageRequest) {
			monthHolder.imageRequest.cancelRequest();
		}
		monthHolder.imageRequest = WMHImageLoader.getInstance(mContext.getApplicationContext()).getImageLoader()
				.get(UrlUtils.getImageUrl(customer.getPicture()), listener);

		// Rows with day set get a logo-colored date and a red dot; others get the divider color
		// and a gray dot. Both branches run so recycled rows never keep the old styling.
		if (((OrderItem) getItem(position)).day) {
			int logo = mContext.getResources().getColor(R.color.logo);
			monthHolder.orderDateText.setTextColor(logo);
			monthHolder.orderPoint.setBackgroundResource(R.drawable.order_item_red_point);
		} else {
			int divider = mContext.getResources().getColor(R.color.divider);
			monthHolder.orderDateText.setTextColor(divider);
			monthHolder.orderPoint.setBackgroundResource(R.drawable.order_item_gray_point);
		}

		// Only the final row hides its divider, using INVISIBLE so its height matches the others.
		if (position == getCount() - 1) {
			monthHolder.divider2.setVisibility(View.INVISIBLE);
		} else {
			monthHolder.divider2.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private final class MonthItemHolder {
		TextView orderMonthText;
		TextView orderYearText;
	}

	private final class OrderItemHolder {

		TextView orderDateText;
		TextView orderMobileText;
		TextView orderStateText;
		TextView orderCustomerNameText;

		RelativeLayout orderContentlayout;
		TextView orderPoint;

		ImageView orderItemImage;

		View divider2;
		/**
		 * The avatar load last started for this view, kept so it can be cancelled on rebind.
		 */
		ImageLoader.ImageContainer imageRequest;
	}

	/**
	 * Base type that lets headers and orders share one list; getItemViewType tells them apart with
	 * instanceof.
	 */
	public static abstract class Row {
	}

	public static class OrderItem extends Row {
		public OrderEntity orderEntity;
		/**
		 * Read by getOrderView to choose the highlighted date styling.
		 */
		public boolean day;

		public OrderItem(OrderEntity orderEntity, boolean day) {
			this.orderEntity = orderEntity;
			this.day = day;
		}

	}

	public static class DividerItem extends Row {
		public String month;
		/**
		 * Null hides the year label.
		 */
		public String year;

		public DividerItem(String month, String year) {
			this.month = month;
			this.year = year;
		}
	}

}
