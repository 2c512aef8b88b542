/*
 * Renders SchedualGirdItem cells into a grid, each cell a single TextView from schedual_item. Its
 * text, text colour, background colour and bold flag come straight from the item at that position.
 * Cells are recycled through a ViewHolder tag, and every bind sets all four properties again, so a
 * reused cell keeps nothing from its previous item.
 */
package com.selnelor.work.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnelor.eeapp.R;

import java.util.ArrayList;

/**
 * 日程GridView的Adapter
 */
public class SchedualGridAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<SchedualGirdItem> mItems;

    public SchedualGridAdapter(Context context, ArrayList<SchedualGirdItem> schedualItems) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mItems = schedualItems;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    /**
     * Both view-type methods defer to BaseAdapter, whose defaults are a single type with id 0, so
     * every recycled view is a schedual_item cell.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder itemHoleder;
        if (null == convertView) {
            itemHoleder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.schedual_item, parent, false);
            itemHoleder.textView = (TextView) convertView.findViewById(R.id.schedual_text);
            convertView.setTag(itemHoleder);
        } else {
            itemHoleder = (ViewHolder) convertView.getTag();
        }

        SchedualGirdItem schedualItem = (SchedualGirdItem) getItem(position);
        itemHoleder.textView.setText(schedualItem.text);
        itemHoleder.textView.setTextColor(schedualItem.textColor);
        itemHoleder.textView.setBackgroundColor(schedualItem.bgColor);
        // Bold is applied through the Paint's fake bold flag rather than a typeface. It is set
        // even when false, so a cell that was bold is reset on reuse.
        itemHoleder.textView.getPaint().setFakeBoldText(schedualItem.bold);
        return convertView;
    }

    class ViewHolder {
        TextView textView;
    }

    /**
     * Plain value holder for one cell. Colours are packed ARGB ints, so the no-argument
     * constructor leaves both at 0, which is fully transparent, until a caller assigns them.
     */
    public static class SchedualGirdItem {
        public String text;
        public int textColor;
        public int bgColor;
        public boolean bold = false;

        public SchedualGirdItem() {

        }

        public SchedualGirdItem(String text, int textColor, int bgColor, boolean bold) {
            this.text = text;
            this.textColor = textColor;
            this.bgColor = bgColor;
            this.bold = bold;
        }

    }

}
