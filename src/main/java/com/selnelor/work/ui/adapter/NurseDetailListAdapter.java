/*
 * Binds a nurse-record detail list that mixes two row kinds: HeaderItem rows wrapping a
 * NurseRecordEntity and NurseProjectItem rows wrapping a NurseProjectRecordEntity. getView asks
 * getItemViewType which kind a position holds and passes the position to the matching builder.
 * Each builder inflates its layout with a holder once and then refills it on every bind. Header
 * rows show labelled customer, nurse number, order, date and time fields. Project rows load a logo
 * through a shared Volley ImageLoader, flag added projects and list each achievement with its
 * score. No row is clickable.
 */
package com.selnelor.work.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.nurse.AchievementEntity;
import com.selnelor.work.entity.nurse.NurseProjectRecordEntity;
import com.selnelor.work.entity.nurse.NurseRecordEntity;
import com.selnelor.work.network.WMHImageLoader;
import com.selnelor.work.utils.MyLog;
import com.selnelor.work.utils.UrlUtils;
import com.selnelor.work.utils.WmhTextUtils;

import java.util.ArrayList;

public class NurseDetailListAdapter extends BaseAdapter {
    private final String TAG = NurseDetailListAdapter.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Row> mItems;
    /**
     * A single span, created once in the constructor, is passed with every labelled header value
     * to WmhTextUtils.getSpanText.
     */
    private ForegroundColorSpan mColorSpan;

    /**
     * getItemViewType returns only 0 or 1, matching the two types declared here.
     */
    private final int MAX_TYPE = 2;
    private final int TYPE_HEADER = 0;
    private final int TYPE_NURSE_PROJECT = 1;

    public NurseDetailListAdapter(Context context, ArrayList<Row> rows) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mItems = rows;
        mColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.data_detail_title_text));
    }

    @Override
    public int getItemViewType(int position) {
        // Any Row that is not a HeaderItem is treated as a project row and later cast to
        // NurseProjectItem.
        boolean isHeader = getItem(position) instanceof HeaderItem;
        return isHeader ? TYPE_HEADER : TYPE_NURSE_PROJECT;
    }

    @Override
    public int getViewTypeCount() {
        // Two types give the list separate recycle pools, so a convertView reaching a builder
        // always carries that builder's holder.
        return MAX_TYPE;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        // The row list must not be null; unlike a null-checked count, this throws on null.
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
        // Each builder both creates new views and rebinds recycled ones of its own kind.
        final int type = getItemViewType(position);

        View view = null;
        switch (type) {
            case TYPE_HEADER:
                view = getHeaderView(position, convertView, parent);
                break;
            case TYPE_NURSE_PROJECT:
                view = getNurseProjectView(position, convertView, parent);
                break;
            default:
                MyLog.e(TAG, "getView error! type=" + type);
                break;
        }

        return view;
    }

    private View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder headerHolder = null;

        if (null == convertView) {
            headerHolder = new HeaderHolder();
            convertView = mInflater.inflate(R.layout.nurse_detail_header_item, parent, false);
            headerHolder.customerNameText = (TextView) convertView.findViewById(R.id.nurse_customer_name_text);
            headerHolder.nurseNoText = (TextView) convertView.findViewById(R.id.nurse_no_text);
            headerHolder.orderNoText = (TextView) convertView.findViewById(R.id.nurse_order_no_text);
            headerHolder.dateText = (TextView) convertView.findViewById(R.id.nurse_date_text);
            headerHolder.startTimeText = (TextView) convertView.findViewById(R.id.nurse_start_time_text);
            headerHolder.endTimeText = (TextView) convertView.findViewById(R.id.nurse_end_time_text);
            convertView.setTag(headerHolder);
        } else {
            headerHolder = (HeaderHolder) convertView.getTag();
        }

        final HeaderItem headerItem = (HeaderItem) getItem(position);
        final NurseRecordEntity nurseEntity = headerItem.nurseEntity;

        headerHolder.customerNameText.setText(WmhTextUtils.getSpanText(mContext.getString(R.string.nurse_customer_name_text), nurseEntity.getCustomerName(), mColorSpan));
        headerHolder.nurseNoText.setText(WmhTextUtils.getSpanText(mContext.getString(R.string.nurse_no_text), nurseEntity.getNurseNo(), mColorSpan));
        // TextUtils.isEmpty treats both null and empty order numbers as absent. GONE removes the
        // line from the layout. The VISIBLE branch is needed because a recycled view may have been
        // hidden by an earlier row.
        if (!TextUtils.isEmpty(nurseEntity.getOrderNo())) {
            headerHolder.orderNoText.setVisibility(View.VISIBLE);
            headerHolder.orderNoText.setText(WmhTextUtils.getSpanText(mContext.getString(R.string.nurse_order_no_text), nurseEntity.getOrderNo(), mColorSpan));
        } else {
            headerHolder.orderNoText.setVisibility(View.GONE);
        }
        headerHolder.dateText.setText(WmhTextUtils.getSpanText(mContext.getString(R.string.nurse_date_text), nurseEntity.getDate(), mColorSpan));
        headerHolder.startTimeText.setText(WmhTextUtils.getSpanText(mContext.getString(R.string.nurse_start_time_text), nurseEntity.getStartTime(), mColorSpan));
        headerHolder.endTimeText.setText(WmhTextUtils.getSpanText(mContext.getString(R.string.nurse_end_time_text), nurseEntity.getEndTime(), mColorSpan));

        return convertView;
    }

    private View getNurseProjectView(int position, View convertView, ViewGroup parent) {
        NurseProjectHolder nurseProjectHolder = null;

        if (null == convertView) {
            nurseProjectHolder = new NurseProjectHolder();
            convertView = mInflater.inflate(R.layout.nurse_detail_project_item, parent, false);
            nurseProjectHolder.nurseProjectImage = (ImageView) convertView.findViewById(R.id.nurse_project_image);
            nurseProjectHolder.nurseAddProjectText = (TextView) convertView.findViewById(R.id.nurse_add_project_text);
            nurseProjectHolder.nurseProjectNameText = (TextView) convertView.findViewById(R.id.nurse_project_name_text);
            nurseProjectHolder.nurseProjectPerformanceText = (TextView) convertView.findViewById(R.id.nurse_project_performance_text);
            nurseProjectHolder.nurseProjectPerformanceContentText = (TextView) convertView.findViewById(R.id.nurse_project_performance_content_text);

            convertView.setTag(nurseProjectHolder);
        } else {
            nurseProjectHolder = (NurseProjectHolder) convertView.getTag();
        }

        final NurseProjectItem nurseProjectItem = (NurseProjectItem) getItem(position);
        final NurseProjectRecordEntity nurseProjectEntity = nurseProjectItem.nurseProjectEntity;

        nurseProjectHolder.nurseProjectNameText.setText(nurseProjectEntity.getName());

        final int imageRes = R.drawable.unify_default_photo;
        // The same drawable is shown as the placeholder while loading and as the image on error.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(nurseProjectHolder.nurseProjectImage, imageRes, imageRes);
        ImageLoader imageLoader = WMHImageLoader.getInstance(mContext.getApplicationContext()).getImageLoader();
        // A recycled view may still have a request running for an earlier row; cancelling it keeps
        // that late response from overwriting this row's image.
        if (null != nurseProjectHolder.imageContainer) {
            nurseProjectHolder.imageContainer.cancelRequest();
        }
        // The returned container is kept in the holder so the next bind of this view can cancel
        // it.
        nurseProjectHolder.imageContainer = imageLoader.get(UrlUtils.getImageUrl(nurseProjectEntity.getLogoUrl()), listener);

        // Only a value of exactly 1 shows the label; INVISIBLE rather than GONE keeps its space in
        // the layout.
        if (1 == nurseProjectEntity.getAddProject()) {
            nurseProjectHolder.nurseAddProjectText.setVisibility(View.VISIBLE);
        } else {
            nurseProjectHolder.nurseAddProjectText.setVisibility(View.INVISIBLE);
        }

        // Builds one line per achievement (type name, two spaces, then the formatted score), with
        // a newline only between lines. For example, two achievements give "A  x", a newline, then
        // "B  y", and an empty list leaves the text empty. getAchievements must not return null.
        StringBuffer projectBuf = new StringBuffer();
        for (int i = 0; i < nurseProjectEntity.getAchievements().size(); i++) {
            AchievementEntity achievementEntity = nurseProjectEntity.getAchievements().get(i);
            if (0 != i) {
                projectBuf.append('\n');
            }
            projectBuf.append(achievementEntity.getTypeName())
                    .append("  ")
                    .append(mContext.getString(R.string.nurse_detail_project_money, WmhTextUtils.getPriceString(achievementEntity.getScore())));
        }
        nurseProjectHolder.nurseProjectPerformanceContentText.setText(projectBuf.toString());
        return convertView;
    }

    /**
     * Base type for list rows; only the two subclasses below are handled by getView.
     */
    public static abstract class Row {
    }

    public static class HeaderItem extends Row {
        /**
         * Set only through the constructor and read by the header builder.
         */
        NurseRecordEntity nurseEntity;

        public HeaderItem(NurseRecordEntity entity) {
            nurseEntity = entity;
        }
    }

    public static class NurseProjectItem extends Row {
        NurseProjectRecordEntity nurseProjectEntity;

        public NurseProjectItem(NurseProjectRecordEntity entity) {
            nurseProjectEntity = entity;
        }
    }

    class HeaderHolder {
        TextView customerNameText;
        TextView nurseNoText;
        TextView orderNoText;
        TextView dateText;
        TextView startTimeText;
        TextView endTimeText;
    }

    class NurseProjectHolder {
        ImageView nurseProjectImage;
        /**
         * Holds the image request last started for this view, kept across rebinds so it can be
         * cancelled.
         */
        ImageLoader.ImageContainer imageContainer;
        TextView nurseProjectNameText;
        TextView nurseAddProjectText;
        TextView nurseProjectPerformanceText;
        TextView nurseProjectPerformanceContentText;
    }
}
