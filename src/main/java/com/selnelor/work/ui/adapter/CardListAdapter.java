/*
 * Lists cards, each with a name, an optional price and a picture. getView reuses row views through
 * a holder kept in the view's tag. It hides the price when it is missing or zero, and otherwise
 * formats it with the card_item_price string and a shared color span. Each bind cancels any
 * picture load left on a recycled row before starting a new one through WMHImageLoader.
 */
package com.selnelor.work.ui.adapter;

import android.content.Context;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.card.CardEntity;
import com.selnelor.work.network.WMHImageLoader;
import com.selnelor.work.utils.UrlUtils;
import com.selnelor.work.utils.WmhTextUtils;

import java.util.List;

public class CardListAdapter extends BaseAdapter {

    private Context mContext;
    private List<CardEntity> mProjects;
    private LayoutInflater mInflater;
    /**
     * Created once from the title_divider color and reused for every row's price text.
     */
    private ForegroundColorSpan mColorSpan;

    public CardListAdapter(Context context, List<CardEntity> projects) {
        mContext = context;
        mProjects = projects;
        mInflater = LayoutInflater.from(context);
        int color = context.getResources().getColor(R.color.title_divider);
        mColorSpan = new ForegroundColorSpan(color);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the ListView never asks for items from it.
        return null == mProjects ? 0 : mProjects.size();
    }

    @Override
    public Object getItem(int position) {
        return mProjects.get(position);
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
            convertView = mInflater.inflate(R.layout.card_list_item, parent, false);

            holder.cardName = (TextView) convertView.findViewById(R.id.card_item_name_text);
            holder.cardPrice = (TextView) convertView.findViewById(R.id.card_item_price_text);
            holder.cardPicImg = (ImageView) convertView.findViewById(R.id.card_item_pic_img);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CardEntity entity = (CardEntity) getItem(position);

        holder.cardName.setText(entity.getCardName());
        // Float.compare returns 0 only for an exact match, so a price of 0 hides the line while
        // 0.01 still shows it; a price of 25 is passed through WmhTextUtils.getPriceString(25f)
        // into the card_item_price text.
        if (null == entity.getPrice() || 0 == Float.compare(0, entity.getPrice().floatValue())) {
            holder.cardPrice.setVisibility(View.GONE);
        } else {
            // a recycled row may have had its price hidden
            holder.cardPrice.setVisibility(View.VISIBLE);
            CharSequence span = WmhTextUtils.getSpanText(String.format(mContext.getString(R.string.card_item_price),
                    WmhTextUtils.getPriceString(entity.getPrice().floatValue())), mColorSpan);
            holder.cardPrice.setText(span);
        }

        ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.cardPicImg, R.drawable.unify_default_photo,
                R.drawable.unify_default_photo);

        // The old request is cancelled before the new one starts, so a recycled row does not end
        // up showing the previous card's picture.
        if (null != holder.imageRequest) {
            holder.imageRequest.cancelRequest();
        }
        // The container is stored so that the next bind of this view can cancel it.
        holder.imageRequest = WMHImageLoader.getInstance(mContext).getImageLoader().get(UrlUtils.getImageUrl(entity.getCardPic()), listener);

        return convertView;
    }

    /**
     * Holds the row's child views, so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        TextView cardName;
        TextView cardPrice;
        ImageView cardPicImg;
        ImageLoader.ImageContainer imageRequest;
    }
}
