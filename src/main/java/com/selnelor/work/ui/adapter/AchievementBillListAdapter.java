/*
 * Feeds a ListView with a flat, caller-ordered list of Row objects of three kinds: a Header
 * carrying a total amount, a Divider carrying a date label, and BillAchievementItem rows wrapping
 * a BillAchievementEntity. getItemViewType picks the kind with instanceof checks, and getView
 * hands each position to one builder per kind. Each builder inflates its layout only when no
 * recycled view is given; otherwise it reuses the holder stored in the view's tag and only rebinds
 * the text. The adapter keeps the list reference it is handed and reads from it on every call, so
 * changes show after notifyDataSetChanged.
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
import com.selnelor.work.entity.achievement.BillAchievementEntity;
import com.selnelor.work.utils.WmhTextUtils;

import java.util.ArrayList;

public class AchievementBillListAdapter extends BaseAdapter {
    /**
     * These ids are both what getItemViewType returns and what getView switches on; ListView
     * requires them to lie within 0 to getViewTypeCount() - 1, so they must stay 0, 1 and 2 while
     * MAX_ITEM_TYPE is 3.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_DIVIDER = 1;
    public static final int TYPE_ITEM = 2;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference from the constructor and may be null, which getCount reports as an empty
     * list.
     */
    private ArrayList<Row> mBillAchievementItems;
    private final int MAX_ITEM_TYPE = 3;

    /**
     * One span, built in the constructor from the data_detail_title_text colour, passed for both
     * text lines of every item row.
     */
    private ForegroundColorSpan mColorSpan;

    public AchievementBillListAdapter(Context context, ArrayList<Row> BillAchievementItems) {
        mContext = context;
        mBillAchievementItems = BillAchievementItems;
        mInflater = LayoutInflater.from(context);
        mColorSpan =  new ForegroundColorSpan(mContext.getResources().getColor(R.color.data_detail_title_text));
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so ListView never asks getItem or getView for a
        // position that would dereference it.
        return mBillAchievementItems == null ? 0 : mBillAchievementItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mBillAchievementItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so a row's id changes whenever rows before it are added or
        // removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return MAX_ITEM_TYPE;
    }

    @Override
    public int getItemViewType(int position) {
        // Any Row that is neither Header nor Divider falls through to TYPE_ITEM and is later cast
        // to BillAchievementItem, so the list must hold only these three subclasses; e.g. [Header,
        // Divider, item, item] yields types 0, 1, 2, 2.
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
        // getItemViewType only yields 0, 1 or 2, so with these row kinds the default branch is not
        // reached.
        int viewType = getItemViewType(position);
        switch (viewType) {
        case TYPE_HEADER:
            convertView = getHeaderView(position, convertView, parent);
            break;
        case TYPE_DIVIDER:
            convertView = getDividerView(position, convertView, parent);
            break;
        case TYPE_ITEM:
            convertView = getAchievementBillView(position, convertView, parent);
            break;
        default:
            convertView = null;
            break;
        }

        return convertView;
    }

    /**
     * Empty marker base type; the row kind is carried only by the concrete subclass.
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

    public static class BillAchievementItem extends Row {
        public BillAchievementEntity billAchievementEnttiy;

        public BillAchievementItem(BillAchievementEntity billAchievementEnttiy) {
            this.billAchievementEnttiy = billAchievementEnttiy;
        }
    }

    /**
     * ListView only passes back a convertView of the same view type, which is why the tag can be
     * cast to HeaderHolder.
     */
    private View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder = null;
        if (null == convertView) {
            holder = new HeaderHolder();
            // The parent is given for layout parameters but attachToRoot is false, since ListView
            // attaches the returned row itself.
            convertView = mInflater.inflate(R.layout.mine_performance_bill_header, parent, false);
            holder.moneyText = (TextView) convertView.findViewById(R.id.performance_bill_money_content);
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
            convertView = mInflater.inflate(R.layout.mine_performance_bill_divider, parent, false);
            holder.dividerText = (TextView) convertView.findViewById(R.id.performance_bill_divider);
            convertView.setTag(holder);
        }
        else {
            holder = (DividerHolder) convertView.getTag();
        }
        Divider divider = (Divider) getItem(position);

        // The divider's date fills the format argument of the performance_detail_day string
        // resource.
        holder.dividerText.setText(mContext.getString(R.string.performance_detail_day, divider.date));

        return convertView;
    }

    /**
     * 获取显示内容的View
     */
    private View getAchievementBillView(int position, View convertView, ViewGroup parent) {
        AchievementBillHolder holder = null;
        if (null == convertView) {
            holder = new AchievementBillHolder();
            convertView = mInflater.inflate(R.layout.mine_performance_bill_item, parent, false);
            holder.billCrad = (TextView) convertView.findViewById(R.id.performance_bill_card);
            holder.billProduct = (TextView) convertView.findViewById(R.id.performance_bill_product);
            holder.billTime = (TextView) convertView.findViewById(R.id.performance_bill_time);
            convertView.setTag(holder);
        } else {
            holder = (AchievementBillHolder) convertView.getTag();
        }

        // The cast relies on getItemViewType having returned TYPE_ITEM for this position.
        BillAchievementEntity entity = ((BillAchievementItem) getItem(position)).billAchievementEnttiy;
        // Each amount line passes a label resource, the formatted amount and the shared mColorSpan
        // to WmhTextUtils.getSpanText to build the displayed text.
        holder.billCrad.setText(WmhTextUtils.getSpanText(mContext.getString(R.string.performance_detail_bill_card), WmhTextUtils.getPriceString(entity.getCardAchieve()), mColorSpan));
        holder.billProduct.setText(WmhTextUtils.getSpanText(mContext.getString(R.string.performance_detail_bill_product), WmhTextUtils.getPriceString(entity.getProductAchieve()), mColorSpan));
        // The bill time is shown exactly as the entity returns it.
        holder.billTime.setText(entity.getBillTime());

        return convertView;
    }

    /**
     * Holders cache the looked-up child views so a recycled row skips findViewById on every
     * rebind.
     */
    private class HeaderHolder {
        TextView moneyText;
    }

    private class DividerHolder {
        TextView dividerText;
    }

    private class AchievementBillHolder {
        TextView billCrad;
        TextView billProduct;
        TextView billTime;
    }
}
