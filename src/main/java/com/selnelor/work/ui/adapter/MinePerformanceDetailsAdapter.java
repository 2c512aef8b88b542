/*
 * BaseAdapter whose count and items come straight from a list of MinePerformanceDetailsEntity.
 */
package com.selnelor.work.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnelor.work.entity.mine.MinePerformanceDetailsEntity;

import java.util.List;

/**
 * One row per MinePerformanceDetailsEntity. The entity carries no fields, so a row is a blank
 * view with nothing to bind.
 */
public class MinePerformanceDetailsAdapter extends BaseAdapter {
    private Context mContext;
    private List<MinePerformanceDetailsEntity> mDatas;

    public MinePerformanceDetailsAdapter(Context context, List<MinePerformanceDetailsEntity> datas) {
        mContext = context;
        // The list is kept by reference and not copied; a null list makes getCount throw.
        mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay fixed when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is returned unchanged; otherwise a new empty View is created, since
        // there is nothing to bind either way and position goes unused.
        return convertView != null ? convertView : new View(mContext);
    }
}
