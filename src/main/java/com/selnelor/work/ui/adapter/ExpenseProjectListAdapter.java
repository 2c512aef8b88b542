/*
 * Shows one card per nursing project record, listing the technicians, points used, store project
 * and times used. Each value is joined to its label string by WmhTextUtils.getSpanText, which uses
 * one shared colour span. Views are recycled through a holder kept in the tag. The technician line
 * is hidden when the record has no technicians.
 */
package com.selnelor.work.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnelor.eeapp.R;
import com.selnelor.work.entity.expend.NurseProjectEntity;
import com.selnelor.work.entity.order.TechnicianEntity;
import com.selnelor.work.utils.WmhTextUtils;

import java.util.List;

public class ExpenseProjectListAdapter extends BaseAdapter {

    private List<NurseProjectEntity> mNurseRecords;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Created once and passed to every getSpanText call, instead of being made for each row.
     */
    private ForegroundColorSpan mColorSpan;

    public ExpenseProjectListAdapter(Context context,
            List<NurseProjectEntity> nurseEntities) {
        this.mContext = context;
        this.mNurseRecords = nurseEntities;
        mInflater = LayoutInflater.from(context);
        mColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.divider));
    }
    
    @Override
    public int getCount() {
        // A null record list is shown as empty.
        return mNurseRecords == null ? 0 : mNurseRecords.size();
    }

    @Override
    public Object getItem(int position) {
        return mNurseRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder itemHoleder;
        if (convertView == null) {
            itemHoleder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.expend_detail_card_item, parent, false);
            itemHoleder.titleText = (TextView) convertView.findViewById(R.id.expense_card_item_title_text);
            itemHoleder.techText = (TextView) convertView.findViewById(R.id.expense_card_item_tech_text);
            itemHoleder.usePointText = (TextView) convertView.findViewById(R.id.expense_card_item_use_point_text);
            itemHoleder.useProjectText = (TextView) convertView.findViewById(R.id.expense_card_item_use_project_text);
            itemHoleder.useTimesText = (TextView) convertView.findViewById(R.id.expense_card_item_use_times_text);
            convertView.setTag(itemHoleder);
        } else {
            itemHoleder = (ViewHolder) convertView.getTag();
        }
        
        // Reads the list directly, which gives the same record as getItem(position).
        NurseProjectEntity nurseRecord = mNurseRecords.get(position);
        itemHoleder.titleText.setText(nurseRecord.getName());
        
        // Technician names are joined with commas and no spaces, so two names A and B give "A,B".
        // getEmployeePoList() must not return null, because size() is called on it.
        StringBuffer techsBuffer = new StringBuffer();
        for (int i = 0; i < nurseRecord.getEmployeePoList().size(); i++) {
            TechnicianEntity technicianEntity = nurseRecord.getEmployeePoList().get(i);
            if (i == 0) {
                techsBuffer.append(technicianEntity.getName());
            } else {
                techsBuffer.append(",");
                techsBuffer.append(technicianEntity.getName());
            }
        }
        
        // An empty technician list, or a list whose names all produce no text, hides the line.
        // Otherwise the line is made visible again, since a recycled view may have hidden it.
        if (techsBuffer.length() == 0) {
            itemHoleder.techText.setVisibility(View.GONE);
        } else {
            itemHoleder.techText.setVisibility(View.VISIBLE);
            SpannableString techName = WmhTextUtils.getSpanText(mContext.getString(R.string.expense_card_tech), 
                    techsBuffer.toString(), 
                    mColorSpan);
            itemHoleder.techText.setText(techName);
        }
        
        // The score is formatted by getPriceString before it is placed after its label.
        SpannableString usePoint = WmhTextUtils.getSpanText(mContext.getString(R.string.expense_card_use_point), 
                WmhTextUtils.getPriceString(nurseRecord.getScore()), 
                mColorSpan);
        itemHoleder.usePointText.setText(usePoint);
        
        SpannableString useProject = WmhTextUtils.getSpanText(mContext.getString(R.string.expense_card_use_project), 
                nurseRecord.getStoreProjectName(), 
                mColorSpan);
        itemHoleder.useProjectText.setText(useProject);
        
        // The times line is always reset to visible, so a recycled view cannot stay hidden.
        itemHoleder.useTimesText.setVisibility(View.VISIBLE);
        SpannableString useTimes = WmhTextUtils.getSpanText(mContext.getString(R.string.expense_card_use_times), 
                WmhTextUtils.getTimesString(nurseRecord.getAmount()), 
                mColorSpan);
        itemHoleder.useTimesText.setText(useTimes);
        
        return convertView;
    }
    
    class ViewHolder {
        TextView titleText;
        TextView techText;
        TextView usePointText;
        TextView useProjectText;
        TextView useTimesText;
    }
}
