/*
 * Shows a paged list of cards fetched from the server, with pull-down to reload from the start,
 * pull-up to load the next page of 10, and a menu that switches the card type. Each request is
 * built from one reused CardListRequest. Its response fills mProjects, and filter() then copies
 * mProjects into mDisplayProjects, the list the adapter draws. mStratIndex tracks the paging
 * offset, and isLoading drops any new request while one is pending. Depending on the result, the
 * response callbacks show a reload button, a no-data text or the list. onStop cancels pending
 * work.
 */
package com.selnelor.work.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnelor.eeapp.R;
import com.selnelor.work.entity.base.WMHJsonParser;
import com.selnelor.work.entity.card.CardEntity;
import com.selnelor.work.entity.card.CardListRequest;
import com.selnelor.work.entity.card.CardListResponse;
import com.selnelor.work.entity.card.ProjectEntity;
import com.selnelor.work.network.WMHJsonRequest;
import com.selnelor.work.network.WMHNetworkLoader;
import com.selnelor.work.network.WMHttpHeader;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.CardDetailsActivity;
import com.selnelor.work.ui.CardListActivity;
import com.selnelor.work.ui.IntegratedCardProjectDetailActivity;
import com.selnelor.work.ui.LoginActivity;
import com.selnelor.work.ui.adapter.CardListAdapter;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipeRefreshLoadLayout;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipyRefreshLayoutDirection;
import com.selnelor.work.utils.DeviceUtils;
import com.selnelor.work.utils.MyLog;
import com.selnelor.work.utils.UrlUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运营总部名片列表 CardHeadquarterFragment.java
 */
public class CardHeadquarterFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		SwipeRefreshLoadLayout.OnRefreshListener, OnFragmentShow {

	private static final String TAG = CardHeadquarterFragment.class
			.getSimpleName();

	/**
	 * Every card received for the current type since the last refresh or menu choice, in arrival
	 * order; saved and restored across instance state.
	 */
	private ArrayList<CardEntity> mProjects;

	/**
	 * The list the adapter holds; it is refilled from mProjects by filter(), so it is this list,
	 * not mProjects, that the screen shows.
	 */
	private ArrayList<CardEntity> mDisplayProjects;

	private ListView mCardListView;

	private CardListAdapter mCardAdapter;

	/**
	 * Runs on the main looper, so the delayed start and reload runnables touch views on the UI
	 * thread; onStop removes both.
	 */
	private Handler mHandler;

	private Runnable mReloadRunnable;

	/**
	 * Set while a list request is pending. It is cleared in both response callbacks, in onStop and
	 * on a menu choice,
	 * so only one request runs at a time.
	 */
	private boolean isLoading = false;

	private WMHJsonRequest mCardListJsonRequest;

	private SwipeRefreshLoadLayout mSwipeRefreshLayout;

	/**
	 * Set when a pull from the bottom starts a page load; the next hideView call shows the
	 * end-of-loading toast once and clears it.
	 */
	private boolean isBottom = false;

	private View mReloadView;
	private ViewStub mReloadViewStub;

	private View mNoDataView;
	private ViewStub mNoDataViewStub;

	private CardListRequest mCardListRequest;

	/**
	 * Offset sent as the start of the next bottom page: the count of cards received since the last
	 * refresh. For example, a refresh returning 10 and a page returning 7 leave it at 17, so the
	 * next page starts at 17.
	 */
	private int mStratIndex = 0;

	private Runnable mStartRunnable;
	/**
	 * Sent as the card type of every request and used to pick the toolbar title; -1 (ALL) until a
	 * menu item is chosen.
	 */
	private int                  currentCardType = -1;//当前显示的列表类型
	private final int ALL = -1;
	private static final int TREATMENT = 0;
	private static final int INTEGRATED = 1;
	private static final int MEMBER = 2;

	private int noDataText;
	/**
	 * Set by a menu choice so that an empty result shows text for the chosen type; showNoDataView
	 * clears it.
	 */
	private boolean isMenuFilter = false;
	/**
	 * Set by the reload button so that a failed retry shows an error toast; cleared when a success
	 * or that error arrives.
	 */
	private boolean isReload = false;

	/**
	 * Both lists are saved so a recreated fragment can show them again; onStart skips the
	 * automatic load when mProjects comes back non-empty.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("headquarter_projects", mProjects);
		outState.putParcelableArrayList("display_projects", mDisplayProjects);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		{
			if (savedInstanceState != null) {
				mProjects = savedInstanceState
						.getParcelableArrayList("headquarter_projects");
				mDisplayProjects = savedInstanceState
						.getParcelableArrayList("display_projects");
			}
			if (mProjects == null) {
				mProjects = new ArrayList<CardEntity>();
			}

			if (mDisplayProjects == null) {
				mDisplayProjects = new ArrayList<CardEntity>();
			}
			mCardAdapter = new CardListAdapter(getActivity(), mDisplayProjects);
			// Resume paging after the restored cards instead of starting again at 0.
			mStratIndex = mProjects.size();
			mHandler = new Handler(getActivity().getMainLooper());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_headquarter_card,
				container, false);
		{
			mReloadViewStub = (ViewStub) root
					.findViewById(R.id.card_headquarter_reload_btn);
			mNoDataViewStub = (ViewStub) root
					.findViewById(R.id.card_headquarter_nodate_text);

			mSwipeRefreshLayout = (SwipeRefreshLoadLayout) root
					.findViewById(R.id.card_headquarter_swipe_refresh_layout);
			mSwipeRefreshLayout.setOnRefreshListener(this);
			mSwipeRefreshLayout.setColorSchemeResources(R.color.logo);
			// Cleared here; only showReloadView and showNoDataView set it to true, and hideView,
			// filter and a menu choice clear it again.
			mSwipeRefreshLayout.setCloseRefreshLoad(false);

			mCardListView = (ListView) root
					.findViewById(R.id.card_headquarter_listview);
			mCardListView.setOnItemClickListener(this);
			mCardListView.setAdapter(mCardAdapter);

			// One request object is created per view and reused by every load; only its id, start,
			// fetch and card type change between calls.
			mCardListRequest = new CardListRequest();
			mCardListRequest.setVersionCode(DeviceUtils
					.getVersionCode(getActivity().getApplicationContext()));
		}
		// Refreshes from offset 0 without touching the spinner; reload() and menu choices turn the
		// spinner on before posting it.
		mReloadRunnable = new Runnable() {
			
			@Override
			public void run() {
				startRequestCardList(null, true, currentCardType);
			}
		};
		// First automatic load: unlike mReloadRunnable it also turns on the refresh spinner.
		mStartRunnable = new Runnable() {
			
			@Override
			public void run() {
				showLoadingView();
				startRequestCardList(null, true, currentCardType);
			}
		};
		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "======onStart======");
		if(getActivity() != null){
			((CardListActivity) getActivity()).setCardHeadquarterFragment(this);
		}
		// Only an empty list triggers the load, after a 2 second delay.
		if(mProjects.size() == 0){
			mHandler.postDelayed(mStartRunnable, 2000);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reload_btn:
			reload();
			break;
		default:
			break;
		}
	}

	/**
	 * Pending runnables and the queued request are dropped so no callback updates views after the
	 * fragment stops. isLoading is reset because the cancelled request's callbacks are not relied
	 * on to clear it, and without the reset every later load would be ignored.
	 */
	@Override
	public void onStop() {
		super.onStop();
		mHandler.removeCallbacks(mReloadRunnable);
		mHandler.removeCallbacks(mStartRunnable);

		if (mCardListJsonRequest != null && !mCardListJsonRequest.isCanceled()) {
			mCardListJsonRequest.cancel();
			mCardListJsonRequest = null;
		}

		isLoading = false;
		resetView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mReloadView = null;
		mNoDataView = null;
	}

	/**
	 * Sets the toolbar title for the current card type; an unknown type leaves the title as it is.
	 */
	@Override
	public void onShow() {
		switch (currentCardType) {
		case ALL:
			((CardListActivity)getActivity()).setToolbar(R.string.card_title);
			break;
		case TREATMENT:
			((CardListActivity)getActivity()).setToolbar(R.string.card_treatment);
			break;
		case INTEGRATED:
			((CardListActivity)getActivity()).setToolbar(R.string.card_integrated);
			break;
		case MEMBER:
			((CardListActivity)getActivity()).setToolbar(R.string.card_member);
			break;

		default:
			break;
		}
	}

	/**
	 * Ignored while a load is pending. With an empty id, a refresh asks for 10 cards from 0 and a
	 * page asks for 10 from mStratIndex. With an id it asks for that one card from 0, and the
	 * response puts that card at the head of mProjects.
	 */
	private synchronized void startRequestCardList(String id, boolean refresh, int cardType) {
		if (!isLoading) {
			isLoading = true;
			if (TextUtils.isEmpty(id)) {
				mCardListRequest.setId(null);
				if (refresh) {
					mCardListRequest.setFetch(10);
					mCardListRequest.setStart(0);
				} else {
					mCardListRequest.setFetch(10);
					mCardListRequest.setStart(mStratIndex);
				}
			} else {
				mCardListRequest.setId(id);
				mCardListRequest.setFetch(1);
				mCardListRequest.setStart(0);
			}
			mCardListRequest.setCardType(cardType);
			try {
				requestCardList(mCardListRequest, refresh);
			} catch (JSONException e) {
				e.printStackTrace();
				MyLog.i(TAG,
						"startRequestHeadquarterCardList: json error! e=" + e
								+ ", json=" + mCardListRequest);
			}
		}
	}

	/**
	 * The new request is stored in mCardListJsonRequest so that onStop or a menu choice can cancel
	 * it. The UUID header is added before the request is queued on the shared loader.
	 */
	private void requestCardList(final CardListRequest request,
			final boolean refresh) throws JSONException {
		Log.d(TAG, "=========requestHeadquarterCardList===========request="
				+ request);
		mCardListJsonRequest = new WMHJsonRequest(UrlUtils
				.getHeadquarterCardListUrl(),
				request.toJsonObj(), new Response.Listener<JSONObject>() {
	
					@Override
					public void onResponse(JSONObject arg0) {
						// Stops the spinner and clears isLoading first, so another load can start
						// whatever the response code is.
						resetView();
						isLoading = false;
						isReload = false;
						Log.d(TAG, "requestCard : onResponse, json=" + arg0);
						CardListResponse response = (CardListResponse) WMHJsonParser.formJson(arg0,
								CardListResponse.class);
						// "200" is success. "202" means a login status error and opens the login
						// screen with state 1001. Any other code leaves the list alone and shows
						// the reload view only when nothing is loaded.
						if ("200".equals(response
								.getCode())) {
							if (response.getData() != null
									&& response.getData().size() > 0) {
								// A refresh restarts the offset, so a refresh returning 8 cards
								// sets mStratIndex to 8, not old value plus 8.
								if (refresh && TextUtils.isEmpty(request.getId())) {
									mStratIndex = 0;
								}
								mStratIndex += response.getData()
										.size();

								// A refresh replaces the list, a page appends to it, and a
								// single-id result is put first.
								synchronized (mProjects) {
									if (TextUtils.isEmpty(request.getId())) {
										if (refresh) {
											mProjects.clear();
											mProjects.addAll(response.getData());
										} else {
											mProjects.addAll(response.getData());
										}
									} else {
										mProjects.add(0, response.getData().get(0));
									}
								}
								mCardAdapter.notifyDataSetChanged();
							}

							// Runs for every success, including an empty page, so the adapter list
							// always matches mProjects afterwards.
							filter();

							if (mProjects.isEmpty()) {
								showNoDataView(R.string.card_list_no_data);
							} else {
								hideView();
							}
						} else if ("202"
								.equals(response.getCode())) {
							showMsg(R.string.login_status_error);
							{
								loginOut(1001);
							}
							if (mProjects.isEmpty()) {
								showReloadView();
							}
						} else {
							if (mProjects.isEmpty()) {
								showReloadView();
							}
						}

					}
				}, new Response.ErrorListener() {
	
					// Keeps cards already shown and offers the reload view only for an empty list.
					@Override
					public void onErrorResponse(VolleyError arg0) {
						resetView();
						isLoading = false;
						if (mProjects.isEmpty()) {
							showReloadView();
						}
						MyLog.d(TAG,
								"requestCardSubmit : onErrorResponse, e=" + arg0);
						if(isReload){
							isReload = false;
							showMsg(R.string.msg_card_error);
						}
					}
				});
	
		{
			mCardListJsonRequest.addHeader(WMHttpHeader.KEY_UUID,
					PrefManager.getInstance(
							getActivity().getApplicationContext())
							.getLocalUUID());
			WMHNetworkLoader.getInstance(
					getActivity().getApplicationContext()).addToRequestQueue(
					mCardListJsonRequest);
		}
	}

	private void resetView() {
		mSwipeRefreshLayout.setRefreshing(false);
	}
	
	/**
	 * Posted with a 1 second delay after the spinner appears; the isReload flag lets a failure be
	 * reported with a toast.
	 */
	private void reload() {
		isReload = true;
		showLoadingView();
		mHandler.postDelayed(mReloadRunnable, 1000);
	}

	/**
	 * Pull-up paging is turned on only once at least one full page of 10 has arrived; with 7 cards
	 * mStratIndex is 7 and only pull-down stays on.
	 */
	private void hideView() {
		if (mReloadView != null) {
			mReloadView.setVisibility(View.GONE);
		}
		if (mNoDataView != null) {
			mNoDataView.setVisibility(View.GONE);
		}
		if(mStratIndex >= 10){
			mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
		}else{
			mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);;
		}
		mSwipeRefreshLayout.setCloseRefreshLoad(false);
		if(isBottom){
			isBottom = false;
			showMsg(R.string.list_loading_end);
		}
	}

	/**
	 * The stub is inflated on the first call only and the button is reused later; it becomes the
	 * list's empty view, so it shows while the adapter is empty.
	 */
	private void showReloadView() {
		if (mNoDataView != null) {
			mNoDataView.setVisibility(View.GONE);
		}

		if (mReloadView == null) {
			mReloadView = (Button) mReloadViewStub.inflate().findViewById(R.id.reload_btn);
		}
		mSwipeRefreshLayout.setCloseRefreshLoad(true);
		mReloadViewStub.setVisibility(View.VISIBLE);
		mCardListView.setEmptyView(mReloadView);
		mReloadView.setOnClickListener(this);
	}

	/**
	 * The text is type-specific only right after a menu choice; any other empty result uses the
	 * general no-data text.
	 */
	private void showNoDataView(int resID) {
		if (mReloadView != null) {
			mReloadView.setVisibility(View.GONE);
		}
		if (mNoDataView == null) {
			mNoDataView = mNoDataViewStub.inflate();
		}
		if(isMenuFilter){
			isMenuFilter = false;
			if(currentCardType == TREATMENT){//诊疗卡
				noDataText = R.string.card_treatment_no_data;
			}else if(MEMBER == currentCardType){
				noDataText = R.string.card_member_no_data;
			}else if(INTEGRATED == currentCardType){
				noDataText = R.string.card_integrated_no_data;
			}else{
				noDataText = R.string.card_list_no_data;
			}
		}else{
			noDataText = R.string.card_list_no_data;
		}
		TextView noDataTextView = (TextView) mNoDataView.findViewById(R.id.nodata_text);
		noDataTextView.setText(noDataText);
		mSwipeRefreshLayout.setCloseRefreshLoad(true);
		mNoDataView.setVisibility(View.VISIBLE);
		mCardListView.setEmptyView(mNoDataView);
	}
	
	private void showLoadingView(){
		if (mReloadView != null) {
			mReloadView.setVisibility(View.GONE);
		}
		mSwipeRefreshLayout.setRefreshing(true);
	}
	
	/**
	 * Opens the login screen and passes the state in the "login_state" extra; this fragment stays
	 * open.
	 */
	private void loginOut(int state) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), LoginActivity.class);
		intent.putExtra("login_state", state);
		startActivity(intent);
	}
	
	private void showMsg(int resId){
		showMsg(getString(resId));
	}
	
	private void showMsg(String msg){
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Cards of type 0 open the project detail screen, wrapped in a ProjectEntity; all other types
	 * open card details with the card itself. Both are started with request code 103.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CardEntity card = (CardEntity) mCardAdapter.getItem(position);
		Intent intent = new Intent();
		if(card.getCardType() == 0){
			intent.setClass(getActivity(), IntegratedCardProjectDetailActivity.class);
			ProjectEntity projectEntity = new ProjectEntity(card);
			intent.putExtra("project", projectEntity);
		}else{
			intent.setClass(getActivity(), CardDetailsActivity.class);
			intent.putExtra("card_data", card);
		}
		startActivityForResult(intent, 103);
		getActivity().overridePendingTransition(R.anim.slide_in_right,
				R.anim.fade_out);
	}

	/**
	 * Pull-down reloads the first page; any other direction loads the next page from mStratIndex
	 * and marks isBottom for the end toast.
	 */
	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		if (direction == SwipyRefreshLayoutDirection.TOP) {

			startRequestCardList(null, true, currentCardType);

		} else {
			isBottom = true;
			startRequestCardList(null, false, currentCardType);
		}
	}
	
	/**
	 * Copies all of mProjects into the adapter list, so the displayed list equals the loaded one.
	 */
	public void filter() {
		mDisplayProjects.clear();
		mDisplayProjects.addAll(mProjects);
		mSwipeRefreshLayout.setCloseRefreshLoad(false);
		mCardAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main_card, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Every menu choice first empties both lists, resets the offset and cancels any pending
	 * request so that its callbacks cannot mix old-type cards into the new list. Each known item
	 * then sets the type and title and posts a reload 1 second later; other items only get the
	 * reset.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		isMenuFilter = true;
		mSwipeRefreshLayout.setCloseRefreshLoad(false);
		mProjects.clear();
		mDisplayProjects.clear();
		mCardAdapter.notifyDataSetChanged();
		mStratIndex = 0;
		if (mCardListJsonRequest != null && !mCardListJsonRequest.isCanceled()) {
			mCardListJsonRequest.cancel();
			mCardListJsonRequest = null;
		}
		isLoading = false;
		isBottom = false;
		switch(item.getItemId()){
			case R.id.action_all: {
				mSwipeRefreshLayout.setRefreshing(true);
				currentCardType = ALL;
				mHandler.postDelayed(mReloadRunnable, 1000);
				if(mDisplayProjects.size() >= 10){
					mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
				}
				((CardListActivity) getActivity()).setToolbar(R.string.card_title);
				break;
			}
			case R.id.action_treatment: {
				mSwipeRefreshLayout.setRefreshing(true);
				currentCardType = TREATMENT;
				mHandler.postDelayed(mReloadRunnable, 1000);
				((CardListActivity) getActivity()).setToolbar(R.string.card_treatment);
				break;
			}
			case R.id.action_member: {
				mSwipeRefreshLayout.setRefreshing(true);
				currentCardType = MEMBER;
				mHandler.postDelayed(mReloadRunnable, 1000);
				((CardListActivity) getActivity()).setToolbar(R.string.card_member);
				break;
			}
			case R.id.action_integrated: {
				mSwipeRefreshLayout.setRefreshing(true);
				currentCardType = INTEGRATED;
				mHandler.postDelayed(mReloadRunnable, 1000);
				((CardListActivity) getActivity()).setToolbar(R.string.card_integrated);
				break;
			}
			
		}
		return super.onOptionsItemSelected(item);
	}

}
