/*
 * Renders the customer's cards in a ListView, one row per MyCardEntity, with a holder cached in
 * the view tag. Each bind cancels the previous logo download for the reused view and starts a new
 * one. It then shows or hides the remaining-times, remaining-PV and remaining-score texts
 * according to the card type, and finally sets the creation time.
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
import com.selnelor.work.entity.card.MyCardEntity;
import com.selnelor.work.network.WMHImageLoader;
import com.selnelor.work.utils.UrlUtils;
import com.selnelor.work.utils.WmhTextUtils;

import java.util.ArrayList;

public class CustomerCardListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<MyCardEntity> cards;

	public CustomerCardListAdapter(Context mContext,
			ArrayList<MyCardEntity> cards) {
		super();
		this.mContext = mContext;
		this.cards = cards;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list counts as empty. getItem does not repeat this check, so it is reached only
		// when getCount reports rows.
		return cards != null ? cards.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return cards.get(position);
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
			// Inflated with a null root, so the layout's own root layout params are dropped and
			// the ListView supplies default ones.
			convertView = mInflater.inflate(R.layout.customer_card_list_item,
					null);
			holder.mCardName = (TextView) convertView
					.findViewById(R.id.customer_card_item_name_text);
			holder.mCardSurplusNum = (TextView) convertView
					.findViewById(R.id.customer_card_item_surplus_num_text);
			holder.mCardSurplusPv = (TextView) convertView
					.findViewById(R.id.customer_card_item_surplus_pv_text);
			holder.mCardCreateTime = (TextView) convertView
					.findViewById(R.id.customer_card_create_time_text);
			holder.mRemainScore = (TextView) convertView
					.findViewById(R.id.customer_card_remain_score_text);
			holder.mCardPic = (ImageView) convertView
					.findViewById(R.id.customer_card_photo_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyCardEntity entity = (MyCardEntity) getItem(position);
		// The placeholder doubles as the loading and error image. The earlier request is cancelled
		// before the new one starts, so a late response for the previous card cannot land in this
		// reused row.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.mCardPic,
				R.drawable.unify_default_photo, R.drawable.unify_default_photo);
		if (null != holder.imageRequest) {
			holder.imageRequest.cancelRequest();
		}
		holder.imageRequest = WMHImageLoader
				.getInstance(mContext)
				.getImageLoader()
				.get(UrlUtils.getImageUrl(entity.getCardPic()), listener);
		holder.mCardName.setText(entity.getCardName());
		// The card type decides which counters show: 0 shows times and PV, 1 shows only the
		// remaining score, and 2 shows only PV. Each case sets all three visibilities because the
		// view may last have shown another type. Any other value changes none of them, so the row
		// keeps the previous card's state.
		switch (entity.getCardType()) {
		case 0:
			holder.mRemainScore.setVisibility(View.GONE);
			holder.mCardSurplusNum.setVisibility(View.VISIBLE);
			holder.mCardSurplusPv.setVisibility(View.VISIBLE);
			// Remaining times is boxed as a Float for the format string rather than passed through
			// getTimesString.
			holder.mCardSurplusNum.setText(String.format(mContext
					.getString(R.string.customer_card_item_surplus_num),
					Float.valueOf(entity.getRemainTimes())));
			holder.mCardSurplusPv.setText(String.format(mContext
					.getString(R.string.customer_card_item_surplus_pv),
					WmhTextUtils.getPriceString(entity.getRemainScore())));
			break;
		case 1:
			holder.mRemainScore.setVisibility(View.VISIBLE);
			holder.mRemainScore.setText(String.format(
					mContext.getString(R.string.customer_card_remain_score),
					WmhTextUtils.getPriceString(entity.getRemainScore())));
			holder.mCardSurplusNum.setVisibility(View.GONE);
			holder.mCardSurplusPv.setVisibility(View.GONE);
			break;
		case 2:
			holder.mRemainScore.setVisibility(View.GONE);
			holder.mCardSurplusNum.setVisibility(View.GONE);
			holder.mCardSurplusPv.setVisibility(View.VISIBLE);
			holder.mCardSurplusPv.setText(String.format(mContext
					.getString(R.string.customer_card_item_surplus_pv),
					WmhTextUtils.getPriceString(entity.getRemainScore())));
			break;
		}

		// The creation time is inserted exactly as the entity returns it, with no date formatting.
		holder.mCardCreateTime.setText(String.format(
				mContext.getString(R.string.customer_card_create_time),
				entity.getCreateTime()));
		return convertView;
	}

	class ViewHolder {
		TextView mCardName;
		TextView mCardSurplusNum;
		TextView mCardSurplusPv;
		TextView mCardCreateTime;
		TextView mRemainScore;
		ImageView mCardPic;
		ImageLoader.ImageContainer imageRequest;
	}

}
