/*
 * Lists products in a ListView, one row per ProductEntity with its name, formatted price and
 * picture. getView inflates the row layout only when no recycled view is given and keeps the row's
 * children in a ViewHolder tag. It then binds the product at that position and starts the picture
 * load through the shared Volley loader. Before that, it cancels any load the recycled holder
 * still had running.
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
import com.selnelor.work.entity.product.ProductEntity;
import com.selnelor.work.network.WMHImageLoader;
import com.selnelor.work.utils.UrlUtils;
import com.selnelor.work.utils.WmhTextUtils;

import java.util.ArrayList;

public class ProductListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The constructor stores this reference without copying it; null counts as an empty list.
	 */
	private ArrayList<ProductEntity> mProducts;

	public ProductListAdapter(Context context, ArrayList<ProductEntity> products) {
		mContext = context;
		mProducts = products;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return null == mProducts ? 0 : mProducts.size();
	}

	@Override
	public Object getItem(int position) {
		return mProducts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.product_list_item, null);
			holder.productImg = (ImageView) convertView.findViewById(R.id.product_item_pic_img);
			holder.productName = (TextView) convertView.findViewById(R.id.product_item_name_text);
			holder.productPrice = (TextView) convertView.findViewById(R.id.product_item_price_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProductEntity product = (ProductEntity) getItem(position);

		holder.productName.setText(product.getProductName());
		// The price passes through Float.valueOf, is formatted by WmhTextUtils.getPriceString, and
		// is inserted into the product_item_price_text format string.
		holder.productPrice.setText(mContext.getString(R.string.product_item_price_text,
				WmhTextUtils.getPriceString(Float.valueOf(product.getPrice()).floatValue())));
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.productImg,
				R.drawable.unify_default_photo, R.drawable.unify_default_photo);
		// Without this cancel, a slow load started for the row's earlier product could finish
		// after the new one and show the wrong picture.
		if (null != holder.imageRequest) {
			holder.imageRequest.cancelRequest();
		}
		holder.imageRequest = WMHImageLoader.getInstance(mContext.getApplicationContext()).getImageLoader()
				.get(UrlUtils.getImageUrl(product.getProductPic()), listener);

		return convertView;
	}

	class ViewHolder {

		ImageView productImg;
		TextView productName;
		TextView productPrice;
		TextView productCode;
		TextView productServiceDate;
		/**
		 * The picture load last started for this view, kept so the next bind can cancel it.
		 */
		ImageLoader.ImageContainer imageRequest;

	}

}
