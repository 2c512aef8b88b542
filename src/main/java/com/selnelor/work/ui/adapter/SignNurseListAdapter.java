/*
 * Binds a list of nurse sign records to list rows, one row per record. getView reuses rows through
 * a ViewHolder saved in the view tag and fills in the bill number, month-and-day time, customer
 * and one nurse project line. Unlike the bill list, the project line is never hidden. An empty
 * project list shows the prefix followed by the empty marker read in the constructor.
 */
package com.selnelor.work.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnelor.eeapp.R;
import com.selnelor.work.entity.sign.NurseSignEntity;
import com.selnelor.work.utils.TimeUtils;

import java.text.ParseException;
import java.util.ArrayList;

public class SignNurseListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The caller's list. getCount counts null as empty, while getItem indexes the list directly.
	 */
	private ArrayList<NurseSignEntity> signData;
	private LayoutInflater mInflater;
	private String mEmpty;
	private String mNurseProjectStr;

	public SignNurseListAdapter(Context context, ArrayList<NurseSignEntity> signData) {
		super();
		this.mContext = context;
		this.signData = signData;
		mInflater = LayoutInflater.from(mContext);
		mEmpty = mContext.getString(R.string.sign_buy_item_empty);
		mNurseProjectStr = mContext.getString(R.string.sign_nurse_project);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row is inflated and looked up; recycled rows reuse the holder from their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.sign_nurse_list_item, parent, false);
			holder.sign_item_bill_number = (TextView) convertView.findViewById(R.id.sign_item_bill_number);
			holder.sign_item_time = (TextView) convertView.findViewById(R.id.sign_item_time);
			holder.sign_item_project = (TextView) convertView.findViewById(R.id.sign_item_project);
			holder.sign_item_customer_name = (TextView) convertView.findViewById(R.id.sign_item_customer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NurseSignEntity tempNurseSignEntity = ((NurseSignEntity) getItem(position));
		
		holder.sign_item_bill_number.setText(mContext.getString(R.string.sign_nurse_item_number, tempNurseSignEntity.getNumber()));
		// If the date cannot be parsed, the time view is cleared.
		try {
			holder.sign_item_time.setText(TimeUtils.getMonthAndDayTime(tempNurseSignEntity.getDate()));
		} catch (ParseException e) {
			e.printStackTrace();
			// Clearing matters because a recycled row would otherwise keep the previous record's
			// time.
			holder.sign_item_time.setText("");
		}
		holder.sign_item_customer_name.setText(mContext.getString(R.string.sign_customer_name, tempNurseSignEntity.getCustomerName()));
		
		// The line is the prefix followed by project names joined by two spaces. Names X and Y
		// give the prefix plus "X  Y", and no projects give the prefix plus the empty marker.
		StringBuffer temp = new StringBuffer();
		temp.append(mNurseProjectStr);
		if (tempNurseSignEntity.getNurseProjects().isEmpty()) {
			temp.append(mEmpty);
		} else {
			for (int index = 0; index < tempNurseSignEntity.getNurseProjects().size(); index++) {
				if (index != 0) {
					temp.append("  ");
				}
				temp.append(tempNurseSignEntity.getNurseProjects().get(index).getName());
			}
		}
		holder.sign_item_project.setText(temp);

		return convertView;
	}

	/**
	 * Holds the four looked-up text views for one inflated row.
	 */
	private final class ViewHolder {
		TextView sign_item_bill_number;
		TextView sign_item_project;
		TextView sign_item_time;
		TextView sign_item_customer_name;
	}

}
