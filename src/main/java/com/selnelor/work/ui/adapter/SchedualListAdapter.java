/*
 * Builds a non-clickable list that mixes two row kinds: a HeaderItem showing the morning,
 * afternoon and evening shift names of a schedule, and a SchedualItem showing a date label above a
 * NoScrollGridView fed by its own SchedualGridAdapter. getItemViewType tells the two apart by the
 * row object's class, and getView routes to the matching builder, which inflates or reuses a
 * layout and fills it through a ViewHolder. The order of the row list decides the on-screen order
 * of headers and date grids.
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
import com.selnelor.work.entity.schedual.SchedualEntity;
import com.selnelor.work.ui.view.NoScrollGridView;

import java.util.ArrayList;

/**
 * ScheduaListView的Adapter
 */
public class SchedualListAdapter extends BaseAdapter {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_SCHEDAUL = 1;
    private LayoutInflater mInflater;
    private ArrayList<Row> mItems;

    /**
     * Must equal the number of distinct ids getItemViewType returns. ListView keeps one recycle
     * pool per id, and each id must lie below this count.
     */
    private final int MAX_TYPE = 2;

    public SchedualListAdapter(Context context, ArrayList<Row> items) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
    }

    @Override
    public int getItemViewType(int position) {
        // Any Row that is not a HeaderItem is treated as a schedule row, so a third Row subclass
        // would fail the cast in getSchedualView with ClassCastException.
        return getItem(position) instanceof HeaderItem ? TYPE_HEADER : TYPE_SCHEDAUL;
    }

    @Override
    public int getViewTypeCount() {
        return MAX_TYPE;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position keeps every row from being selected or reporting
        // clicks.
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
        int type = getItemViewType(position);
        // Because ListView recycles by view type, the convertView reaching each builder was
        // inflated by that same builder, so the tag cast in each builder matches its holder class.
        return TYPE_HEADER == type ? getHeaderView(position, convertView, parent) : getSchedualView(position, convertView, parent);
    }

    private View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.schedual_header_item, parent, false);
            viewHolder.morningText = (TextView) convertView.findViewById(R.id.morning_shift_text);
            viewHolder.afternoonText = (TextView) convertView.findViewById(R.id.afternoon_shift_text);
            viewHolder.eveningText = (TextView) convertView.findViewById(R.id.evening_shift_text);
            viewHolder.morningView = convertView.findViewById(R.id.morning_color_view);
            viewHolder.afternoonView = convertView.findViewById(R.id.afternoon_color_view);
            viewHolder.eveningView = convertView.findViewById(R.id.evening_color_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HeaderViewHolder) convertView.getTag();
        }

        HeaderItem headerItem = (HeaderItem) getItem(position);
        SchedualEntity schedualEntity = headerItem.schedual;
        // All three shifts follow the same rule. A null or empty name shows the
        // schedual_not_setting text and hides the colour marker with INVISIBLE, which still
        // reserves its space. A non-empty name shows the name and the marker. Each branch sets
        // both text and visibility, so a recycled header keeps no state from its previous row.
        if (TextUtils.isEmpty(schedualEntity.getMorningShift())) {
            viewHolder.morningText.setText(R.string.schedual_not_setting);
            viewHolder.morningView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.morningText.setText(schedualEntity.getMorningShift());
            viewHolder.morningView.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(schedualEntity.getAfternoonShift())) {
            viewHolder.afternoonText.setText(R.string.schedual_not_setting);
            viewHolder.afternoonView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.afternoonText.setText(schedualEntity.getAfternoonShift());
            viewHolder.afternoonView.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(schedualEntity.getEveningShift())) {

            viewHolder.eveningText.setText(R.string.schedual_not_setting);
            viewHolder.eveningView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.eveningText.setText(schedualEntity.getEveningShift());
            viewHolder.eveningView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private View getSchedualView(int position, View convertView, ViewGroup parent) {
        SchedualViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new SchedualViewHolder();
            convertView = mInflater.inflate(R.layout.schedual_gird_item, parent, false);
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.date_text);
            viewHolder.girdView = (NoScrollGridView) convertView.findViewById(R.id.grid_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SchedualViewHolder) convertView.getTag();
        }

        SchedualItem item = (SchedualItem) getItem(position);
        viewHolder.dateText.setText(item.dateText);
        // The grid adapter is swapped on every bind, so a recycled row shows the cells of the new
        // date.
        viewHolder.girdView.setAdapter(item.adapter);
        return convertView;
    }

    /**
     * Marker base for list rows. It has no members, and only the subclass of a row decides its
     * view type.
     */
    public static abstract class Row {

    }

    public static class HeaderItem extends Row {
        SchedualEntity schedual;

        public HeaderItem(SchedualEntity schedual) {
            this.schedual = schedual;
        }

    }

    /**
     * Carries a ready-made grid adapter for one date, passed in when the row is built.
     */
    public static class SchedualItem extends Row {
        String dateText;
        SchedualGridAdapter adapter;

        public SchedualItem(SchedualGridAdapter adapter, String dateText) {
            this.adapter = adapter;
            this.dateText = dateText;
        }

    }

    class HeaderViewHolder {
        TextView morningText;
        TextView afternoonText;
        TextView eveningText;

        View morningView;
        View afternoonView;
        View eveningView;
    }

    class SchedualViewHolder {
        TextView dateText;
        NoScrollGridView girdView;
    }

}
