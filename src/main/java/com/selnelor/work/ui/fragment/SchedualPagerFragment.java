/*
 * Shows one month of an employee's schedule as a calendar grid: a row of weekday names, blank
 * cells up to the month's first weekday, then one cell per day colored by that day's shift code.
 * The entity arrives through the factory's arguments bundle; onCreate reads it and loads the week
 * names and colors, and onViewCreated fills mItems on the main thread after a short delay before
 * telling the adapter to redraw.
 */
package com.selnelor.work.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.selnelor.eeapp.R;
import com.selnelor.work.entity.schedual.EmployeeSchedualEntity;
import com.selnelor.work.ui.adapter.SchedualGridAdapter;
import com.selnelor.work.utils.TimeUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SchedualPagerFragment extends Fragment {

	private EmployeeSchedualEntity mEmployeeSchedual;
	private ArrayList<SchedualGridAdapter.SchedualGirdItem> mItems;
	private SchedualGridAdapter mAdapter;
	private Handler mHandler;

	private TextView mDateText;
	private GridView mGridView;

	private String[] mWeeks;

	private int morningColor;
	private int afternoonColor;
	private int eveningColor;

	/**
	 * Creates the fragment with the entity stored under "data" in its arguments, so it survives
	 * fragment recreation.
	 */
	public static SchedualPagerFragment getInstance(
			EmployeeSchedualEntity entity) {
		Log.d("SchedualPagerFragment", "getInstance:" + entity);
		SchedualPagerFragment fragment = new SchedualPagerFragment();
		Bundle data = new Bundle();
		data.putParcelable("data", entity);
		fragment.setArguments(data);

		return fragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("data", mEmployeeSchedual);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mEmployeeSchedual = getArguments().getParcelable("data");

		}
		if (savedInstanceState != null) {
			EmployeeSchedualEntity data = savedInstanceState
					.getParcelable("data");
		}

		mItems = new ArrayList<SchedualGridAdapter.SchedualGirdItem>();
		mHandler = new Handler(getActivity().getMainLooper());
		mWeeks = getResources().getStringArray(R.array.week);
		morningColor = getResources().getColor(R.color.morning);
		afternoonColor = getResources().getColor(R.color.afternoon);
		eveningColor = getResources().getColor(R.color.evening);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_schedual, null);
		mDateText = (TextView) v.findViewById(R.id.date_text);
		mGridView = (GridView) v.findViewById(R.id.grid_view);
		// The adapter shares mItems, so the later fill only needs notifyDataSetChanged.
		mAdapter = new SchedualGridAdapter(getActivity(), mItems);
		mGridView.setAdapter(mAdapter);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mDateText.setText(mEmployeeSchedual.getDate());
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Clearing first keeps the grid from doubling if the view is created again.
				mItems.clear();
				for (String week : mWeeks) {
					mItems.add(new SchedualGridAdapter.SchedualGirdItem(week,
							Color.BLUE, Color.RED, false));
				}
				String dayScheduals = mEmployeeSchedual.getSchedual();
				// Strips the first and last characters and splits on ", ", so "[0, 1, -1]" becomes
				// "0", "1" and "-1", one entry per day of the month.
				dayScheduals = dayScheduals.substring(1,
						dayScheduals.length() - 1);
				String[] daySchedual = dayScheduals.split(", ");
				Calendar cal = Calendar.getInstance(Locale.CHINA);
				try {
					Date date = TimeUtils.parseYearMonth2Date(mEmployeeSchedual
							.getDate());
					cal.setTime(date);

					int maxDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
					cal.set(Calendar.DAY_OF_MONTH, 1);
					int firstDay = cal.get(Calendar.DAY_OF_WEEK);
					int startDay = cal.getFirstDayOfWeek();
					// Blank cells before day 1: a month starting on Wednesday (4) with Sunday (1)
					// as first day of week gets 3 blanks.
					int index = firstDay - startDay;
					for (int i = 0; i < index; i++) {
						mItems.add(new SchedualGridAdapter.SchedualGirdItem("",
								-1, -1, true));

					}
					for (int i = 1; i <= maxDays; i++) {
						SchedualGridAdapter.SchedualGirdItem item = getSchedual(i, daySchedual);
						mItems.add(item);
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}
				mAdapter.notifyDataSetChanged();
			}
		}, 100);
	}

	private SchedualGridAdapter.SchedualGirdItem getSchedual(int date, String[] days) {
		SchedualGridAdapter.SchedualGirdItem item = new SchedualGridAdapter.SchedualGirdItem();
		item.text = String.valueOf(date);
		// Day numbers start at 1 and array slots at 0, so day 1 reads days[0].
		int index = date - 1;
		try {
			int dayScheduals = Integer.parseInt(days[index]);
			// Codes -1, 0, 1 and 2 pick gray, morning, afternoon and evening colors; any other
			// value, a missing entry or a non-number leaves the cell with the colors from the
			// no-argument constructor, since the exception is caught.
			switch (dayScheduals) {
			case -1:
				item.bgColor = Color.GRAY;
				item.textColor = Color.BLACK;
				break;
			case 0:
				item.bgColor = morningColor;
				item.textColor = Color.WHITE;
				break;
			case 1:
				item.bgColor = afternoonColor;
				item.textColor = Color.WHITE;
				break;
			case 2:
				item.bgColor = eveningColor;
				item.textColor = Color.WHITE;
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return item;
	}
}
