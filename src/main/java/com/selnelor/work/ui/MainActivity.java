/*
 * Hosts the app's four-tab home screen: a ViewPager filled by MainFragmentAdapter, with four
 * bottom navigation layouts that jump to a page when tapped. Any page change, whether from a swipe
 * or from setCurrentItem, arrives in onPageSelected, which recolours the bottom bar and tells the
 * selected fragment. On creation it also starts a service that cleans the log and APK folders, and
 * it schedules a storage permission request one second later. A launch or relaunch intent whose
 * "push_message" extra is 2002 opens the work report list. The back key returns to the first tab,
 * and on the first tab it exits only after a second press.
 */
package com.selnelor.work.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnelor.eeapp.R;
import com.selnelor.work.network.WMHJsonRequest;
import com.selnelor.work.service.CacheManagerService;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.adapter.MainFragmentAdapter;
import com.selnelor.work.utils.MyLog;
import com.selnelor.work.utils.PathUtils;
import com.selnelor.work.utils.PermissionUtil;

import java.util.ArrayList;

@SuppressLint({"NewApi", "ResourceAsColor"})
public class MainActivity extends WmhActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    // Time in milliseconds of the last back press that showed the exit notice; 0 means the next
    // press on the first tab always shows the notice first.
    private long exitTime = 0;
    // Page positions in the ViewPager; onClick, onKeyDown and setImgTextChange all rely on these
    // matching the adapter's page order.
    public static final int TAB_INDEX_MAIN_PAGE = 0;
    public static final int TAB_INDEX_MAIN_ORDER = 1;
    public static final int TAB_INDEX_MAIN_CUSTOMER = 2;
    public static final int TAB_INDEX_MAIN_MINE = 3;

    // Used as the offscreen page limit, so every other page stays alive while one is shown.
    public static final int TAB_COUNT = 4;
    // 主页面ViewPager
    private ViewPager mViewPager;
    private ImageView mPageImg, mOrderImg, mCustomerImg, mMineImg;
    private TextView mPageText, mOrderText, mCustomerText, mMineText;
    private Toolbar mToolbar;
    private Handler mHandler;

    // Set by a page fragment through setNewReportListener and told the report id in onNewIntent.
    private INewReportListener mNewReportListener;

    private MainFragmentAdapter mFragmentAdapter;
    private FragmentManager mFragmentManager;
    /**
     * 日志保持天数
     */
    private final int LOG_CLEAN_DAYS = 7;
    private PrefManager mPrefManager;

    // Built in onCreate and posted with a delay; onDestroy removes it so it cannot run after the
    // activity is gone.
    private Runnable mRequestPermissionRunnable;
    // Cancelled and cleared in onDestroy if it holds a request at that point.
    private WMHJsonRequest mJsonRequest;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Log.d(TAG, "==========onCreate========" + this);

        mToolbar = (Toolbar) findViewById(R.id.main_toolbar);
        // mToolbar must be assigned before this call, because the overridden setTitle(int) writes
        // straight to the toolbar.
        setTitle(R.string.app_name);

        setSupportActionBar(mToolbar);
        // get handler for main UI thread
        mHandler = new Handler(getMainLooper());
        // 初始化主页面ViewPage
        mViewPager = (ViewPager) findViewById(R.id.main_viewpager);
        // Registers this activity so onPageSelected runs for swipes as well as for setCurrentItem
        // calls.
        mViewPager.addOnPageChangeListener(this);

        mViewPager.setDrawingCacheQuality(4);
        mFragmentManager = getSupportFragmentManager();
        mFragmentAdapter = new MainFragmentAdapter(mFragmentManager);
        mViewPager.setAdapter(mFragmentAdapter);
        // With four tabs this limit keeps all three non-visible pages in memory, so switching tabs
        // does not rebuild fragments.
        mViewPager.setOffscreenPageLimit(MainActivity.TAB_COUNT);
        mViewPager.setCurrentItem(0);
        // 初始化底部导航按钮
        mPrefManager = PrefManager.getInstance(this.getApplicationContext());
        findViewById(R.id.main_navigation_page_layout).setOnClickListener(this);
        findViewById(R.id.main_navigation_customer_layout).setOnClickListener(this);
        findViewById(R.id.main_navigation_order_layout).setOnClickListener(this);
        findViewById(R.id.main_navigation_mine_layout).setOnClickListener(this);
        mPageText = (TextView) findViewById(R.id.main_page_text);
        mOrderText = (TextView) findViewById(R.id.main_order_text);
        mCustomerText = (TextView) findViewById(R.id.main_customer_text);
        mMineText = (TextView) findViewById(R.id.main_mine_text);
        mPageImg = (ImageView) findViewById(R.id.main_page_img);
        mOrderImg = (ImageView) findViewById(R.id.main_order_img);
        mCustomerImg = (ImageView) findViewById(R.id.main_customer_img);
        mMineImg = (ImageView) findViewById(R.id.main_mine_img);

        if (getIntent() != null) {
            // A missing extra yields -1, which never matches 2002, so a normal launch stays on the
            // home tab.
            int push_id = getIntent().getIntExtra("push_message", -1);
            if (2002 == push_id) {
                showReport();
            }
        }

        // Passes the log folder, APK folder and a seven-day retention to the cache service on
        // every creation of this activity.
        cleanLogAndApk();
        // 由于该页面为功能Fragment的宿主Activity, 所以该页面中进行一些具有普遍性的操作权限申请.
        mRequestPermissionRunnable = new Runnable() {
            @TargetApi(23)
            @Override
            public void run() {
                // True only after an earlier denial; then a short notice is shown and the system
                // prompt is asked for again directly.
                if (shouldShowRequestPermissionRationale("android.permission.READ_EXTERNAL_STORAGE")) {
                    Toast.makeText(MainActivity.this, R.string.permission_main_storage_notice, Toast.LENGTH_SHORT).show();

                    ArrayList<String> reqPerList = new ArrayList<String>();
                    // Collects only the storage permissions not yet held, so a partially granted
                    // set asks for the rest alone.
                    for (String permission : PERMISSIONS_STORAGE) {
                        if (!PermissionUtil.hasSelfPermission(MainActivity.this, permission)) {
                            reqPerList.add(permission);
                        }
                    }

                    // An empty list means everything was granted during the one-second delay, so
                    // no prompt is raised.
                    if (!reqPerList.isEmpty()) {
                        String[] reqPerArray = new String[reqPerList.size()];
                        reqPerList.toArray(reqPerArray);
                        requestPermissions(reqPerArray, 500);
                    }
                } else {
                    // On a first request the rationale check is false, so the explanatory dialog
                    // handles the request with the same code 500.
                    showRequestPermissionsDlg(getString(R.string.permissions_dlg_main_storage_notice), 500);
                }
            }
        };
        // Must come after the runnable is built, because the delayed post below uses that field.
        requestPermissions(); // 申请权限
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    // Does nothing when all storage permissions are already held; otherwise the prompt appears one
    // second after creation.
    private void requestPermissions() {
        // 检查是否有存储权限, 没有则申请
        if (!PermissionUtil.hasSelfPermission(this, PERMISSIONS_STORAGE)) {
            // 延迟一秒后再申请权限
            mHandler.postDelayed(mRequestPermissionRunnable, 1000l);
        }
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 500 matches the code used by both request paths in the runnable; other codes go to the
        // parent class.
        if (requestCode == 500) { // 申请存储权限的返回结果.
            // Only the first result is checked, so the toast reflects the first permission in the
            // requested array.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.permision_available_storage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.permissions_storage_not_granted, Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // The latest caller replaces any earlier listener; only one is held.
    public void setNewReportListener(INewReportListener listener) {
        Log.d(TAG, "setNewReportListener");
        mNewReportListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Taps outside the four navigation layouts fall to default and change nothing.
        switch (v.getId()) {
            case R.id.main_navigation_page_layout:
                mViewPager.setCurrentItem(TAB_INDEX_MAIN_PAGE);
                break;
            case R.id.main_navigation_order_layout:
                mViewPager.setCurrentItem(TAB_INDEX_MAIN_ORDER);
                break;
            case R.id.main_navigation_customer_layout:
                mViewPager.setCurrentItem(TAB_INDEX_MAIN_CUSTOMER);
                break;
            case R.id.main_navigation_mine_layout:
                mViewPager.setCurrentItem(TAB_INDEX_MAIN_MINE);
                break;
            default:
                break;
        }
    }

    // Lets fragments switch tabs; the change still goes through onPageSelected.
    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
    }

    private void showReport() {
        MyLog.i(TAG, "===ACT=====showReport========");
        Intent intent = new Intent();
        intent.setClass(this, WorkReportListActivity.class);
        startActivity(intent);
    }

    // Writes to the toolbar rather than the window title, since the toolbar is the action bar
    // here.
    public void setTitle(String title) {
        mToolbar.setTitle(title);
    }

    @Override
    public void setTitle(int resId) {
        setTitle(getString(resId));
    }

    public void onFragmentShow(int frag) {
        MyLog.i(TAG, "===ACT=====onFragmentShow========" + frag);
    }

    // 当点击手机上的物理键盘的时候根据当前显示的是主页还是在功能页面来执行不同的结束操作
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so the default handler does not also finish the
        // activity.
        boolean ret = false;
        // Only the down action of the back key is handled; every other key and action goes to the
        // parent.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 点击了返回键
            if (mViewPager.getCurrentItem() == TAB_INDEX_MAIN_PAGE) {
                // 主页面点击返回键，退出软件
                exit();
            } else {
                // 其他页面点击返回键，回到主页面
                back();
            }
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    // 双击退出操作
    private void exit() {
        // Example: first press at 10000 ms with exitTime 0 gives 10000 > 2000, so the notice shows
        // and exitTime becomes 10000; a press at 11500 gives 1500, so the activity finishes; a
        // press at 12500 instead gives 2500 and the notice shows again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            showMsg(R.string.exit_notice);
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    // 从子fragment退出的操作
    private void back() {
        // When the adapter returns null for the current page, the back key stays on the current
        // tab.
        Fragment fragment = mFragmentAdapter.getItem(mViewPager.getCurrentItem());
        if (fragment != null) {
            mViewPager.setCurrentItem(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "========onDestroy========");
        // Removes the pending permission runnable if the activity is destroyed within the
        // one-second delay.
        mHandler.removeCallbacks(mRequestPermissionRunnable);
        if (mJsonRequest != null) {
            mJsonRequest.cancel();
            mJsonRequest = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "========onSaveInstanceState========");
    }

    // Activity复用的时候onResume()前将执行该操作
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes the following getIntent call read the new extras, not
        // the ones from the first launch.
        setIntent(intent);
        MyLog.i(TAG, "===ACT=====onNewIntent========");
        if (intent != null) {
            int push_id = getIntent().getIntExtra("push_message", -1);
            if (2002 == push_id) {
                // May be null when the extra is absent; it is passed on unchanged.
                String reportIdPush = intent.getStringExtra("reportId");
                mNewReportListener.onNewReport(reportIdPush);
                showReport();
            }
        }
    }

    // Resolves the string resource and shows it as a short toast.
    public void showMsg(int resId) {
        showMsg(getString(resId));
    }

    public void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    // 跳转到登录页面
    public void loginOut(int state) {
        // The state value travels to LoginActivity as the "login_state" extra; this activity is
        // not finished here.
        Intent data = new Intent();
        data.setClass(this, LoginActivity.class);
        data.putExtra("login_state", state);
        startActivity(data);
    }

    // Implemented by a page that must refresh when a report push arrives while this activity is
    // already running.
    public interface INewReportListener {
        void onNewReport(String reportId);
    }

    private void cleanLogAndApk() {
        // The explicit setClass targets CacheManagerService directly, whatever the action string
        // is.
        Intent cleanService = new Intent("com.selnelor.work.service.CacheManager");
        cleanService.setClass(this, CacheManagerService.class);
        cleanService.putExtra("command", CacheManagerService.CMD_CLEAN_LOG);
        cleanService.putExtra("dir", PathUtils.getLogPath());
        cleanService.putExtra("apk", PathUtils.getApkRoot());
        cleanService.putExtra("clean_day", LOG_CLEAN_DAYS);
        startService(cleanService);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    // Runs after every page change, so the bottom bar always matches the visible page.
    @Override
    public void onPageSelected(int position) {
        setImgTextChange(position);
        // Calls onPageSelected on the fragment the adapter returns for the new position, letting
        // it refresh when shown.
        mFragmentAdapter.getItem(position).onPageSelected();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    // Gives the selected tab the logo colour and its "click" icon, and resets the other three to
    // the default colour and icons.
    private void setImgTextChange(int position) {
        int defaultTextColor = 0;
        // A position outside 0 to 3 matches no case and leaves the bar as it was.
        switch (position) {
            case TAB_INDEX_MAIN_PAGE:
                mPageText.setTextColor(getResources().getColor(R.color.logo));
                defaultTextColor = getResources().getColor(R.color.main_navigation_text_default);
                mOrderText.setTextColor(defaultTextColor);
                mCustomerText.setTextColor(defaultTextColor);
                mMineText.setTextColor(defaultTextColor);

                mPageImg.setImageResource(R.drawable.main_navigation_page_click);
                mOrderImg.setImageResource(R.drawable.main_order_bg);
                mCustomerImg.setImageResource(R.drawable.main_customer_bg);
                mMineImg.setImageResource(R.drawable.main_mine_bg);
                break;
            case TAB_INDEX_MAIN_ORDER:
                mOrderText.setTextColor(getResources().getColor(R.color.logo));
                defaultTextColor = getResources().getColor(R.color.main_navigation_text_default);
                mPageText.setTextColor(defaultTextColor);
                mCustomerText.setTextColor(defaultTextColor);
                mMineText.setTextColor(defaultTextColor);

                mPageImg.setImageResource(R.drawable.main_page_bg);
                mOrderImg.setImageResource(R.drawable.main_navigation_order_click);
                mCustomerImg.setImageResource(R.drawable.main_customer_bg);
                mMineImg.setImageResource(R.drawable.main_mine_bg);
                break;
            case TAB_INDEX_MAIN_CUSTOMER:
                mCustomerText.setTextColor(getResources().getColor(R.color.logo));
                defaultTextColor = getResources().getColor(R.color.main_navigation_text_default);
                mPageText.setTextColor(defaultTextColor);
                mOrderText.setTextColor(defaultTextColor);
                mMineText.setTextColor(defaultTextColor);

                mPageImg.setImageResource(R.drawable.main_page_bg);
                mOrderImg.setImageResource(R.drawable.main_order_bg);
                mCustomerImg.setImageResource(R.drawable.main_navigation_customer_click);
                mMineImg.setImageResource(R.drawable.main_mine_bg);
                break;
            case TAB_INDEX_MAIN_MINE:
                mMineText.setTextColor(getResources().getColor(R.color.logo));
                defaultTextColor = getResources().getColor(R.color.main_navigation_text_default);
                mPageText.setTextColor(defaultTextColor);
                mOrderText.setTextColor(defaultTextColor);
                mCustomerText.setTextColor(defaultTextColor);

                mPageImg.setImageResource(R.drawable.main_page_bg);
                mOrderImg.setImageResource(R.drawable.main_order_bg);
                mCustomerImg.setImageResource(R.drawable.main_customer_bg);
                mMineImg.setImageResource(R.drawable.main_navigation_mine_click);
                break;
			default:
				break;
        }
    }
}
