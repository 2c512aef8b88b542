/*
 * Shows a paged customer list with group selection, local filtering, server-side search and
 * pull-to-refresh. A page selection first loads the group list; once groups arrive, a customer
 * page request is posted. Each customer response is merged into mSourceCustomers (or into
 * mSearchCustomers while a search key is set) and copied into mTempCustomers. filterData narrows
 * mTempCustomers into mDisplayCustomers, and resetCustomerItems turns that into letter sections
 * and customer rows for the adapter. Requests run as runnables posted to mHandler, and the single
 * mRequest carries group id, lastId, direction and search key between triggers. startRequestGroup
 * and startRequestCustomer skip work while isLoading is set.
 */
package com.selnelor.work.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.base.WMHJsonParser;
import com.selnelor.work.entity.customer.CustomerGroupRequest;
import com.selnelor.work.entity.customer.CustomerGroupResponse;
import com.selnelor.work.entity.customer.CustomerItemEnttiy;
import com.selnelor.work.entity.customer.CustomerItemListRequest;
import com.selnelor.work.entity.customer.CustomerItemListResponse;
import com.selnelor.work.entity.customer.GroupEntity;
import com.selnelor.work.network.WMHJsonRequest;
import com.selnelor.work.network.WMHNetworkLoader;
import com.selnelor.work.network.WMHttpHeader;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.CustomerAddNewUserActivity;
import com.selnelor.work.ui.CustomerDetailsActivity;
import com.selnelor.work.ui.MainActivity;
import com.selnelor.work.ui.adapter.CustomerGroupPopupWindowAdapter;
import com.selnelor.work.ui.adapter.CustomerListItemAdapter;
import com.selnelor.work.ui.view.SideBar;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipeRefreshLoadLayout;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipyRefreshLayoutDirection;
import com.selnelor.work.ui.view.xlistview.XListView;
import com.selnelor.work.utils.DeviceUtils;
import com.selnelor.work.utils.MyLog;
import com.selnelor.work.utils.UrlUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerFragment  extends WmhPagerFragment  implements View.OnClickListener, AdapterView.OnItemClickListener,TextView.OnEditorActionListener,TextWatcher,XListView.IXListViewListener,SwipeRefreshLoadLayout.OnRefreshListener{


    private static final String TAG=CustomerFragment.class.getSimpleName();
    private ListView mListView;
    /**
     * Holds only the latest request built by any of the three request methods, so onStop and
     * onDestroyView can cancel it.
     */
    private WMHJsonRequest mJsonRequest;
    /**
     * Posted to mHandler with a delay rather than run directly; onStop removes all three runnables
     * so none fires while the fragment is stopped.
     */
    private Runnable mGroupRequestRunnable;
    private Runnable mCustomerRequestRunnable;
    /**
     * Filled lazily from the two stubs below on first use, and set back to null in onDestroyView
     * because they belong to the destroyed view tree.
     */
    private View mReloadView;
    private ViewStub mReloadViewStub;
    private ViewStub mNoDataViewStub;
    private View mNoDataView;

    /**
     * Mixed section-header and customer rows shown by mAdapter. The adapter keeps this same
     * instance, so the list is only cleared and refilled, in resetCustomerItems and onStart.
     */
    private ArrayList<CustomerListItemAdapter.Row> mDisplayItems;
    private Handler mHandler;

    private TextView mSearchText;
    private ImageButton mSearchDeleteBtn;
    private ImageButton mAddNewCustomerBtn;
    private SideBar mSideBar;
    private View mContainerView;

    private CustomerListItemAdapter mAdapter;
    private EditText mSearchEditText;
    /**
     * Set by startRequestGroup and startRequestCustomer. Cleared by the group and customer
     * responses or errors, and by onStop.
     */
    private boolean isLoading=false;


    /**
     * Server groups plus an "all" entry with id -1 at index 0. The popup adapter wraps this
     * instance, so it is changed in place, and an empty list means groups still need loading.
     */
    private ArrayList<GroupEntity> mGroups;
    /**
     * 源数据
     */
    private ArrayList<CustomerItemEnttiy> mSourceCustomers;
    /**
     * The set currently being filtered: a copy of mSourceCustomers normally, or of
     * mSearchCustomers while a server search is active. Its first and last ids drive paging.
     */
    private ArrayList<CustomerItemEnttiy> mTempCustomers;
    /**
     * Result of filterData; resetCustomerItems sorts it and builds rows from it.
     */
    private ArrayList<CustomerItemEnttiy> mDisplayCustomers;
    /**
     * Accumulated results of the server search for mRequest's search key; cleared when a new
     * search starts or the search box is emptied.
     */
    private ArrayList<CustomerItemEnttiy> mSearchCustomers;
    private CustomerGroupRequest mCustomerGroupRequest;
    //用于显示更多菜单
    private RelativeLayout mPopMoreView;
    private PopupWindow mPopupWindow;
    private CustomerGroupPopupWindowAdapter csutomerGruopPopupAdapter;
    /**
     * Screen size in pixels, used to size the group popup to half width and half height and to
     * place it.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    private PrefManager mPrefManager;
    /**
     * Shared paging request. Its group id, lastId, refresh flag and search key are set by
     * whichever trigger runs last before the customer runnable fires.
     */
    private CustomerItemListRequest mRequest;
    private Runnable mNewGroupRequestRunnable;
    /**
     * -1 selects the synthetic "all" group; onCustomerAdded refreshes only while this is -1.
     */
    private long mCurrentGroupId=-1;

    private SwipeRefreshLoadLayout mSwipeRefreshLayout;
    /**
     * Account seen when this fragment last loaded; onStart compares it with the stored account to
     * detect a switch.
     */
    private String mAccountRecord;
    /**
     * Set from the add-customer screen's result and replayed by onStart while still true. They are
     * cleared only after a successful group reload or a successful customer refresh.
     */
    private boolean isGroupAdded=false;
    private boolean isCustomerAdded=false;

    /**
     * Returns the fully qualified class name, unlike TAG, which is the simple name.
     */
    public static String tag(){
        return CustomerFragment.class.getName();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("customer_items",mSourceCustomers);
        outState.putParcelableArrayList("group_data",mGroups);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mPrefManager=PrefManager.getInstance(getActivity().getApplicationContext());
        mAccountRecord=mPrefManager.getAccount();
        if(savedInstanceState!=null){
            mSourceCustomers=savedInstanceState.getParcelableArrayList("customer_items");
            mGroups=savedInstanceState.getParcelableArrayList("group_data");
        }
        // Both lists may be absent on a first creation or missing from the bundle, so they fall
        // back to empty lists. Later code relies on them being non-null.
        if(mSourceCustomers==null){
            mSourceCustomers=new ArrayList<>();
        }
        if(mGroups==null){
            mGroups=new ArrayList<>();
        }
        mSearchCustomers=new ArrayList<>();
        mTempCustomers=new ArrayList<>();
        // The derived lists start as copies of the source, but mDisplayItems stays empty until
        // filterData runs, so a restored list shows no rows until the next filter or response.
        mTempCustomers.addAll(mSourceCustomers);
        mDisplayCustomers=new ArrayList<>();
        mDisplayCustomers.addAll(mTempCustomers);
        mDisplayItems=new ArrayList<>();
        // Bound to the main looper so posted runnables touch views on the UI thread. handleMessage
        // does nothing, so the handler is used only for delayed posts.
        mHandler=new TaskHandler(getActivity().getMainLooper());
        mCustomerGroupRequest=new CustomerGroupRequest();
        mCustomerGroupRequest.setVersionCode(DeviceUtils.getVersionCode(getActivity().getApplicationContext()));

        // 获取手机的分辨率
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenWidth=dm.widthPixels;
        mScreenHeight=dm.heightPixels;
        mGroupRequestRunnable=new Runnable() {
            @Override
            public void run() {
                startRequestGroup(mCustomerGroupRequest);
            }
        };
        mCustomerRequestRunnable =new Runnable() {
            @Override
            public void run() {
                startRequestCustomer();
            }
        };
        // requestAddGroupList declares JSONException from serializing the request, so the runnable
        // catches it here.
        mNewGroupRequestRunnable=new Runnable(){

            @Override
            public void run() {
                try {
                    requestAddGroupList(mCustomerGroupRequest);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        initPopupMenu();
        View root=inflater.inflate(R.layout.fragment_customer,container,false);
        mReloadViewStub=(ViewStub) root.findViewById(R.id.customer_reload_btn);
        mNoDataViewStub=(ViewStub) root.findViewById(R.id.customer_nodate_text);
        mSearchEditText=(EditText) root.findViewById(R.id.customer_search_edittext);
        mSearchText=(TextView) root.findViewById(R.id.customer_search_text);
        mSearchEditText.addTextChangedListener(this);
        mSearchEditText.setOnEditorActionListener(this);
        mAddNewCustomerBtn=(ImageButton)root.findViewById(R.id.customer_add_new_customer_btn);
        mAddNewCustomerBtn.setOnClickListener(this);
        mSearchDeleteBtn=(ImageButton) root.findViewById(R.id.customer_search_delete_btn);
        mSearchDeleteBtn.setOnClickListener(this);
        mAdapter = new CustomerListItemAdapter(getActivity(), mDisplayItems);
        mListView =(ListView) root.findViewById(R.id.customer_listview);
        mListView.setOnItemClickListener(this);
        mListView.setFastScrollEnabled(false);
        mListView.setAdapter(mAdapter);

        mSideBar = (SideBar) root.findViewById(R.id.sidrbar);
        mContainerView = root.findViewById(R.id.container_layout);
        // Touches on the container are forwarded to the side bar, so a letter tap beside the list
        // reaches it.
        mContainerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mSideBar.dispatchTouchEvent(event);
            }
        });
        TextView textView = (TextView) root.findViewById(R.id.dialog);

        // The side bar is given this overlay TextView and the list it controls; bringToFront keeps
        // the overlay above the list.
        mSideBar.setTextView(textView);
        textView.bringToFront();
        mSideBar.setListView(mListView);

        mSwipeRefreshLayout=(SwipeRefreshLoadLayout) root.findViewById(R.id.customer_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.logo);
        mSwipeRefreshLayout.setCloseRefreshLoad(false);
        // Both directions are enabled: onRefresh(direction) maps a top pull to startRefresh and a
        // bottom pull to startLoadMore.
        mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);

        // Page size 10, the current group (-1 is "all"), and lastId -1 to start from the first
        // page. A new view resets any search key on the previous request.
        mRequest=new CustomerItemListRequest();
        mRequest.setCount(10);
        mRequest.setGroupId(mCurrentGroupId);
        mRequest.setRefresh(true);
        mRequest.setVersionCode(DeviceUtils.getVersionCode(getActivity().getApplicationContext()));
        mRequest.setLastId(-1);
        return root;
    }

    /**
     * Visibility is changed only when it differs. Hiding uses INVISIBLE, so the side bar keeps its
     * layout space.
     */
    private void showSideBar(){
        if(mSideBar.getVisibility()!=View.VISIBLE){
            mSideBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideSideBar(){
        if(mSideBar.getVisibility()==View.VISIBLE){
            mSideBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides a shown reload button and starts the swipe spinner; resetView stops the spinner.
     */
    private void showLoadingView(){
        if(mReloadView!=null){
            mReloadView.setVisibility(View.GONE);
        }
        mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        if(!TextUtils.equals(mAccountRecord,mPrefManager.getAccount())){
            mAccountRecord=mPrefManager.getAccount();
            mCurrentGroupId=-1;
            mRequest.setGroupId(-1);
            mRequest.setLastId(-1);
            mRequest.setRefresh(true);
            mRequest.setSearchKey(null);
            mGroups.clear();
            mSourceCustomers.clear();
            mSearchCustomers.clear();
            mTempCustomers.clear();
            mDisplayCustomers.clear();
            mDisplayItems.clear();
            if(csutomerGruopPopupAdapter!=null){
                csutomerGruopPopupAdapter.notifyDataSetChanged();
            }
            mAdapter.notifyDataSetChanged();

        }
        // A pending group addition wins; its success handler then runs onCustomerAdded if a
        // customer was also added, so both flags are handled in order.
        if(isGroupAdded){
            onGroupAdded();
        }else if(isCustomerAdded) {
            onCustomerAdded();
        }
    }

    /**
     * Returns without doing anything if a group or customer load is running, so repeated triggers
     * do not stack requests.
     */
    private void startRequestGroup(CustomerGroupRequest request) {
        if(!isLoading) {
            isLoading=true;
            try {
                requestGroupList(request);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the group-list request. On code 200 with data, the server groups replace mGroups and
     * the "all" entry goes in front; example: 3 server groups give mGroups of size 4 with "all" at
     * index 0. Code 202 shows the message and logs out with 1001; any other code only shows the
     * message.
     */
    private void requestGroupList(CustomerGroupRequest request) throws JSONException {
        Log.d(TAG, "=========requestGroupList===========request=" + request.toJson());
        mJsonRequest=new WMHJsonRequest(UrlUtils.getCustomerGroupListUrl(), request.toJsonObj(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                // Cleared before the customer runnable is posted, so startRequestCustomer is not
                // blocked by this finished group load.
                isLoading=false;
                Log.d(TAG, "requestGroup : onResponse, json=" + json);
                CustomerGroupResponse response = (CustomerGroupResponse) WMHJsonParser.formJson(json,CustomerGroupResponse.class);
                if("200".equals(response.getCode())) {
                    mGroups.clear();
                    if( response.getData()!=null&& response.getData().size() > 0) {
                        mGroups.addAll(response.getData());
                        GroupEntity group=new GroupEntity();
                        group.setName(getString(R.string.group_all));
                        group.setId(-1);
                        mGroups.add(0,group);
                        // The return skips resetView, so the spinner keeps turning until the
                        // customer response arrives.
                        mHandler.postDelayed(mCustomerRequestRunnable, 200);
                        return;
                    }
                    // A 200 with no groups leaves mGroups empty, which leads to the reload view
                    // below.
                    resetView();
                } else if("202".equals(response.getCode())){
                    resetView();
                    ((MainActivity)getActivity()).showMsg(response.getMsg());
                    ((MainActivity)getActivity()).loginOut(1001);
                }else {
                    resetView();
                    ((MainActivity)getActivity()).showMsg(response.getMsg());
                }
                // The reload view appears only when no groups are known, so a failure after an
                // earlier success keeps the old groups and hides nothing.
                if (mGroups.isEmpty()) {
                    showReloadView();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading=false;
                resetView();
                MyLog.d(TAG, "requestGroupSubmit : onErrorResponse, e=" + error);
                ((MainActivity)getActivity()).showMsg(R.string.msg_groups_error);
                if (mGroups.isEmpty()) {
                    showReloadView();
                }
            }
        });
        mJsonRequest.addHeader(WMHttpHeader.KEY_UUID, PrefManager.getInstance(getActivity().getApplicationContext()).getLocalUUID());
        WMHNetworkLoader.getInstance(getActivity().getApplicationContext()).addToRequestQueue(mJsonRequest);
    }

    /**
     * Runs after the add-customer screen reports a new group. isGroupAdded is cleared only on
     * success. A customer added in the same visit is refreshed after the groups. isLoading is
     * left alone, so a customer refresh that is running keeps its lock.
     */
    private void requestAddGroupList(CustomerGroupRequest request) throws JSONException {
        Log.d(TAG, "=========requestAddGroupList===========request=" + request.toJson());
        mJsonRequest = new WMHJsonRequest(UrlUtils.getCustomerGroupListUrl(), request.toJsonObj(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                Log.d(TAG, "requestAddGroupList : onResponse, json=" + json);
                CustomerGroupResponse response = (CustomerGroupResponse) WMHJsonParser.formJson(json, CustomerGroupResponse.class);
                if ("200".equals(response.getCode())) {
                    // Cleared before the data check, so even a 200 with an empty list ends the
                    // pending group addition.
                    isGroupAdded=false;
                    mGroups.clear();
                    if (response.getData() != null && response.getData().size() > 0) {
                        mGroups.addAll(response.getData());
                        GroupEntity group = new GroupEntity();
                        group.setName(getString(R.string.group_all));
                        group.setId(-1);
                        mGroups.add(0, group);
                        // Refreshes customers only after the new groups are in place.
                        if(isCustomerAdded){
                            onCustomerAdded();
                        }
                        return;
                    }
                } else if ("202".equals(response.getCode())) {
                    resetView();
                    ((MainActivity) getActivity()).showMsg(response.getMsg());
                    ((MainActivity) getActivity()).loginOut(1001);
                } else {
                    resetView();
                    ((MainActivity) getActivity()).showMsg(response.getMsg());
                }
                // An empty 200 reaches here without resetView and shows the reload view.
                if (mGroups.isEmpty()) {
                    showReloadView();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                resetView();
                MyLog.d(TAG, "requestAddGroupList : onErrorResponse, e=" + error);
                ((MainActivity) getActivity()).showMsg(R.string.msg_groups_error);
                if (mGroups.isEmpty()) {
                    showReloadView();
                }
            }
        });
        mJsonRequest.addHeader(WMHttpHeader.KEY_UUID, PrefManager.getInstance(getActivity().getApplicationContext()).getLocalUUID());
        WMHNetworkLoader.getInstance(getActivity().getApplicationContext()).addToRequestQueue(mJsonRequest);
    }
    /**
     * Same isLoading guard as startRequestGroup. A trigger that arrives during a load is dropped,
     * not queued.
     */
    private synchronized void startRequestCustomer() {
        if(!isLoading) {
            isLoading=true;
            try {
                requestCustomerItemList();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends mRequest and merges the page into the list that matches the search state. A refresh
     * prepends (addAll at index 0) and a load-more appends. Example: source of 10 plus a load-more
     * page of 10 gives 20 entries, and the list scrolls to the last row.
     */
    private void requestCustomerItemList() throws JSONException {
        Log.d(TAG, "requestCustomerItemList : " + mRequest.toJson());
        mJsonRequest=new WMHJsonRequest(UrlUtils.getCustomerItemListUrl(), mRequest.toJsonObj(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                resetView();
                isLoading=false;
                Log.d(tag(), "requestCustomerItemList : onResponse, json=" + json);
                CustomerItemListResponse response=(CustomerItemListResponse) WMHJsonParser.formJson(json, CustomerItemListResponse.class);
                if("200".equals(response.getCode())) {
                    // Without a search key the merged source is filtered by the current search-box
                    // text. With a key, filterData(null) shows every server search result
                    // unfiltered.
                    if(TextUtils.isEmpty(mRequest.getSearchKey())){
                        if(mRequest.isRefresh()){
                            mSourceCustomers.addAll(0,response.getData());
                        }else{
                            mSourceCustomers.addAll(response.getData());
                        }
                        mTempCustomers.clear();
                        mTempCustomers.addAll(mSourceCustomers);
                        filterData(mSearchEditText.getText().toString());
                    }else{
                        if(mRequest.isRefresh()){
                            mSearchCustomers.addAll(0,response.getData());
                        }else{
                            mSearchCustomers.addAll(response.getData());
                        }
                        mTempCustomers.clear();
                        mTempCustomers.addAll(mSearchCustomers);
                        filterData(null);
                    }
                    if(mRequest.isRefresh()){
                        // A successful refresh is what ends a pending customer addition.
                        isCustomerAdded=false;
                        mListView.setSelection(0);
                    }else{
                        mListView.setSelection(mAdapter.getCount()-1);
                    }
                    // An empty result shows the no-data text; otherwise the reload and no-data
                    // views are hidden and the side bar is shown.
                    if(mTempCustomers.isEmpty()){
                        showNoDataView(R.string.customer_nodata);
                    }else{
                        hideView();
                        showSideBar();
                    }
                }else if("202".equals(response.getCode())){
                    ((MainActivity)getActivity()).showMsg(R.string.login_status_error);
                    ((MainActivity)getActivity()).loginOut(1001);
                    // Code 202 logs out. Both failure codes show the reload view only when nothing
                    // is listed yet, keeping existing rows otherwise.
                    if(mTempCustomers.isEmpty()){
                        showReloadView();
                        hideSideBar();
                    }
                } else{
                    if(mTempCustomers.isEmpty()){
                        showReloadView();
                        hideSideBar();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                resetView();
                isLoading=false;
                // During a search the visible list is rebuilt from the search results so far.
                // onEditorAction clears them first, so a failed new search usually leaves it empty
                // and shows the reload view.
                if(!TextUtils.isEmpty(mRequest.getSearchKey())){
                    mTempCustomers.clear();
                    mTempCustomers.addAll(mSearchCustomers);
                    filterData(null);
                }
                if(mTempCustomers.isEmpty()){
                    showReloadView();
                    hideSideBar();
                }
                MyLog.d(tag(), "requestCustomerSubmit : onErrorResponse, e=" + error);
            }
        });
        mJsonRequest.addHeader(WMHttpHeader.KEY_UUID, PrefManager.getInstance(getActivity().getApplicationContext()).getLocalUUID());
        WMHNetworkLoader.getInstance(getActivity().getApplicationContext()).addToRequestQueue(mJsonRequest);
    }

    /**
     * Sorts mDisplayCustomers with the entity's own ordering, then walks it and adds a section row
     * whenever the first letter changes. This relies on the sort keeping equal first letters
     * together; otherwise a letter would get a second header. Example: full pinyin "li", "liu",
     * "wang", "" gives L, li, liu, W, wang, #, "" when sorted in that order.
     */
    private void resetCustomerItems() {
        Collections.sort(mDisplayCustomers);

        mDisplayItems.clear();
        String previousLetter = null;
        Pattern letterPattern = Pattern.compile("[A-Za-z]");
        for(CustomerItemEnttiy enttiy : mDisplayCustomers) {
            String py = enttiy.getAllPinYin();
            String firstLetter = "#";
            if(!TextUtils.isEmpty(py)) {
                // Locale.UK fixes the upper-casing rule so the device locale cannot change the
                // result.
                firstLetter = py.substring(0, 1).toUpperCase(Locale.UK);
            }

            // Digits, symbols and non-Latin first characters all fall into the "#" section.
            if(!letterPattern.matcher(firstLetter).matches()){
                firstLetter = "#";
            }
            if (!firstLetter.equals(previousLetter)) {
                mDisplayItems.add(new CustomerListItemAdapter.Section(firstLetter));
            }

            mDisplayItems.add(new CustomerListItemAdapter.CustomerItem(enttiy));
            previousLetter = firstLetter;
        }

        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels only the latest request, so its callbacks do not touch views that are gone. The
        // stub-backed views are dropped and inflated again from the new stubs.
        if(mJsonRequest!=null&&!mJsonRequest.isCanceled()){
            mJsonRequest.cancel();
        }
        mJsonRequest=null;
        mReloadView=null;
        mNoDataView=null;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // The reload button's listener is attached in showReloadView, so this case is
            // reachable only after that view exists.
            case R.id.reload_btn:
                reload();
                break;
            case R.id.customer_add_new_customer_btn:
                startNewCostomerAct();
                break;
            case R.id.customer_search_delete_btn:
                // Clearing the text fires onTextChanged with an empty value, which ends any server
                // search and restores the full source list.
                mSearchEditText.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Code 106 is matched in onActivityResult to read the group and customer flags.
     */
    private void startNewCostomerAct() {
        Intent intent=new Intent();
        intent.setClass(getActivity(), CustomerAddNewUserActivity.class);
        startActivityForResult(intent,106);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
    }

    @Override
    public void onStop() {
        super.onStop();
        mHandler.removeCallbacks(mCustomerRequestRunnable);
        mHandler.removeCallbacks(mGroupRequestRunnable);
        mHandler.removeCallbacks(mNewGroupRequestRunnable);
        if(mJsonRequest!=null&&!mJsonRequest.isCanceled()){
            mJsonRequest.cancel();
        }
        mJsonRequest=null;
        isLoading = false;
        resetView();
    }

    /**
     * Only stops the swipe spinner; the reload and no-data overlays are handled separately.
     */
    private void resetView(){
        mSwipeRefreshLayout.setRefreshing(false);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 106 is the add-customer screen. "data1" and "data2" set flags, acted on here
        // (the result comes after onStart) and again by onStart while they stay set.
        if (Activity.RESULT_OK == resultCode) {
            if (106 == requestCode&&data!=null) {
                isGroupAdded=data.getBooleanExtra("data1",false);
                isCustomerAdded=data.getBooleanExtra("data2",false);
                if(isGroupAdded){
                    onGroupAdded();
                }else if(isCustomerAdded) {
                    onCustomerAdded();
                }
            }
        }else{
            // Non-OK results go to super. OK results for other request codes are not passed on.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * Reloads whatever failed first: groups when none are known, otherwise customers. Both are
     * delayed by one second after the spinner starts.
     */
    private void reload() {
        showLoadingView();
        if(mGroups.isEmpty()){
            mHandler.postDelayed(mGroupRequestRunnable, 1000);
        }else{
            mHandler.postDelayed(mCustomerRequestRunnable, 1000);
        }
    }

    private void hideView(){
        if(mReloadView!=null){
            mReloadView.setVisibility(View.GONE);
        }
        if(mNoDataView!=null){
            mNoDataView.setVisibility(View.GONE);
        }
    }
    /**
     * Inflates the stub once per view; after onDestroyView nulls mReloadView, the new view's stub
     * is inflated. After inflation the stub's setVisibility applies to the inflated view, and
     * setEmptyView lets the list show the button only while the adapter is empty.
     */
    private void showReloadView() {
        if(mNoDataView!=null){
            mNoDataView.setVisibility(View.INVISIBLE);
        }
        if (mReloadView == null) {
            mReloadView = ((Button) mReloadViewStub.inflate().findViewById(R.id.reload_btn));
        }
        mReloadViewStub.setVisibility(View.VISIBLE);
        mListView.setEmptyView(mReloadView);
        mReloadView.setOnClickListener(this);
    }
    /**
     * Hides a reload button and shows the no-data view with the given message, inflating its stub
     * on first use. Like the reload view, it shows only while the list adapter is empty.
     */
    private void showNoDataView(int resId){
        if(mReloadView!=null){
            mReloadView.setVisibility(View.INVISIBLE);
        }
        if(mNoDataView==null){
            mNoDataView =mNoDataViewStub.inflate();
        }
        TextView textView=((TextView)mNoDataView.findViewById(R.id.nodata_text));
        textView.setText(resId);
        mNoDataView.setVisibility(View.VISIBLE);
        mListView.setEmptyView(mNoDataView);
    }
    /**
     * The popup is half the screen in each dimension and focusable, so outside touches and back
     * dismiss it. Its adapter wraps mGroups itself.
     */
    private void initPopupMenu(){
        mPopMoreView =(RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.customer_group_popup_window, null);
        ListView listview=(ListView) mPopMoreView.findViewById(R.id.customer_group_popup_listview);
        csutomerGruopPopupAdapter=new CustomerGroupPopupWindowAdapter(getActivity(),mGroups);
        mPopupWindow=new PopupWindow(mPopMoreView, mScreenWidth/2, mScreenHeight / 2);
        // 设置弹出窗体可获取焦点
        mPopupWindow.setFocusable(true);
        // 设置点击窗体外部可关闭
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());//PopupWindow不添加背景制作透明时无法dismiss。
        listview.setOnItemClickListener(new GroupItemClick());
        listview.setAdapter(csutomerGruopPopupAdapter);
    }

    /**
     * Offsets are in pixels: half the screen width minus 8, and 8 minus the toolbar height. This
     * lifts the drop-down from below the toolbar to near its top. Example: width 1080 and toolbar
     * 168 give xoff 532 and yoff -160. Nothing shows until groups are loaded.
     */
    private void showMoreMenu(){
        int xoff=mScreenWidth/2-8;
        int toolbarH=((MainActivity)getActivity()).getToolbar().getHeight();
        int yoff=8-toolbarH;
        if(!mGroups.isEmpty()){
            mPopupWindow.showAsDropDown(((MainActivity)getActivity()).getToolbar(),xoff,yoff);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int type=mAdapter.getItemViewType(position);
        // view type 1 is a customer row, other types are section headers
        if(1==type){
            // Only customer rows reach here, so the cast to CustomerItem holds. The chosen entity
            // is passed to the details screen as "customer_data".
            CustomerItemEnttiy customer=((CustomerListItemAdapter.CustomerItem)mAdapter.getItem(position)).customerItemEnttiy;
            Intent intent=new Intent();
            intent.setClass(getActivity(),CustomerDetailsActivity.class);
            intent.putExtra("customer_data",customer);
            startActivityForResult(intent,105);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
        }
    }

    /**
     * An empty filter keeps all of mTempCustomers. Otherwise a customer is kept if the text is a
     * case-sensitive substring of its short pinyin, full pinyin, name or mobile; the else-if chain
     * adds it at most once. Example: "138" keeps anyone whose mobile contains 138.
     */
    private void filterData(String filterStr){
        mDisplayCustomers.clear();
        if(TextUtils.isEmpty(filterStr)){
            mDisplayCustomers.addAll(mTempCustomers);
        }else{
            for(CustomerItemEnttiy customer : mTempCustomers) {

                if (customer.getPinyin().contains(filterStr)) {
                    mDisplayCustomers.add(customer);
                } else if (customer.getAllPinYin().contains(filterStr)) {
                    mDisplayCustomers.add(customer);
                } else if (customer.getName().contains(filterStr)) {
                    mDisplayCustomers.add(customer);
                } else if (customer.getMobile().contains(filterStr)){
                    mDisplayCustomers.add(customer);
                }
            }
        }
        // The no-data message appears only when there was data and the filter removed all of it.
        // An empty source is left to the response handlers.
        if(!mTempCustomers.isEmpty()&&mDisplayCustomers.isEmpty()){
            if(TextUtils.isEmpty(filterStr)){
                showNoDataView(R.string.customer_nodata);
            }else{
                showNoDataView(R.string.customer_not_found);
            }
        }
        resetCustomerItems();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Each keystroke filters locally and sends no request; only the editor action starts a server
     * search. Emptying the box drops the search key and returns to the source list.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(TextUtils.isEmpty(s)){
            mRequest.setSearchKey(null);
            mSearchCustomers.clear();
            mTempCustomers.clear();
            mTempCustomers.addAll(mSourceCustomers);
        }
        filterData(s.toString());
    }

    /**
     * Shows the delete button while text is present and the hint text otherwise.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if(!TextUtils.isEmpty(s)){
            mSearchDeleteBtn.setVisibility(View.VISIBLE);
            mSearchText.setVisibility(View.GONE);
        }else{
            mSearchDeleteBtn.setVisibility(View.GONE);
            mSearchText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        startRefresh();
    }

    @Override
    public void onLoadMore() {
        startLoadMore();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(!TextUtils.isEmpty(mSearchEditText.getText())&&(actionId == EditorInfo.IME_ACTION_SEARCH||(null != event && KeyEvent.KEYCODE_ENTER == event.getKeyCode()))){
            mSearchCustomers.clear();
            mRequest.setSearchKey(mSearchEditText.getText().toString());
            mRequest.setLastId(-1);
            mRequest.setRefresh(true);
            showLoadingView();
            mHandler.postDelayed(mCustomerRequestRunnable, 100);
            return true;
        }
        return false;
    }


    /**
     * Sends the id of the first entry in mTempCustomers as lastId and prepends the response.
     * Example: first id 57 gives lastId 57. With no entries, lastId keeps its previous value.
     */
    private void startRefresh() {
        mRequest.setRefresh(true);
        if(!mTempCustomers.isEmpty()){
            mRequest.setLastId(mTempCustomers.get(0).getId());
        }
        mHandler.postDelayed(mCustomerRequestRunnable, 100);
    }

    /**
     * Sends the last entry's id as lastId and appends the response. Example: 20 entries with last
     * id 120 give lastId 120.
     */
    private void startLoadMore() {
        mRequest.setRefresh(false);
        if(!mTempCustomers.isEmpty()){
            mRequest.setLastId(mTempCustomers.get(mTempCustomers.size()-1).getId());
        }
        mHandler.postDelayed(mCustomerRequestRunnable,100);
    }
    /**
     * Refetches groups after 300 ms without the isLoading guard, so it can run next to a customer
     * load.
     */
    private void onGroupAdded(){
        mHandler.postDelayed(mNewGroupRequestRunnable, 300);
    }

    /**
     * Refreshes only under the "all" group. In another group isCustomerAdded stays set and onStart
     * replays it later.
     */
    private void onCustomerAdded(){
        if(-1==mCurrentGroupId){
            if(!mTempCustomers.isEmpty()){
                mRequest.setLastId(mTempCustomers.get(0).getId());
            }
            mRequest.setRefresh(true);
            mHandler.postDelayed(mCustomerRequestRunnable, 300);
        }
    }

    @Override
    public void onPageSelected() {
        Log.d(TAG, "==========onPageSelected=========");
        if (mGroups.isEmpty()) {
            showLoadingView();
            mHandler.postDelayed(mGroupRequestRunnable, 500);
        } else if(mSourceCustomers.isEmpty()){
            showLoadingView();
            mHandler.postDelayed(mCustomerRequestRunnable, 500);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_customer_filter, menu);
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                if(null!=getActivity()){
                    View v = getActivity().findViewById(R.id.action_filter);
                    if(v!=null){
                        v.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                return false;
                            }
                        });
                    }
                }
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The filter action opens the group popup, which showMoreMenu skips until groups are
            // loaded.
            case R.id.action_filter:
                showMoreMenu();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if(direction==SwipyRefreshLayoutDirection.TOP){
            startRefresh();
        }else{
            startLoadMore();
        }
    }

    /**
     * Picking a group always updates the title, but reloads only when the id differs from
     * mCurrentGroupId.
     */
    private class GroupItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mPopupWindow.dismiss();
            GroupEntity entity=(GroupEntity)csutomerGruopPopupAdapter.getItem(position);
            ((MainActivity)getActivity()).setTitle(entity.getName());
            if(mCurrentGroupId!=entity.getId()) {
                mCurrentGroupId=entity.getId();
                // Clearing the text runs onTextChanged first, which copies the old source into
                // mTempCustomers before the source is cleared below. The old group's rows stay
                // shown until the new group's response rebuilds the list.
                mSearchEditText.getEditableText().clear();
                mSourceCustomers.clear();
                mRequest.setGroupId(entity.getId());
                mRequest.setLastId(-1);
                mRequest.setRefresh(true);
                mRequest.setSearchKey(null);
                mHandler.postDelayed(mCustomerRequestRunnable, 100);
            }
        }
    }

    /**
     * Handler bound to an explicit looper; its handleMessage does nothing, so it serves only to
     * post runnables.
     */
    private class TaskHandler extends Handler {

        public TaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
        }
    }
}
