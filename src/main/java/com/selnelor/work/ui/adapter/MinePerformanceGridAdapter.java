/*
 * Renders one grid cell per month from a caller-supplied list of MonthItem entries, which
 * MinePerformanceListAdapter builds and updates in place. Each cell shows its month label. Months
 * flagged isSelection also show a short-formatted amount and accept clicks. Other months are drawn
 * in the muted colour with the amount hidden.
 */
package com.selnelor.work.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnelor.eeapp.R;
import com.selnelor.work.entity.achievement.AchievementEntity;
import com.selnelor.work.utils.WmhTextUtils;

import java.util.List;

public class MinePerformanceGridAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<MonthItem> mMonthItems = null;

    public MinePerformanceGridAdapter(Context context, List<MonthItem> itmes) {
        mContext = context;
        mMonthItems = itmes;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list yields an empty grid; getItem has no such guard and relies on positions
        // staying below this count.
        return mMonthItems == null ? 0 : mMonthItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mMonthItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // The grid reports a cell click to its OnItemClickListener only when this returns true, so
        // only months with data are clickable.
        return ((MonthItem) getItem(position)).isSelection;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.mine_performance_grid_item, null);
            holder.monthText = (TextView) convertView.findViewById(R.id.mine_grid_item_month_text);
            holder.moneyText = (TextView) convertView.findViewById(R.id.mine_grid_item_money_text);
            holder.dividerText = (TextView) convertView.findViewById(R.id.mine_grid_item_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MonthItem item = (MonthItem) getItem(position);
        final AchievementEntity achievementEntity = item.totalAchievement;
        // A selected item is expected to carry totalAchievement, which setGridItem in
        // MinePerformanceListAdapter sets together with isSelection.
        if (item.isSelection) {
            holder.monthText.setTextColor(mContext.getResources().getColor(R.color.mine_performance_text));
            holder.moneyText.setVisibility(View.VISIBLE);
            holder.moneyText.setText(WmhTextUtils.getShortPriceString(achievementEntity.getTotalAchievement()));
        } else {
            holder.monthText.setTextColor(mContext.getResources().getColor(R.color.mine_performance_gone_text));
            holder.moneyText.setVisibility(View.GONE);
        }
        // With twelve months in order, positions 9 to 11 are the last three cells; both branches
        // set visibility because recycled views keep their old state.
        if (9 == position || 10 == position || 11 == position) {
            holder.dividerText.setVisibility(View.GONE);

        } else {
            holder.dividerText.setVisibility(View.VISIBLE);

        }
        // The month number fills the string resource's placeholder, e.g. monthText 3 is passed as
        // 3.
        holder.monthText.setText(mContext.getString(R.string.mine_performance_item_month, item.monthText));
        return convertView;
    }

    public static class MonthItem {
        public boolean isSelection;
        public int monthText;
        public AchievementEntity totalAchievement;
    }

    class ViewHolder {
        TextView monthText;
        TextView moneyText;
        TextView dividerText;
    }
}
