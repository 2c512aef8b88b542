/*
 * Binds a list of bill sign records to list rows, one row per record, in the order of the given
 * list. The constructor reads the five label strings once, so getView only formats values. getView
 * inflates a row layout the first time, keeps its text views in a ViewHolder stored as the view's
 * tag, and fetches them back from the tag when the row is reused. Each row shows the bill number,
 * receivable amount, month-and-day time and customer, followed by four category lines that are
 * hidden when their list is empty.
 */
package com.selnelor.work.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnelor.eeapp.R;
import com.selnelor.work.entity.sign.BillSignEntity;
import com.selnelor.work.utils.TimeUtils;
import com.selnelor.work.utils.WmhTextUtils;

import java.text.ParseException;
import java.util.ArrayList;

public class SignBillListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The adapter keeps the caller's list reference. getCount treats a null list as empty, but
	 * getItem indexes the list directly.
	 */
	private ArrayList<BillSignEntity> signData;
	private LayoutInflater mInflater;
	/**
	 * Text for an empty category. It is appended after the product and card recharge prefixes when
	 * those lists are empty.
	 */
	private String mEmpty;
	private String mBuyCardStr;
	private String mBuyProductStr;
	private String mNurseProjectStr;
	private String mCardRechargeStr;

	public SignBillListAdapter(Context context, ArrayList<BillSignEntity> signData) {
		super();
		this.mContext = context;
		this.signData = signData;
		mInflater = LayoutInflater.from(mContext);
		mEmpty = mContext.getString(R.string.sign_buy_item_empty);
		mBuyCardStr = mContext.getString(R.string.sign_buy_card);
		mBuyProductStr = mContext.getString(R.string.sign_buy_product);
		mNurseProjectStr = mContext.getString(R.string.sign_nurse_project);
		mCardRechargeStr = mContext.getString(R.string.sign_card_recharge);
	}

	@Override
	public int getCount() {
		return signData == null ? 0 : signData.size();
	}

	@Override
	public Object getItem(int position) {
		return signData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the list order is
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row pays for inflation and the findViewById lookups; a recycled row reuses
		// the holder saved in its tag below.
		if (convertView == null) {
			holder = new ViewHolder();
			// Passing the parent with attachToRoot false gives the row layout params from the
			// parent without adding it, since the list view adds the row itself.
			convertView = mInflater.inflate(R.layout.sign_bill_list_item, parent, false);
			holder.sign_item_bill_number = (TextView) convertView.findViewById(R.id.sign_item_bill_number);
			holder.sign_item_money = (TextView) convertView.findViewById(R.id.sign_item_money);
			holder.sign_item_time = (TextView) convertView.findViewById(R.id.sign_item_time);
			holder.sign_item_project = (TextView) convertView.findViewById(R.id.sign_item_project);
			holder.sign_item_product = (TextView) convertView.findViewById(R.id.sign_item_product);
			holder.sign_item_nurse_project = (TextView) convertView.findViewById(R.id.sign_item_nurse_project);
			holder.sign_item_card_recharge = (TextView) convertView.findViewById(R.id.sign_item_card_recharge);
			holder.sign_item_customer_name = (TextView) convertView.findViewById(R.id.sign_item_customer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BillSignEntity tempBillSignEntity = ((BillSignEntity) getItem(position));
		
		holder.sign_item_bill_number.setText(mContext.getString(R.string.sign_bill_item_number, tempBillSignEntity.getNumber()));
		// The receivable goes through WmhTextUtils.getPriceString before it is placed into the
		// format string.
		holder.sign_item_money.setText(mContext.getString(R.string.sign_bill_item_receivable, WmhTextUtils.getPriceString(tempBillSignEntity.getReceivable())));
		// If the date cannot be parsed, the time view is cleared.
		try {
			holder.sign_item_time.setText(TimeUtils.getMonthAndDayTime(tempBillSignEntity.getDate()));
		} catch (ParseException e) {
			// Clearing matters because a recycled row would otherwise keep the previous record's
			// time.
			holder.sign_item_time.setText("");
			e.printStackTrace();
		}
		holder.sign_item_customer_name.setText(mContext.getString(R.string.sign_customer_name, tempBillSignEntity.getCustomerName()));
		
		// Each category line is built the same way: the label prefix, then item names separated by
		// two spaces. For buy cards named A and B with prefix P, the text becomes "PA  B".
		// Visibility is set in both branches because a recycled row may have been hidden for an
		// earlier record.
		StringBuffer temp = new StringBuffer();
		temp.append(mBuyCardStr);
		if (tempBillSignEntity.getBuyCards().isEmpty()) {
			holder.sign_item_project.setVisibility(View.GONE);
		} else {
			holder.sign_item_project.setVisibility(View.VISIBLE);
			for (int index = 0; index < tempBillSignEntity.getBuyCards().size(); index++) {
				if (index != 0) {
					temp.append("  ");
				}
				temp.append(tempBillSignEntity.getBuyCards().get(index).getName());
			}
		}
		// The text is set even when the line is hidden, which replaces whatever names the recycled
		// row showed before.
		holder.sign_item_project.setText(temp);
		
		temp = new StringBuffer();
		temp.append(mBuyProductStr);
		if (tempBillSignEntity.getBuyProducts().isEmpty()) {
			temp.append(mEmpty);
			holder.sign_item_product.setVisibility(View.GONE);
		} else {
			holder.sign_item_product.setVisibility(View.VISIBLE);
			for (int index = 0; index < tempBillSignEntity.getBuyProducts().size(); index++) {
				if (index != 0) {
					temp.append("  ");
				}
				temp.append(tempBillSignEntity.getBuyProducts().get(index).getName());
			}
		}
		holder.sign_item_product.setText(temp);
		
		temp = new StringBuffer();
		temp.append(mNurseProjectStr);
		if (tempBillSignEntity.getNurseProjects().isEmpty()) {
			holder.sign_item_nurse_project.setVisibility(View.GONE);
		} else {
			holder.sign_item_nurse_project.setVisibility(View.VISIBLE);
			for (int index = 0; index < tempBillSignEntity.getNurseProjects().size(); index++) {
				if (index != 0) {
					temp.append("  ");
				}
				temp.append(tempBillSignEntity.getNurseProjects().get(index).getName());
			}
		}
		holder.sign_item_nurse_project.setText(temp);
		
		temp = new StringBuffer();
		temp.append(mCardRechargeStr);
		if (tempBillSignEntity.getMemberCardRecharges().isEmpty()) {
			temp.append(mEmpty);
			holder.sign_item_card_recharge.setVisibility(View.GONE);
		} else {
			holder.sign_item_card_recharge.setVisibility(View.VISIBLE);
			for (int index = 0; index < tempBillSignEntity.getMemberCardRecharges().size(); index++) {
				if (index != 0) {
					temp.append("  ");
				}
				// Card recharges contribute their project name rather than a name field.
				temp.append(tempBillSignEntity.getMemberCardRecharges().get(index).getProjectName());
			}
		}
		holder.sign_item_card_recharge.setText(temp);

		return convertView;
	}

	/**
	 * Holds one inflated row's looked-up text views so that reuse skips findViewById. Each
	 * inflated row gets one instance, attached with setTag.
	 */
	private final class ViewHolder {
		TextView sign_item_bill_number;
		TextView sign_item_money;
		TextView sign_item_project;
		TextView sign_item_product;
		TextView sign_item_nurse_project;
		TextView sign_item_card_recharge;
		TextView sign_item_time;
		TextView sign_item_customer_name;
	}

}
