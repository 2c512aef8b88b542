/*
 * Shows a list of scheme entities, each row with a title, a brief, a publish time and a thumbnail
 * loaded through the app's shared Volley ImageLoader. Rows reuse scheme_list_item views via a
 * ViewHolder tag. The holder also keeps the pending image request, so that request can be
 * cancelled when the row is rebound.
 */
package com.selnelor.work.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.scheme.SchemeEntity;
import com.selnelor.work.network.WMHImageLoader;
import com.selnelor.work.utils.UrlUtils;

import java.util.ArrayList;

public class SchemeListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<SchemeEntity> mSchemes;
	private String format;

	public SchemeListAdapter(Context context, ArrayList<SchemeEntity> entities) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mSchemes = entities;
		format = mContext.getString(R.string.scheme_take_number);
	}

	@Override
	public int getCount() {
		return mSchemes == null ? 0 : mSchemes.size();
	}

	@Override
	public Object getItem(int position) {
		return mSchemes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.scheme_list_item, parent, false);
			holder.exclusiveName = (TextView) convertView.findViewById(R.id.exclusive_name_text);
			holder.contentText = (TextView) convertView.findViewById(R.id.exclusive_content_text);
			holder.logoImage = (ImageView) convertView.findViewById(R.id.exclusive_logo_img);
			holder.exclusiveTime = (TextView) convertView.findViewById(R.id.exclusive_time_num);
			convertView.setTag(holder);
		}

		SchemeEntity scheme = mSchemes.get(position);
		holder.exclusiveName.setText(scheme.getTitle());
		holder.contentText.setText(scheme.getBrief());
		holder.exclusiveTime.setText(scheme.getPublishTime());

		// Volley's default listener shows scheme_default while the image loads and again if the
		// request fails, so the placeholder covers both the wait and an error.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.logoImage, R.drawable.scheme_default, R.drawable.scheme_default);
		// A recycled row may still have a request for its previous scheme in flight. Cancelling it
		// stops that older image from landing on this row after the new one.
		if (holder.imageContainer != null) {
			holder.imageContainer.cancelRequest();
		}
		holder.imageContainer = WMHImageLoader.getInstance(mContext).getImageLoader().get(UrlUtils.getImageUrl(scheme.getThumbUrl()), listener);
		return convertView;
	}

	class ViewHolder {
		TextView exclusiveName;
		TextView contentText;
		TextView exclusiveTime;
		ImageView logoImage;
		/**
		 * Handle of the latest image request for this row. It is null until the first bind, and
		 * getView replaces it on every bind.
		 */
		ImageLoader.ImageContainer imageContainer;

	}

}
