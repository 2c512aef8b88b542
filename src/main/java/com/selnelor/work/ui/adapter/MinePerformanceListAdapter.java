/*
 * Shows performance rows that each hold a year button, a total amount and a twelve-month grid. The
 * constructor sums the given entities into a formatted total. It also builds twelve MonthItems in
 * a list shared with one MinePerformanceGridAdapter, and setGridItem later marks months that have
 * data. Every row binds that same grid adapter and the same listeners, so the listener setters
 * only affect rows bound after they are called. Rows must be AchievementItem instances, since
 * getView casts to that type.
 */
package com.selnelor.work.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.selnelor.eeapp.R;
import com.selnelor.work.entity.achievement.AchievementEntity;
import com.selnelor.work.utils.TimeUtils;
import com.selnelor.work.utils.WmhTextUtils;

import java.util.ArrayList;
import java.util.List;

public class MinePerformanceListAdapter extends BaseAdapter {
    private static final String TAG = MinePerformanceListAdapter.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Row> mAchievementItems;
    private MinePerformanceGridAdapter mGridAdapter;
    private List<MinePerformanceGridAdapter.MonthItem> mMonthItems;
    private int year;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    //年份按钮
    private View.OnClickListener mOnClickListener;

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;

    }
    public MinePerformanceListAdapter(Context context, ArrayList<Row> achievementItems,ArrayList<AchievementEntity> achievementEntities,int year) {
        mContext = context;
        mAchievementItems = achievementItems;
        this.year = year;
        mInflater = LayoutInflater.from(context);
        mMonthItems = new ArrayList<MinePerformanceGridAdapter.MonthItem>();
        mGridAdapter = new MinePerformanceGridAdapter(mContext, mMonthItems);
        // mContext must be set before this call because totalAchievement reads a string resource
        // through it; the result is also stored in the field that getView shows.
        totalAchievement = totalAchievement(achievementEntities);
        initGridView();
    }
    //获取gridadaper
    public MinePerformanceGridAdapter getGridAdapter(){
        return mGridAdapter;
    }

    @Override
    public int getCount() {
        return mAchievementItems == null ? 0 : mAchievementItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mAchievementItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows take no clicks themselves; interaction goes through the year button and the grid's
        // item listener.
        return false;
    }
    private String totalAchievement;


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder headerHolder = null;
        if (null == convertView) {
            headerHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.mine_performance_list,parent,false);
            headerHolder.totalMoneyText = (TextView) convertView.findViewById(R.id.mine_performance_money);
            headerHolder.yearBtn = (Button) convertView.findViewById(R.id.mine_performance_year_btn);
            headerHolder.performanceGridview = (GridView) convertView.findViewById(R.id.mine_performance_gridview);
            convertView.setTag(headerHolder);
        } else {
            headerHolder = (ViewHolder) convertView.getTag();
        }
        final AchievementItem achievementItem = (AchievementItem) getItem(position);
        final ArrayList<AchievementEntity> mAchievements = achievementItem.mAchievements;
        headerHolder.performanceGridview.setOnItemClickListener(mOnItemClickListener);
        headerHolder.performanceGridview.setAdapter(mGridAdapter);
        // An isWhichYear result of 0 or 1 picks a label; any other result leaves the button's
        // existing text, which on a recycled view is the previous row's label.
        if (TimeUtils.isWhichYear(year) == 0) {
            headerHolder.yearBtn.setText(mContext.getString(R.string.performance_yesteryear_text));
        } else if (1 == TimeUtils.isWhichYear(year)) {
            headerHolder.yearBtn.setText(mContext.getString(R.string.performance_currentyear_text));
        }
        // The tag carries the row position so the shared click listener can tell which row's
        // button was pressed.
        headerHolder.yearBtn.setTag(position);
        headerHolder.yearBtn.setOnClickListener(mOnClickListener);
        headerHolder.totalMoneyText.setText(totalAchievement);
        return convertView;
    }

    class ViewHolder {
        TextView totalMoneyText;
        Button yearBtn;
        GridView performanceGridview;
    }

    private void initGridView() {
        //初始化十二个月份数据
        for (int i = 1; i < 13;i++) {
            MinePerformanceGridAdapter.MonthItem monthItem = new MinePerformanceGridAdapter.MonthItem();
            monthItem.monthText = i;
            mMonthItems.add(monthItem);
        }
    }
    //设置列表数据对应的gridview数据
    public void setGridItem(ArrayList<AchievementEntity> achievementEntity) {
        // For month i+1, the first entity whose month string equals it selects the month and
        // stores that entity, and non-matching entities seen before it mark the month unselected.
        // Example: with entities "3" and "7", month 7 first fails on "3" and is then selected by
        // "7". Months compare as plain strings, so "07" would not match 7.
        for (int i = 0; i < mMonthItems.size();i++){
            if (!achievementEntity.isEmpty()) {
                for (AchievementEntity entity :achievementEntity) {
                    if (entity.getMonth().equals(String.valueOf(i + 1))) {
                        mMonthItems.get(i).isSelection = true;
                        mMonthItems.get(i).totalAchievement = entity;
                        break;
                    } else {
                        // An unselected month keeps any entity stored by an earlier call, but the
                        // grid does not read it while isSelection is false.
                        mMonthItems.get(i).isSelection = false;
                    }
                }
            } else {
                // An empty list resets to twelve fresh unselected months, still in the shared list
                // object.
                mMonthItems.clear();
                initGridView();
            }
        }
        // Only the grid is refreshed; the total text is not recomputed here.
        mGridAdapter.notifyDataSetChanged();
    }
    //累加数据的总业绩
    public String totalAchievement(ArrayList<AchievementEntity> achievementEntities) {
        // Sums the float amounts, giving 0 for an empty list; e.g. 1200.5 and 300 give 1500.5
        // before short formatting.
        float temp = 0;
        for (AchievementEntity achievementEntity : achievementEntities) {
            temp = temp+achievementEntity.getTotalAchievement();
        }
        totalAchievement = mContext.getString(R.string.performance_total_achievement,WmhTextUtils.getShortPriceString(temp));
        return totalAchievement;
    }
    /**
     * Only stores the year; the button label changes on the next bind, so callers need
     * notifyDataSetChanged.
     */
    public void setYear(int year) {
        this.year = year;
    }
    public List<MinePerformanceGridAdapter.MonthItem> getMonthItems() {
        return mMonthItems;
    }
    public static abstract class Row {
    }

    public static class AchievementItem extends Row {
        public ArrayList<AchievementEntity> mAchievements;

        public AchievementItem(ArrayList<AchievementEntity> newAchievements) {
            mAchievements = newAchievements;
        }
    }
}
