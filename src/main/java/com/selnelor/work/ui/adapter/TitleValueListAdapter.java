/*
 * ListView adapter that inflates item_title_value only when no row is recycled and caches its two
 * TextViews in a ViewHolder tag. On each getView it writes the entity's title and value into those
 * views.
 */
package com.selnelor.work.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnelor.eeapp.R;
import com.selnelor.work.entity.card.DetailDataEntity;

import java.util.ArrayList;

/**
 * One title/value row per DetailDataEntity. The list is kept by reference, so changes to it show
 * up after notifyDataSetChanged.
 */
public class TitleValueListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<DetailDataEntity> mDatas;

    public TitleValueListAdapter(Context context, ArrayList<DetailDataEntity> datas) {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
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
            // With attachToRoot false, the parent supplies layout params and the ListView adds the
            // row itself.
            convertView = mInflater.inflate(R.layout.item_title_value, parent, false);
            holder.titleText = (TextView) convertView.findViewById(R.id.title_value_title_text);
            holder.valueText = (TextView) convertView.findViewById(R.id.title_value_value_text);
            // The tag lets a recycled row skip findViewById on later calls.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DetailDataEntity data = mDatas.get(position);
        // Both texts are set on every call, because a recycled row still shows the values of the
        // row it last held.
        holder.titleText.setText(data.getTitle());
        holder.valueText.setText(data.getValue());
        return convertView;
    }

    /**
     * Non-static inner class, so each holder keeps a reference to the adapter.
     */
    class ViewHolder {
        TextView titleText;
        TextView valueText;
    }
}
