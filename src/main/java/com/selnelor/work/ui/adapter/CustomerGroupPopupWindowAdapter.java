/*
 * Lists customer group names for a popup, one text row per GroupEntity, reusing recycled rows
 * through a holder kept in the view tag.
 */
package com.selnelor.work.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnelor.eeapp.R;
import com.selnelor.work.entity.customer.GroupEntity;

import java.util.ArrayList;

public class CustomerGroupPopupWindowAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<GroupEntity> mGourpNames;
	private LayoutInflater mInflater;

	public CustomerGroupPopupWindowAdapter(Context context,
			ArrayList<GroupEntity> names) {
		mContext = context;
		mGourpNames = names;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives an empty popup. getItem has no such check and is only called for
		// positions below getCount.
		return mGourpNames == null ? 0 : mGourpNames.size();
	}

	@Override
	public Object getItem(int position) {
		return mGourpNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			// Inflated against the parent so the row keeps its layout params, but not attached,
			// since ListView attaches rows itself.
			convertView = mInflater.inflate(
					R.layout.customer_group_popup_list_item, parent, false);
			holder.gourpNameText = (TextView) convertView
					.findViewById(R.id.customer_group_pop_item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GroupEntity entity = (GroupEntity) getItem(position);
		holder.gourpNameText.setText(entity.getName());
		return convertView;
	}

	private final class ViewHolder {
		TextView gourpNameText;
	}
}
