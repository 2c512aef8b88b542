/*
 * Lists technicians for booking, each row showing a photo, name and post with a radio button
 * marked when its position equals mCurrentItem. Clicking a radio button does not change
 * mCurrentItem; it reports the position to the registered ICheckedCallback, and because each bind
 * resets the checked state from mCurrentItem, a new choice persists only after setCurrentItem
 * stores it and refreshes the list. Photos load through the shared WMHImageLoader, and each holder
 * keeps its pending request so a recycled row can cancel it.
 */
package com.selnelor.work.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.order.TechnicianEntity;
import com.selnelor.work.network.WMHImageLoader;
import com.selnelor.work.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约美容师列表adapter
 */
public class AppointTechnicianAdapter extends BaseAdapter {
    private ICheckedCallback mCallback;
    private Context mContext;
    private List<TechnicianEntity> mTechnicians;
    private LayoutInflater mInflater;
    /**
     * Selected row position, starting at the constructor's current argument; it is not
     * range-checked, so a value outside the list marks no row.
     */
    private int mCurrentItem = 0;

    public AppointTechnicianAdapter(Context context, ArrayList<TechnicianEntity> entity, int current) {
        this.mContext = context;
        this.mTechnicians = entity;
        this.mCurrentItem = current;
        mInflater = LayoutInflater.from(context);
    }

    public void setCheckedCallback(ICheckedCallback callback) {
        this.mCallback = callback;
    }

    /**
     * 获取当前选中项
     */
    public int getCurrent() {
        return mCurrentItem;
    }

    /**
     * 设置当前选中项
     */
    public void setCurrentItem(int position) {
        this.mCurrentItem = position;
        // Redrawing the list rebinds every visible radio button against the new position.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTechnicians == null ? 0 : mTechnicians.size();
    }

    @Override
    public Object getItem(int position) {
        return mTechnicians.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();
            // Inflated without a parent, so the XML root's layout parameters are not applied and
            // the ListView supplies its own.
            convertView = mInflater.inflate(R.layout.appoint_technician_details_item, null);
            holder.mName = (TextView) convertView.findViewById(R.id.appoint_item_name_text);
            holder.mContent = (TextView) convertView.findViewById(R.id.appoint_item_content_text);
            holder.mTechnicianPic = (ImageView) convertView.findViewById(R.id.appoint_item_logo_img);
            holder.mSelectBtn = (RadioButton) convertView.findViewById(R.id.appoint_item_select_radio_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // the click handler reads the item position from the button's tag
        holder.mSelectBtn.setTag(position);
        // A new listener is set on each bind; it reads the position from the tag at click time, so
        // a recycled button reports its current row.
        holder.mSelectBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    // Only the position is passed on; with no callback set, the click is ignored.
                    mCallback.onChecked((Integer) v.getTag());
                }
            }
        });
           
        TechnicianEntity entity = (TechnicianEntity) getItem(position);
        // The same default drawable is shown while loading and on failure.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.mTechnicianPic, R.drawable.unify_default_photo, R.drawable.unify_default_photo);
        // Cancelling the request left from the row's previous item keeps its image from arriving
        // in this recycled ImageView.
        if (null != holder.imageRequest) {
            holder.imageRequest.cancelRequest();
        }
        // The entity's pic value is turned into a full URL by UrlUtils.getImageUrl, and the
        // returned container is kept for later cancellation.
        holder.imageRequest = WMHImageLoader.getInstance(mContext).getImageLoader().get(UrlUtils.getImageUrl(entity.getPic()), listener);
        holder.mName.setText(entity.getName());
        holder.mContent.setText(entity.getPost());
        // Both branches are needed because a recycled button may still be checked from another
        // row.
        if(mCurrentItem == position) {
            holder.mSelectBtn.setChecked(true); 
        } else {
            holder.mSelectBtn.setChecked(false);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView mTechnicianPic;
        TextView mName;
        TextView mContent;
        RadioButton mSelectBtn;
        /**
         * Request from the last bind of this row; null until the first load is issued.
         */
        ImageLoader.ImageContainer imageRequest;
    }
    
    /**
     * 基础选中回调接口
     */
    public interface ICheckedCallback {
        /**
         * Receives the position of the row whose radio button was clicked.
         */
        void onChecked(int position);
    }
}
