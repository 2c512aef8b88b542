/*
 * Read-only detail screen for one work report, which arrives as the parcelable extra "report_data"
 * put there by WorkReportListActivity.onItemClick. onCreate looks up all the value views first,
 * then initText fills them from the report. Counts use the person string, amounts use the money
 * string and the percent gets a trailing "%". The remark row is hidden when there is no remark,
 * and otherwise its label part is tinted with mColorSpan. Back, from either the toolbar or the
 * hardware key, finishes with an exit animation that mirrors the entry animation used by the list.
 */
package com.selnelor.work.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.selnelor.eeapp.R;
import com.selnelor.work.entity.order.WorkReportEntity;
import com.selnelor.work.utils.WmhTextUtils;

public class WorkReportDetailsActivity extends AppCompatActivity {
    private WorkReportEntity mReport;
    private TextView mReportDate;
    private TextView mTotalCustomer;
    private TextView mNewCustomer;
    private TextView mNurseNumber;
    private TextView mContactNumber;
    private TextView mTotalConsumption;
    private TextView mTotalExpense;
    private TextView mTaskPercent;
    private TextView mRemark;
    private Toolbar mToolbar;
    /**
     * One span object built in onCreate from report_text_color; getFormatStr applies it to colour
     * the label of the remark line.
     */
    private ForegroundColorSpan mColorSpan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.work_report_item_details);
        mToolbar = (Toolbar) findViewById(R.id.work_report_detail_toolbar);
        mToolbar.setTitle(R.string.report_detail_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        int color = getResources().getColor(R.color.report_text_color);
        mColorSpan = new ForegroundColorSpan(color);

        mReportDate = (TextView) findViewById(R.id.work_report_detail_time_obtain_text);
        mTotalCustomer = (TextView) findViewById(R.id.work_report_detail_customer_amount_obtain_text);
        mNewCustomer = (TextView) findViewById(R.id.work_report_detail_new_customer_obtain_text);
        mNurseNumber = (TextView) findViewById(R.id.work_report_detail_nurse_obtain_text);
        mContactNumber = (TextView) findViewById(R.id.work_report_detail_track_obtain_text);
        mTotalConsumption = (TextView) findViewById(R.id.work_report_detail_consumption_obtain_text);
        mTotalExpense = (TextView) findViewById(R.id.work_report_detail_expense_obtain_text);
        mTaskPercent = (TextView) findViewById(R.id.work_report_detail_percent_obtain_text);
        mRemark = (TextView) findViewById(R.id.work_report_detail_remark_obtain_text);

        // Must run after every findViewById above, because it writes straight into those fields.
        initText();

        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    /**
     * fade_in with slide_out_right reverses the slide_in_right with fade_out that the list uses
     * when it opens this screen.
     */
    private void goBack(){
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down event is taken, so a single back press finishes once; the true return
        // stops the default back handling from running as well.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the report once and formats each field for display. For example, a task percent of 85
     * is shown as "85%".
     */
    private void initText(){
        if(getIntent() != null){
            mReport = getIntent().getParcelableExtra("report_data");

            mReportDate.setText(mReport.getReportDate());
            mTotalCustomer.setText(String.format(getString(R.string.report_string_person), String.valueOf(mReport.getTotalCustomer())));
            mNewCustomer.setText(String.format(getString(R.string.report_string_person), String.valueOf(mReport.getNewCustomer())));
            mNurseNumber.setText(String.valueOf(mReport.getNurseNumber()));
            mContactNumber.setText(String.valueOf(mReport.getContactNumber()));
            mTotalConsumption.setText(String.format(getString(R.string.report_string_money, WmhTextUtils.getPriceString(mReport.getTotalConsumption()))));
            mTotalExpense.setText(String.format(getString(R.string.report_string_money, WmhTextUtils.getPriceString(mReport.getTotalExpense()))));
            mTaskPercent.setText(new StringBuilder().append(mReport.getTaskPercent()).append("%").toString());

            // TextUtils.isEmpty is true for both null and "", and in either case the whole remark
            // row is removed with GONE rather than left showing an empty label.
            if(!TextUtils.isEmpty(mReport.getRemark())) {
                mRemark.setText(getFormatStr(R.string.report_detail_remark_text, mReport.getRemark()));
            }else{
                findViewById(R.id.work_report_detail_remark_layout).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills data into the resource format and colours everything from index 0 through the first
     * ':' inclusive. For example, a format "Remark:%s" with data "late" gives "Remark:late", and
     * the colon sits at index 6, so the span covers 0..7, which is "Remark:". The index is taken
     * from the unformatted string, so it only matches when the colon comes before the placeholder.
     * With no colon, indexOf gives -1 and the span is empty.
     */
    private SpannableString getFormatStr(int resId, String data) {
        String strFormat = getString(resId);
        SpannableString value = new SpannableString(String.format(strFormat, data));
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the label from taking on the
        // colour.
        value.setSpan(mColorSpan, 0, strFormat.indexOf(":") + 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return value;
    }
}
