/*
 * Binds a list of work report entities to report_list_item rows, one row per entity in list order.
 * getView inflates a row only when no recycled view is offered, caching its child views in a
 * ViewHolder stored as the view tag. It then fills the date, the expense and consumption amounts,
 * and a task percentage shown both as a round progress bar and as text. The adapter keeps a
 * reference to the caller's list rather than a copy.
 */
package com.selnelor.work.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnelor.eeapp.R;
import com.selnelor.work.entity.order.WorkReportEntity;
import com.selnelor.work.ui.view.circularprogressbar.RoundProgressBar;
import com.selnelor.work.utils.WmhTextUtils;

import java.util.ArrayList;

public class ReportListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<WorkReportEntity> mReports;
	private LayoutInflater mInflater;

	public ReportListAdapter(Context context, ArrayList<WorkReportEntity> entities) {
		mContext = context;
		mReports = entities;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows.
		return mReports == null ? 0 : mReports.size();
	}

	@Override
	public Object getItem(int position) {
		return mReports.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
		// run only once per inflated row.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.report_list_item, null);
			holder.mTime = (TextView) convertView.findViewById(R.id.report_item_timn_text);
			holder.mExpense = (TextView) convertView.findViewById(R.id.report_item_expense_text);
			holder.mConsumption = (TextView) convertView.findViewById(R.id.report_item_consumption_text);
			holder.mTaskPercent = (TextView) convertView.findViewById(R.id.report_item_task_percent);
			holder.mProgressBar = (RoundProgressBar) convertView.findViewById(R.id.report_progress_bar);
			convertView.setTag(holder);
		}

		WorkReportEntity reportItem = (WorkReportEntity) getItem(position);
		holder.mTime.setText(reportItem.getReportDate());
		holder.mExpense.setText(mContext.getString(R.string.report_string_money, WmhTextUtils.getPriceString(reportItem.getTotalExpense())));
		holder.mConsumption.setText(mContext.getString(R.string.report_string_money, WmhTextUtils.getPriceString(reportItem.getTotalConsumption())));
		// The percent arrives as a string and must be a plain integer: "75" sets the bar to 75 and
		// the label below to "75%", while any other text makes parseInt throw
		// NumberFormatException.
		holder.mProgressBar.setProgress(Integer.parseInt(reportItem.getTaskPercent()));
		holder.mTaskPercent.setText(new StringBuilder(reportItem.getTaskPercent()).append("%").toString());
		return convertView;
	}

	class ViewHolder {
		TextView mTime;
		TextView mExpense;
		TextView mConsumption;
		TextView mTaskPercent;
		RoundProgressBar mProgressBar;
	}

}
