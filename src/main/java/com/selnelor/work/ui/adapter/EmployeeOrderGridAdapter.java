/*
 * Lays out a schedule grid from a flat list of rows in which each row is a date label, a time
 * label or an order cell. getItemViewType decides the type from the row's class, and getView sends
 * each type to its own inflater and holder. Order cells show their state only through the text and
 * background colour. No cell can be selected.
 */
package com.selnelor.work.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnelor.eeapp.R;

import java.util.ArrayList;

public class EmployeeOrderGridAdapter extends BaseAdapter {

    public static final int TYPE_DATE = 0;
    public static final int TYPE_TIME = 1;
    public static final int TYPE_ORDER = 2;
    /**
     * Must equal the three TYPE_ constants so that each layout gets its own recycle pool.
     */
    private final int MAX_TYPE = 3;
    private LayoutInflater mInflater;
    private ArrayList<Row> mItems;

    /**
     * The grid shows each Row subclass differently, and the class alone selects the layout.
     */
    public static abstract class Row {

    }

    public static class DateItem extends Row {
        public String date;

        public DateItem(String date) {
            this.date = date;
        }
    }

    public static class TimeItem extends Row {
        public String time;

        public TimeItem(String time) {
            this.time = time;
        }
    }

    public static class OrderItem extends Row {
        public String state;

        public OrderItem(String state) {
            this.state = state;
        }
    }

    public EmployeeOrderGridAdapter(Context context, ArrayList<Row> items) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
    }

    @Override
    public int getViewTypeCount() {
        return MAX_TYPE;
    }

    @Override
    public int getItemViewType(int position) {
        // Any row that is neither a DateItem nor a TimeItem is treated as an order cell and later
        // cast to OrderItem.
        return getItem(position) instanceof DateItem ? TYPE_DATE
                : (getItem(position) instanceof TimeItem ? TYPE_TIME : TYPE_ORDER);
    }

    @Override
    public boolean isEnabled(int position) {
        // The grid is display-only, so every cell ignores taps and selection.
        return false;
    }

    @Override
    public int getCount() {
        return mItems.size();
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
        final int type = getItemViewType(position);
        switch (type) {
        case TYPE_DATE:
            convertView = getDateView(position, convertView, parent);
            break;
        case TYPE_TIME:
            convertView = getTimeView(position, convertView, parent);
            break;
        case TYPE_ORDER:
            convertView = getOrderView(position, convertView, parent);
            break;
        }
        return convertView;
    }

    /**
     * Inflates the date layout once per recycled view and keeps its TextView in the tag, so later
     * binds only update the text.
     */
    public View getDateView(int position, View convertView, ViewGroup parent) {
        final DateViewHolder holder;
        if (convertView == null) {
            holder = new DateViewHolder();
            convertView = mInflater.inflate(R.layout.employee_order_date_item,
                    parent, false);
            holder.textView = (TextView) convertView
                    .findViewById(R.id.textview);
            convertView.setTag(holder);
        } else {
            holder = (DateViewHolder) convertView.getTag();
        }
        DateItem dateItem = (DateItem) getItem(position);
        holder.textView.setText(dateItem.date);
        return convertView;
    }

    /**
     * Works like getDateView but with the time layout and the TimeItem text.
     */
    public View getTimeView(int position, View convertView, ViewGroup parent) {
        final TimeViewHolder holder;
        if (convertView == null) {
            holder = new TimeViewHolder();
            convertView = mInflater.inflate(R.layout.employee_order_time_item,
                    parent, false);
            holder.textView = (TextView) convertView.findViewById(R.id.textview);
            convertView.setTag(holder);
        } else {
            holder = (TimeViewHolder) convertView.getTag();
        }
        TimeItem dateItem = (TimeItem) getItem(position);
        holder.textView.setText(dateItem.time);
        return convertView;
    }

    /**
     * Every branch below sets both the text and the background. A recycled cell therefore never
     * keeps the look of the order it showed before.
     */
    public View getOrderView(int position, View convertView, ViewGroup parent) {
        final OrderViewHolder holder;
        if (convertView == null) {
            holder = new OrderViewHolder();
            convertView = mInflater.inflate(R.layout.employee_order_item,
                    parent, false);
            holder.textView = (TextView) convertView.findViewById(R.id.textview);
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }
        OrderItem dateItem = (OrderItem) getItem(position);
        // "-" is shown as-is on the default background. "-1" and "0" give a blank cell on the
        // default background. Any other value, null included because TextUtils.equals treats it as
        // unequal, gives a blank cell in the logo colour.
        if (TextUtils.equals(dateItem.state, "-")) {
            holder.textView.setText(dateItem.state);
            holder.textView.setBackgroundResource(R.color.default_bg);
        } else if (TextUtils.equals(dateItem.state, "-1") || TextUtils.equals(dateItem.state, "0")) {
            holder.textView.setBackgroundResource(R.color.default_bg);
            holder.textView.setText("");
        } else {
            holder.textView.setText("");
            holder.textView.setBackgroundResource(R.color.logo);
        }
        return convertView;
    }

    /**
     * Separate holder classes per type keep each getTag cast matched to the layout inflated for
     * that type.
     */
    class DateViewHolder {
        TextView textView;
    }

    class TimeViewHolder {
        TextView textView;
    }

    class OrderViewHolder {
        TextView textView;
    }
}
