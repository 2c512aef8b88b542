/*
 * Feeds a ListView of nurse records grouped under month headers. The caller supplies a flat list
 * of Row objects in which DividerItem entries mark months and NurseItem entries carry one record
 * each. getView asks getItemViewType which kind sits at a position and passes the work to the
 * month builder or the record builder. Each builder inflates its own layout once and keeps the
 * child views in a tag holder for reuse. The list's own item click is not used: the caller
 * registers one listener through setOnClickListener, and each record row passes its position
 * through the clicked view's tag.
 */
package com.selnelor.work.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.nurse.NurseProjectRecordEntity;
import com.selnelor.work.entity.nurse.NurseRecordEntity;
import com.selnelor.work.network.WMHImageLoader;
import com.selnelor.work.utils.UrlUtils;

import java.util.ArrayList;

public class NurseListAdapter extends BaseAdapter {

	/**
	 * The constructor stores this reference without copying it, so the caller's later changes need
	 * notifyDataSetChanged to appear. A null list counts as empty in getCount.
	 */
	private ArrayList<Row> mNurses;
	private Context mContext = null;
	private LayoutInflater mInflater;
	/**
	 * Attached to the content layout of every record row; until it is set, those layouts get a
	 * null listener.
	 */
	private View.OnClickListener mOnClickListener;

	public static final int TYPE_MONTH = 0;
	public static final int TYPE_ITEM = 1;
	/**
	 * Must equal the number of distinct values getItemViewType returns (0 and 1), because the
	 * ListView keeps one recycle pool per type.
	 */
	private final int MAX_TYPE = 2;
	private int mConfirmedColor;
	private int mNotConfirmColor;

	public NurseListAdapter(Context context, ArrayList<Row> mExpense) {
		mContext = context;
		this.mNurses = mExpense;
		this.mInflater = LayoutInflater.from(context);
		mConfirmedColor = mContext.getResources().getColor(R.color.item_confirm_text);
		mNotConfirmColor = mContext.getResources().getColor(R.color.item_not_confirm_text);
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		mOnClickListener = onClickListener;
	}

	@Override
	public int getCount() {
		return null == mNurses ? 0 : mNurses.size();
	}

	@Override
	public Object getItem(int position) {
		return mNurses.get(position);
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
		// A DividerItem gets TYPE_MONTH and any other Row gets TYPE_ITEM. The value must stay
		// below getViewTypeCount.
		return getItem(position) instanceof DividerItem ? TYPE_MONTH : TYPE_ITEM;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row is reported as disabled, so the ListView's own item click never fires and
		// dividers show no press state. Taps on records reach mOnClickListener through the content
		// layout instead.
		return false;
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
			view = getNurseView(position, convertView, parent);
			break;
		default:
			break;
		}
		return view;
	}

	private View getMonthView(int position, View convertView, ViewGroup parent) {
		MonthItemHolder monthHolder;
		// A recycled view comes from the pool of the same type, so its tag is a MonthItemHolder
		// created in this branch.
		if (null == convertView) {
			monthHolder = new MonthItemHolder();
			convertView = mInflater.inflate(R.layout.nurse_list_month_item, parent, false);
			monthHolder.nurseMonthText = (TextView) convertView.findViewById(R.id.nurse_item_month_text);
			monthHolder.nurseYearText = (TextView) convertView.findViewById(R.id.nurse_item_year_text);
			convertView.setTag(monthHolder);
		} else {
			monthHolder = (MonthItemHolder) convertView.getTag();
		}

		String year = ((DividerItem) getItem(position)).year;
		String month = ((DividerItem) getItem(position)).month;

		monthHolder.nurseMonthText.setText(month);
		// A null year hides the year label with GONE, so it takes no space; for example,
		// DividerItem("March", null) shows only the month.
		if (null != year) {
			monthHolder.nurseYearText.setVisibility(View.VISIBLE);
			monthHolder.nurseYearText.setText(year);
		} else {
			monthHolder.nurseYearText.setVisibility(View.GONE);
		}

		return convertView;
	}

	@SuppressWarnings("deprecation")
	private View getNurseView(int position, View convertView, ViewGroup parent) {
		NurseItemHolder monthHolder;
		if (null == convertView) {
			monthHolder = new NurseItemHolder();
			convertView = mInflater.inflate(R.layout.nurse_list_item, parent, false);
			monthHolder.nurseDateText = (TextView) convertView.findViewById(R.id.nurse_item_date_text);
			monthHolder.nurseCustomerNameText = (TextView) convertView.findViewById(R.id.nurse_item_customer_name);
			monthHolder.nursePjectText = (TextView) convertView.findViewById(R.id.nurse_item_project);
			monthHolder.nurseTimeText = (TextView) convertView.findViewById(R.id.nurse_item_time);
			monthHolder.nursePoint = (TextView) convertView.findViewById(R.id.nurse_item_point);
			monthHolder.nurseItemImage = (ImageView) convertView.findViewById(R.id.nurse_item_image);
			monthHolder.nurseContentlayout = (RelativeLayout) convertView.findViewById(R.id.nurse_item_layout);
			monthHolder.divider2 = convertView.findViewById(R.id.divider2);
			convertView.setTag(monthHolder);
		} else {
			monthHolder = (NurseItemHolder) convertView.getTag();
		}

		final NurseRecordEntity entity = ((NurseItem) getItem(position)).nurseEntity;

		// One listener is shared by all rows. The position stored as the layout's tag lets it look
		// the record up with getItem.
		monthHolder.nurseContentlayout.setOnClickListener(mOnClickListener);
		monthHolder.nurseContentlayout.setTag(position);
		// The date string needs at least 16 characters. If it follows a yyyy-MM-dd HH:mm layout,
		// indexes 5 to 9 give MM-dd here, and indexes 11 to 15 below give HH:mm.
		monthHolder.nurseDateText.setText(entity.getDate().substring(5, 10));
		monthHolder.nurseCustomerNameText.setText(entity.getCustomerName());
		monthHolder.nurseTimeText.setText(entity.getDate().substring(11, 16));

		// Project names follow a single label, each preceded by two spaces. With null or empty
		// projects the text is set to an empty string, so a recycled row's old projects do not
		// remain.
		StringBuffer projectBuf = new StringBuffer();
		if (entity.getNurseProjects() != null && !entity.getNurseProjects().isEmpty()) {
			projectBuf.append(mContext.getString(R.string.nurse_list_item_project));
			for (int i = 0; i < entity.getNurseProjects().size(); i++) {
				NurseProjectRecordEntity projectEntity = entity.getNurseProjects().get(i);
				projectBuf.append("  ");
				projectBuf.append(projectEntity.getName());
			}
		}
		monthHolder.nursePjectText.setText(projectBuf.toString());

		// 显示用户头像
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(monthHolder.nurseItemImage,
				R.drawable.default_header, R.drawable.default_header);
		// A recycled holder may still be loading the previous record's avatar. Cancelling it keeps
		// that image from landing on this row after the new request starts.
		if (null != monthHolder.imageRequest) {
			monthHolder.imageRequest.cancelRequest();
		}
		monthHolder.imageRequest = WMHImageLoader.getInstance(mContext.getApplicationContext()).getImageLoader()
				.get(UrlUtils.getImageUrl(entity.getCustomerLogoUrl()), listener);

		// Rows with day set get the logo color and a red dot; others get the divider color and a
		// gray dot. Both branches set the values because a recycled view keeps the last row's
		// look.
		if (((NurseItem) getItem(position)).day) {
			int logo = mContext.getResources().getColor(R.color.logo);
			monthHolder.nurseDateText.setTextColor(logo);
			monthHolder.nursePoint.setBackgroundResource(R.drawable.order_item_red_point);
		} else {
			int divider = mContext.getResources().getColor(R.color.divider);
			monthHolder.nurseDateText.setTextColor(divider);
			monthHolder.nursePoint.setBackgroundResource(R.drawable.order_item_gray_point);
		}

		// The last row hides its bottom divider with INVISIBLE, which keeps its height the same as
		// the other rows.
		if (position == getCount() - 1) {
			monthHolder.divider2.setVisibility(View.INVISIBLE);
		} else {
			monthHolder.divider2.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Holds the month and year labels found once at inflation, so rebinding skips findViewById.
	 */
	private final class MonthItemHolder {
		TextView nurseMonthText;
		TextView nurseYearText;
	}

	/**
	 * Holds the record row's views found once at inflation, plus the avatar request started for
	 * them.
	 */
	private final class NurseItemHolder {

		TextView nurseDateText;
		TextView nursePjectText;
		TextView nurseTimeText;
		TextView nurseCustomerNameText;

		RelativeLayout nurseContentlayout;
		TextView nursePoint;

		ImageView nurseItemImage;
		View divider2;
		/**
		 * The avatar load for the record this view last showed, kept so the next bind can cancel
		 * it.
		 */
		ImageLoader.ImageContainer imageRequest;
	}

	/**
	 * Common base that lets one list mix month headers and records; getItemViewType tells them
	 * apart by runtime class.
	 */
	public static abstract class Row {
	}

	public static class NurseItem extends Row {
		public NurseRecordEntity nurseEntity;
		/**
		 * Only read by getNurseView, to choose between highlighted and gray styling.
		 */
		public boolean day;

		public NurseItem(NurseRecordEntity nurseEntity, boolean day) {
			this.nurseEntity = nurseEntity;
			this.day = day;
		}
	}

	public static class DividerItem extends Row {
		public String month;
		/**
		 * May be null, which hides the year label.
		 */
		public String year;

		public DividerItem(String month, String year) {
			this.month = month;
			this.year = year;
		}
	}
}
