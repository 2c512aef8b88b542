/*
 * Shows customers in a ListView, with each row giving a photo, name, customer code, group name
 * and, when present, a last date. Rows reuse inflated views through a holder in the view tag. Each
 * bind cancels the holder's pending photo download before starting one for the current customer.
 */
package com.selnelor.work.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.customer.CustomerEntity;
import com.selnelor.work.entity.customer.GroupEntity;
import com.selnelor.work.network.WMHImageLoader;
import com.selnelor.work.utils.TimeUtils;
import com.selnelor.work.utils.UrlUtils;

import java.util.ArrayList;

public class CustomerListAdapter extends BaseAdapter {
	private Context mContext;

	private LayoutInflater mInflater;
	private ArrayList<CustomerEntity> customers;

	public CustomerListAdapter(Context context, ArrayList<CustomerEntity> datas) {
		mContext = context;
		customers = datas;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows.
		return customers == null ? 0 : customers.size();
	}

	@Override
	public Object getItem(int position) {
		return customers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null root, so the layout's root layout params are not applied.
			convertView = mInflater.inflate(R.layout.customer_list_item, null);

			holder.photoImg = (ImageView) convertView
					.findViewById(R.id.customer_photo_img);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.customer_item_name_text);
			holder.numText = (TextView) convertView
					.findViewById(R.id.customer_item_number_text);
			holder.levelText = (TextView) convertView
					.findViewById(R.id.customer_item_level_text);
			holder.lastDateText = (TextView) convertView
					.findViewById(R.id.customer_last_date_text);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CustomerEntity customerEntity = (CustomerEntity) getItem(position);
		GroupEntity groupEntity = customerEntity.getGroup();
		// Without this cancel, the photo requested for the customer this view showed before could
		// arrive later and overwrite the current customer's photo.
		if (holder.photoContainer != null) {
			holder.photoContainer.cancelRequest();
		}
		// photo_bg2 is shown while the photo loads and stays in place if the download fails.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.photoImg,
				R.drawable.photo_bg2, R.drawable.photo_bg2);
		holder.photoContainer = WMHImageLoader
				.getInstance(mContext)
				.getImageLoader()
				.get(UrlUtils.getImageUrl(customerEntity.getPicture()),
						listener);
		holder.nameText.setText(customerEntity.getName());
		holder.numText.setText(String.format(mContext.getString(
				R.string.customer_itme_num, customerEntity.getCustomerCode())));
		// The level text shows the customer's group name, read from the group entity.
		holder.levelText.setText(groupEntity.getName());
		// An empty or null last date hides the line entirely rather than showing a blank label;
		// TextUtils.isEmpty treats both cases the same.
		if (!TextUtils.isEmpty(customerEntity.getLastTimeDate())) {
			// a recycled row may have hidden this view
			holder.lastDateText.setVisibility(View.VISIBLE);
			holder.lastDateText.setText(String.format(
					mContext.getString(R.string.customer_detail_last_date_text),
					TimeUtils
							.formatOrderDate(customerEntity.getLastTimeDate())));
		} else {
			holder.lastDateText.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView photoImg;
		TextView nameText;
		TextView numText;
		TextView levelText;
		TextView lastDateText;
		ImageLoader.ImageContainer photoContainer;
	}
}
