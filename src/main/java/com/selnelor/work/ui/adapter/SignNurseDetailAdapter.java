/*
 * Renders the detail of one nurse sign record as a mixed list of a header row and project rows.
 * The caller supplies Row objects, either HeaderItem or ProjectItem, and getItemViewType sorts
 * them into two view types. This lets the list view recycle a row only into a layout of the same
 * kind. getView dispatches to one builder per type, and each builder keeps its own holder in the
 * view tag. Every label and value pair is rendered through WmhTextUtils.getSpanText with one
 * shared foreground color span, and no row is clickable.
 */
package com.selnelor.work.ui.adapter;

import android.content.Context;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnelor.eeapp.R;
import com.selnelor.work.entity.expend.NurseProjectEntity;
import com.selnelor.work.entity.order.TechnicianEntity;
import com.selnelor.work.entity.sign.NurseSignEntity;
import com.selnelor.work.entity.sign.RedPacketEntity;
import com.selnelor.work.utils.WmhTextUtils;

import java.util.ArrayList;
import java.util.List;

public class SignNurseDetailAdapter extends BaseAdapter {
    private static final String TAG = SignNurseDetailAdapter.class.getSimpleName();
    /**
     * View type ids must lie between 0 and getViewTypeCount() minus 1, so these two values and
     * MAX_TYPE have to change together.
     */
    public final static int TYPE_HEADER = 0;
    public final static int TYPE_PROJECT = 1;
    private final int MAX_TYPE = 2;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Caller-owned rows. The list must not be null, since getCount reads its size directly.
     */
    private ArrayList<Row> mItems;
    private ForegroundColorSpan mColorSpan;

    public SignNurseDetailAdapter(Context context, ArrayList<Row> items) {
        mContext = context;
        mItems = items;
        mInflater = LayoutInflater.from(context);

        // One span built from the resource color is reused for every text value across all rows.
        mColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.data_detail_title_text));
    }

    /**
     * Base type that lets header and project entries share one list; it has no members.
     */
    public static abstract class Row {

    }

    public static class HeaderItem extends Row {
        NurseSignEntity nurseSignEntity;

        public HeaderItem(NurseSignEntity nurseSignEntity) {
            super();
            this.nurseSignEntity = nurseSignEntity;
        }
    }

    public static class ProjectItem extends Row {
        NurseProjectEntity nurseProjectEntity;

        public ProjectItem(NurseProjectEntity nurseProjectEntity) {
            super();
            this.nurseProjectEntity = nurseProjectEntity;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a HeaderItem counts as a project row, so every non-header entry
        // must be a ProjectItem or the cast in getNurseProjectView fails.
        final Object item = getItem(position);
        if (item instanceof HeaderItem) {
            return TYPE_HEADER;
        } else {
            return TYPE_PROJECT;
        }
    }

    @Override
    public int getViewTypeCount() {
        return MAX_TYPE;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position makes all rows non-selectable and non-clickable.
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
        // The switch covers both values getItemViewType can return, so view is always assigned.
        View view = null;
        int type = getItemViewType(position);
        switch (type) {
        case TYPE_HEADER:
            view = getHeaderView(position, convertView, parent);
            break;
        case TYPE_PROJECT:
            view = getNurseProjectView(position, convertView, parent);
            break;
        }
        return view;
    }

    private View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder = null;
        // Because of the two view types, a convertView handed in here was built earlier by this
        // method and carries a HeaderHolder tag.
        if (convertView == null) {
            holder = new HeaderHolder();
            convertView = mInflater.inflate(R.layout.nurse_detail_header, parent, false);
            holder.storeText = (TextView) convertView.findViewById(R.id.store_text);
            holder.billNoText = (TextView) convertView.findViewById(R.id.no_text);
            holder.dateText = (TextView) convertView.findViewById(R.id.date_text);
            holder.customerText = (TextView) convertView.findViewById(R.id.customer_text);
            holder.redPacketsText = (TextView) convertView.findViewById(R.id.red_packets_text);
            convertView.setTag(holder);

        } else {
            holder = (HeaderHolder) convertView.getTag();
        }
        HeaderItem headerItem = (HeaderItem) getItem(position);
        NurseSignEntity nurseSignEntity = headerItem.nurseSignEntity;
        // Each line combines a format string from resources with a value that is colored through
        // mColorSpan.
        holder.customerText.setText(WmhTextUtils.getSpanText(mContext.getString(R.string.bill_customer_format), nurseSignEntity.getCustomerName(), mColorSpan));
        holder.storeText.setText(WmhTextUtils.getSpanText(mContext.getString(R.string.nurse_store_format), nurseSignEntity.getStoreName(), mColorSpan));
        holder.billNoText.setText(WmhTextUtils.getSpanText(mContext.getString(R.string.nurse_no_format), nurseSignEntity.getNumber(), mColorSpan));
        holder.dateText.setText(WmhTextUtils.getSpanText(mContext.getString(R.string.nurse_date_format), nurseSignEntity.getDate(), mColorSpan));
        StringBuffer sb = new StringBuffer();
        ArrayList<RedPacketEntity> redPackets = nurseSignEntity.getRedPackets();
        // A null or empty red packet list hides the line. Visibility is set in both branches
        // because a recycled header may have been hidden or shown for an earlier record.
        if (redPackets == null || redPackets.isEmpty()) {
            holder.redPacketsText.setVisibility(View.GONE);
        } else {
            holder.redPacketsText.setVisibility(View.VISIBLE);
            // Entries are separated by newlines, and each is the formatted deduction amount
            // followed by the packet number in parentheses. Two packets give "deduction1(no1)",
            // then "deduction2(no2)" on the next line.
            for(int i = 0; i < redPackets.size(); i++) {
                RedPacketEntity redPack = redPackets.get(i);
                if (i != 0) {
                    sb.append('\n');
                }
                sb.append(mContext.getString(R.string.nurse_red_pack_deduction, WmhTextUtils.getScoreString(redPack.getMoney())));
                sb.append("("+redPack.getRedPackNo()+")");
            }
            holder.redPacketsText.setText(WmhTextUtils.getSpanText(sb.toString(), mColorSpan));
        }
        return convertView;
    }

    private View getNurseProjectView(int position, View convertView, ViewGroup parent) {
        BuyProjectViewHolder holder = null;
        // Same reuse pattern as the header, with its own holder type for project rows.
        if (convertView == null) {
            holder = new BuyProjectViewHolder();
            convertView = mInflater.inflate(R.layout.sign_nurse_item, parent, false);
            holder.projectName = (TextView) convertView.findViewById(R.id.nurse_project);
            holder.deductCardText = (TextView) convertView.findViewById(R.id.nurse_deduct_card);
            holder.deductPointText = (TextView) convertView.findViewById(R.id.nurse_deduct_point);
            holder.deductTimes = (TextView) convertView.findViewById(R.id.nurse_deduct_times);
            holder.techText = (TextView) convertView.findViewById(R.id.nurse_technician);
            convertView.setTag(holder);
        } else {
            holder = (BuyProjectViewHolder) convertView.getTag();
        }
        ProjectItem projectItem = (ProjectItem) getItem(position);
        NurseProjectEntity nurseProject = projectItem.nurseProjectEntity;
        holder.projectName.setText(WmhTextUtils.getSpanText(mContext.getString(R.string.nurse_project_format), nurseProject.getName(), mColorSpan));
        holder.deductCardText.setText(WmhTextUtils.getSpanText(mContext.getString(R.string.nurse_deduct_card_format), nurseProject.getStoreProjectName(), mColorSpan));
        // The score and the amount pass through getScoreString and getTimesString before they are
        // formatted.
        holder.deductPointText.setText(WmhTextUtils.getSpanText(mContext.getString(R.string.nurse_deduct_point_format), WmhTextUtils.getScoreString(nurseProject.getScore()),
                mColorSpan));
        holder.deductTimes.setText(WmhTextUtils.getSpanText(mContext.getString(R.string.nurse_deduct_times_format),
                WmhTextUtils.getTimesString(nurseProject.getAmount()), mColorSpan));
        StringBuffer techText = new StringBuffer();
        List<TechnicianEntity> techniciansList = nurseProject.getEmployeePoList();
        // With no technicians the empty text is shown; otherwise names are joined by two spaces,
        // so A and B give "A  B". The list from getEmployeePoList must not be null.
        if (techniciansList.isEmpty()) {
            techText.append(mContext.getString(R.string.empty_text));
        } else {
            for (int i = 0; i < techniciansList.size(); i++) {
                TechnicianEntity technician = techniciansList.get(i);
                if (i != 0) {
                    techText.append("  ");
                }
                techText.append(technician.getName());
            }
        }
        holder.techText.setText(WmhTextUtils.getSpanText(mContext.getString(R.string.nurse_tech_format), techText.toString(), mColorSpan));
        return convertView;
    }

    /**
     * Text views of an inflated header row, kept in that row's tag.
     */
    class HeaderHolder {
        TextView customerText;
        TextView billNoText;
        TextView dateText;
        TextView storeText;
        TextView redPacketsText;
    }

    /**
     * Text views of an inflated project row, kept in that row's tag.
     */
    class BuyProjectViewHolder {
        TextView projectName;
        TextView deductCardText;
        TextView deductPointText;
        TextView deductTimes;
        TextView techText;
    }
}
