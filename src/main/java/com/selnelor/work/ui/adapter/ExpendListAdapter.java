/*
 * Shows an expense history list in which month divider rows break up expense rows. Each expense
 * row shows the date, start time, a confirmation state, the project names and a marker for the
 * chosen day. Rows are disabled in the list itself. Taps reach the caller through a listener set
 * on each row's content layout, with the row position stored in that layout's tag. getItemViewType
 * picks the layout from the row class, and recycled views reuse holders kept in their tags.
 */
package com.selnelor.work.ui.adapter;

import android.content.Context;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnelor.eeapp.R;
import com.selnelor.work.entity.card.ProjectEntity;
import com.selnelor.work.entity.expend.ExpenseEntity;
import com.selnelor.work.utils.WmhTextUtils;

import java.util.ArrayList;

public class ExpendListAdapter extends BaseAdapter {

    public static final int TYPE_MONTH = 0;
    public static final int TYPE_ITEM = 1;
    private final int MAX_TYPE = 2;
    private Context mContext;
    private ArrayList<Row> expends;
    private LayoutInflater mInflater;
    /**
     * One span instance is built here and passed to getSpanText for every row, which saves
     * creating one per bind.
     */
    private ForegroundColorSpan mColorSpan;
    /**
     * Attached to every expense row's content layout. The layout's tag holds the row position, so
     * one listener can tell which row was tapped.
     */
    private View.OnClickListener mOnClickListener;

    public void setOnClickListener(View.OnClickListener l) {
        mOnClickListener = l;
    }

    public ExpendListAdapter(Context context, ArrayList<Row> expends) {
        mContext = context;
        this.expends = expends;
        mInflater = LayoutInflater.from(context);
        mColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.divider));
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty list instead of throwing.
        return expends == null ? 0 : expends.size();
    }

    @Override
    public Object getItem(int position) {
        return expends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return MAX_TYPE;
    }

    @Override
    public boolean isEnabled(int position) {
        // List-level clicks are turned off, so taps are handled only by mOnClickListener on the
        // row layout.
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        // DividerItem rows use the month layout, and every other row is cast to ExpendItem.
        return getItem(position) instanceof DividerItem ? TYPE_MONTH : TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemType = getItemViewType(position);
        switch (itemType) {
        case TYPE_MONTH:
            
            return getMonthView(position, convertView, parent);
        case TYPE_ITEM:
            return getExpendView(position, convertView, parent);
        }
        // Only reached if getItemViewType returned a value outside its two constants, which the
        // check above never does.
        return null;
    }
    
    private View getMonthView(int position, View convertView, ViewGroup parent) {
        MonthItemHolder holder;
        if (convertView == null) {
            holder = new MonthItemHolder();
            convertView = mInflater.inflate(R.layout.expend_list_month_item, parent, false);
            holder.expendMonthText = (TextView) convertView.findViewById(R.id.expend_item_month_text);
            holder.expendYearText = (TextView) convertView.findViewById(R.id.expend_item_year_text);
            convertView.setTag(holder);
        } else {
            holder = (MonthItemHolder) convertView.getTag();
        }
        
        String year = ((DividerItem)(getItem(position))).year;
        String month = ((DividerItem)(getItem(position))).month;
        holder.expendMonthText.setText(month);
        // With a null year the year text is hidden with GONE, so it takes no space and the month
        // stands alone.
        if (year != null) {
            holder.expendYearText.setVisibility(View.VISIBLE);
            holder.expendYearText.setText(year);
        } else {
            holder.expendYearText.setVisibility(View.GONE);
        }
        
        return convertView;
    }
    
    private View getExpendView(int position, View convertView, ViewGroup parent) {
        ExpendItemHolder holder;
        if (convertView == null) {
            holder = new ExpendItemHolder();
            convertView = mInflater.inflate(R.layout.expend_list_item, parent, false);
            holder.expendDateText = (TextView) convertView.findViewById(R.id.expend_item_date_text);
            holder.expendStateText = (TextView) convertView.findViewById(R.id.expend_item_state);
            holder.expendPjectText = (TextView) convertView.findViewById(R.id.expend_item_project);
            holder.expendTimeText = (TextView) convertView.findViewById(R.id.expend_item_time);
            holder.expendPoint = (TextView) convertView.findViewById(R.id.expend_item_point);
            holder.expendContentlayout = (RelativeLayout) convertView.findViewById(R.id.expend_item_layout);
            holder.divider2 = convertView.findViewById(R.id.divider2);
            convertView.setTag(holder);
        } else {
            holder = (ExpendItemHolder) convertView.getTag();
        }
        
        ExpenseEntity expenseEntity = ((ExpendItem)(getItem(position))).expendEntity;
        // Both listener and tag are set again on each bind because a recycled layout would
        // otherwise report the position of the row it showed before.
        holder.expendContentlayout.setOnClickListener(mOnClickListener);
        holder.expendContentlayout.setTag(position);
        
        
        // Shows the "MM-dd" part of the nurse date
        holder.expendDateText.setText(expenseEntity.getNurseDate().substring(5, 10));
        holder.expendTimeText.setText(expenseEntity.getStartTime());
        
        // Status 2 shows the confirmed text and colour. Any other status shows the not-confirmed
        // text and colour.
        if (2 == expenseEntity.getStatus()) {
            int normalColor = mContext.getResources().getColor(R.color.expend_item_confirm_text);
            holder.expendStateText.setTextColor(normalColor);
            holder.expendStateText.setText(mContext.getString(R.string.expend_item_confirm));
        } else {
            int selectedColor = mContext.getResources().getColor(R.color.expend_item_not_confirm_text);
            holder.expendStateText.setTextColor(selectedColor);
            holder.expendStateText.setText(mContext.getString(R.string.expend_item_not_confirm));
        }
        
        // Project names are joined with two spaces, so projects A and B give "A  B". A null or
        // empty list gives an empty value, and the label is still shown.
        StringBuffer projectBuffer = new StringBuffer();
        if (expenseEntity.getNurseProjects() != null && !expenseEntity.getNurseProjects().isEmpty()) {
            for (int i = 0; i < expenseEntity.getNurseProjects().size(); i++) {
                ProjectEntity project = expenseEntity.getNurseProjects().get(i);
                
                if (i != 0) {
                    projectBuffer.append("  ");
                }
                
                projectBuffer.append(project.getProjectName());
            }
        }
        holder.expendPjectText.setText(WmhTextUtils.getSpanText(mContext.getString(R.string.expend_list_item_project), projectBuffer.toString(), mColorSpan));
        
        // The highlighted day uses the logo colour and a red point. Other rows are reset to the
        // divider colour and a grey point so recycled views lose any old highlight.
        if (((ExpendItem)(getItem(position))).day) {
            int selectedColor = mContext.getResources().getColor(R.color.logo);
            holder.expendDateText.setTextColor(selectedColor);
            holder.expendPoint.setBackgroundResource(R.drawable.order_item_red_point);
        } else {
            int normalColor = mContext.getResources().getColor(R.color.divider);
            holder.expendDateText.setTextColor(normalColor);
            holder.expendPoint.setBackgroundResource(R.drawable.order_item_gray_point);
        }
        // The bottom divider is hidden only on the last row. INVISIBLE keeps its space, so the
        // last row stays the same height.
        if (position == getCount() - 1) {
            holder.divider2.setVisibility(View.INVISIBLE);
        } else {
            holder.divider2.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public static abstract class Row {

    }

    public static class DividerItem extends Row {

        public String year;
        public String month;

        /**
         * The arguments come month first and then year, which differs from the order of the
         * fields. A null year hides the year text.
         */
        public DividerItem(String month, String year) {
            this.month = month;
            this.year = year;
        }
    }

    public static class ExpendItem extends Row {

        public ExpenseEntity expendEntity;
        /**
         * When true, the row is drawn with the red point and logo-coloured date.
         */
        public boolean day;

        public ExpendItem(ExpenseEntity expendentity, boolean day) {
            this.expendEntity = expendentity;
            this.day = day;
        }
    }

    private final class MonthItemHolder {
        TextView expendMonthText;
        TextView expendYearText;
    }
    
    private final class ExpendItemHolder {
        TextView expendDateText;
        TextView expendStateText;
        TextView expendPjectText;
        TextView expendTimeText;
        TextView expendPoint;
        RelativeLayout expendContentlayout;
        View divider2;
    }
}
