/*
 * Drives a ListView over a caller-built, ordered list of Row objects: a Header with a total, a
 * Divider with a date, and NurseAchievementItem rows wrapping a NurseAchievementEntity.
 * getItemViewType sorts each row into one of three view types by instanceof, and getView hands the
 * position to the matching builder. Each builder inflates its nurse layout once per recycled view,
 * caches the child TextViews in a holder set as the view's tag, and on later calls only rebinds
 * text. The list reference is kept as given and read on each call, so updates need
 * notifyDataSetChanged.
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
import com.selnelor.work.entity.achievement.NurseAchievementEntity;
import com.selnelor.work.utils.WmhTextUtils;

import java.util.ArrayList;

public class AchievementNurseListAdapter extends BaseAdapter {
    /**
     * getItemViewType returns these ids and getView switches on them; with MAX_ITEM_TYPE at 3 they
     * must stay in the range 0 to 2.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_DIVIDER = 1;
    public static final int TYPE_ITEM = 2;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Kept by reference from the constructor; null is allowed and makes the list empty.
     */
    private ArrayList<Row> mNurseAchievementItems;
    private final int MAX_ITEM_TYPE = 3;
    
    /**
     * Built once from the data_detail_title_text colour resource when the adapter is created.
     */
    private ForegroundColorSpan mColorSpan;
    
    
    public AchievementNurseListAdapter(Context context, ArrayList<Row> nurseAchievementItems) {
        mContext = context;
        mNurseAchievementItems = nurseAchievementItems;
        mInflater = LayoutInflater.from(context);
        mColorSpan =  new ForegroundColorSpan(mContext.getResources().getColor(R.color.data_detail_title_text));
    }
    

    @Override
    public int getCount() {
        // Returning 0 for a null list keeps ListView from calling getItem, which would dereference
        // the list.
        return mNurseAchievementItems == null ? 0 : mNurseAchievementItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mNurseAchievementItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when rows before them change.
        return position;
    }
    

    @Override
    public int getViewTypeCount() {
        return MAX_ITEM_TYPE;
    }

    @Override
    public int getItemViewType(int position) {
         // Any Row that is neither Header nor Divider becomes TYPE_ITEM and is later cast to
         // NurseAchievementItem; e.g. [Header, Divider, item] yields types 0, 1, 2.
         Row row = (Row) getItem(position);
         if (row instanceof Header) {
             return TYPE_HEADER;
         } else if (row instanceof Divider) {
             return TYPE_DIVIDER;
         } else {
             return TYPE_ITEM;
         }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The view type decides which holder class the convertView carries, since ListView
        // recycles views per type.
        int viewType = getItemViewType(position);
        switch (viewType) {
        case TYPE_HEADER:
            convertView = getHeaderView(position, convertView, parent);
            break;
        case TYPE_DIVIDER:
            convertView = getDividerView(position, convertView, parent);
            break;
        case TYPE_ITEM:
            convertView = getAchievementNurseView(position, convertView, parent);
            break;
        default:
            convertView = null;
            break;
        }

        return convertView;
    } 
    
    /**
     * Empty marker base type; only the concrete subclass tells the row kind.
     */
    public abstract static class Row {
        
    }
    
    public static class Header extends Row {
        public float totalAchievement; 
        
        public Header(float totalAchievement) {
            this.totalAchievement = totalAchievement;
        }
    }
    
    public static class Divider extends Row {
        public final String date;
        
        public Divider(String date) {
            this.date = date;
        }
    }
    
    public static class NurseAchievementItem extends Row {
        public NurseAchievementEntity nurseAchievementEnttiy;
        
        public NurseAchievementItem(NurseAchievementEntity nurseAchievementEnttiy) {
            this.nurseAchievementEnttiy = nurseAchievementEnttiy;
        }
    }

    /**
     * A recycled convertView always comes from the same view type, so its tag is a HeaderHolder; a
     * null one means a fresh header must be inflated.
     */
    private View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder = null;
        if (null == convertView) {
            holder = new HeaderHolder();
            // attachToRoot is false because ListView adds the returned row itself; the parent only
            // supplies layout parameters.
            convertView = mInflater.inflate(R.layout.mine_performance_nurse_header, parent, false);
            holder.moneyText = (TextView) convertView.findViewById(R.id.performance_nurse_money_content);
            convertView.setTag(holder);
        }
        else {
            holder = (HeaderHolder) convertView.getTag();
        }
        Header head = (Header) getItem(position);

        // The float total is formatted by WmhTextUtils.getPriceString before display.
        holder.moneyText.setText(WmhTextUtils.getPriceString(head.totalAchievement));

        return convertView;
    }
    
    private View getDividerView(int position, View convertView, ViewGroup parent) {
        DividerHolder holder = null;
        if (null == convertView) {
            holder = new DividerHolder();
            convertView = mInflater.inflate(R.layout.mine_performance_nurse_divider, parent, false);
            holder.dividerText = (TextView) convertView.findViewById(R.id.performance_nurse_divider);
            convertView.setTag(holder); 
        }
        else {
            holder = (DividerHolder) convertView.getTag();
        }
        Divider divider = (Divider) getItem(position);

        // The divider's date fills the format argument of the performance_detail_day string.
        holder.dividerText.setText(mContext.getString(R.string.performance_detail_day, divider.date));
        
        return convertView;
    }

    /**
     * 获取显示内容的View
     */
    private View getAchievementNurseView(int position, View convertView, ViewGroup parent) {
        AchievementNurseHolder holder = null;
        if (null == convertView) {
            holder = new AchievementNurseHolder();
            convertView = mInflater.inflate(R.layout.mine_performance_nurse_item, parent, false);
            holder.nurseType = (TextView)convertView.findViewById(R.id.performance_nurse_type);
            holder.nurseMoney = (TextView)convertView.findViewById(R.id.performance_nurse_money);
            holder.nurseTime = (TextView)convertView.findViewById(R.id.performance_nurse_time);
            convertView.setTag(holder);
        } else {
            holder = (AchievementNurseHolder) convertView.getTag();
        }
        
        // The cast relies on this position having been classed as TYPE_ITEM.
        NurseAchievementEntity entity = ((NurseAchievementItem) getItem(position)).nurseAchievementEnttiy;
        holder.nurseType.setText(entity.getTypeStr());
        // The score is formatted by getPriceString and then placed into the
        // performance_detail_nurse_score string; type and time are shown unchanged.
        holder.nurseMoney.setText(mContext.getString(R.string.performance_detail_nurse_score, WmhTextUtils.getPriceString(entity.getScore())));
        holder.nurseTime.setText(entity.getNurseTime());

        return convertView;
    }
    
    /**
     * Holders cache child views so rebinding a recycled row skips findViewById.
     */
    private class HeaderHolder {
        TextView moneyText;
    }
    
    private class DividerHolder {
        TextView dividerText;
    }

    private class AchievementNurseHolder {
        TextView nurseType;
        TextView nurseMoney;
        TextView nurseTime;
    }
}
