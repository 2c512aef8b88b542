/*
 * Shows the server's card list in pages of 10, with a pull-down refresh, a pull-up load of the
 * next page and an options menu that picks a card type. startRequestCardList builds the shared
 * CardListRequest and requestCardList sends it through the network queue. Its response merges
 * cards into mProjects, and filter() copies them into mDisplayProjects, the list the adapter
 * draws. The view then switches between the list, a no-data message and a reload button. Both
 * lists survive instance-state saves; onStart loads only when nothing is held, and onStop cancels
 * pending and in-flight work.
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
import com.selnelor.work.ui.adapter.CardListAdapter;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipeRefreshLoadLayout;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipyRefreshLayoutDirection;
import com.selnelor.work.utils.DeviceUtils;
import com.selnelor.work.utils.MyLog;
import com.selnelor.work.utils.UrlUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CardStoreFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, SwipeRefreshLoadLayout.OnRefreshListener, OnFragmentShow {
	private static final String TAG = CardStoreFragment.class.getSimpleName();

	/**
	 * Card type codes sent as cardType on each request; they also choose which empty-list message
	 * showNoDataView uses.
	 */
	private static final int TREATMENT = 0;
	private static final int INTEGRATED = 1;
	private static final int MEMBER = 2;

	/**
	 * Type value meaning no type filter; currentCardType starts at this value.
	 */
	public final int ALL = -1;

	private CardListAdapter mCardAdapter;
	private ViewStub mReloadViewStub;
	private ViewStub mNoDataViewStub;
	private View mReloadView;
	private View mNoDataView;
	private ListView mCardListView;
	private SwipeRefreshLoadLayout mSwipeRefreshLayout;
	/**
	 * mProjects holds every card received since the last refresh; mDisplayProjects is the copy the
	 * adapter reads, rebuilt by filter().
	 */
	private ArrayList<CardEntity> mProjects;
	private ArrayList<CardEntity> mDisplayProjects;
	private CardListRequest mCardListRequest;
	private WMHJsonRequest mCardListJsonRequest;
	private Handler mHandler;
	private Runnable mStartRunnable;
	private Runnable mReloadRunnable;
	private boolean isLoading = false;
	/**
	 * Start offset for the next page, equal to the cards received since the last refresh. After a
	 * refresh of 10 and a page of 7 it is 17, so the next bottom load asks start=17.
	 */
	private int mStratIndex = 0;
	/**
	 * True while a load-more request is running; a successful reply then shows the end-of-loading
	 * message once.
	 */
	private boolean isBottom = false;
	/**
	 * Set by a menu choice and cleared by the next no-data view, so only that view gets the
	 * type-specific text.
	 */
	private boolean isMenuFilter = false;
	private int noDataText;
	/**
	 * Set by the reload button so that only a failure of that reload shows an error message.
	 */
	private boolean isReload = false;
	private int currentCardType = -1;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving both lists lets onStart skip the first fetch after recreation, because mProjects
		// is then not empty.
		outState.putParcelableArrayList("store_projects", mProjects);
		outState.putParcelableArrayList("display_projects", mDisplayProjects);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		if (savedInstanceState != null) {
			mProjects = savedInstanceState.getParcelableArrayList("store_projects");
			mDisplayProjects = savedInstanceState.getParcelableArrayList("display_projects");
		}
		if (mProjects == null) {
			mProjects = new ArrayList<CardEntity>();
		}
		if (mDisplayProjects == null) {
			mDisplayProjects = new ArrayList<CardEntity>();
		}
		// The adapter keeps this list object, so it must be changed in place (clear/addAll) and
		// never reassigned.
		mCardAdapter = new CardListAdapter(getActivity(), mDisplayProjects);
		// Resumes paging after the cards restored from saved state.
		mStratIndex = mProjects.size();
		// Runnables posted here run on the UI thread, where the views and lists are touched.
		mHandler = new Handler(getActivity().getMainLooper());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_store_card, container, false);
		mReloadViewStub = (ViewStub) root.findViewById(R.id.card_store_reload_btn);
		mNoDataViewStub = (ViewStub) root.findViewById(R.id.card_store_nodate_text);
		mSwipeRefreshLayout = (SwipeRefreshLoadLayout) root.findViewById(R.id.card_store_swipe_refresh_layout);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.logo);
		// Turned on when the reload or no-data view shows and turned off again once cards are
		// shown.
		mSwipeRefreshLayout.setCloseRefreshLoad(false);
		mCardListView = (ListView) root.findViewById(R.id.card_store_listview);
		mCardListView.setOnItemClickListener(this);
		mCardListView.setAdapter(mCardAdapter);
		mCardListRequest = new CardListRequest();
		mCardListRequest.setVersionCode(DeviceUtils.getVersionCode(getActivity().getApplicationContext()));

		// Shows no loading state itself, because its callers (reload and the menu) have already
		// started the spinner.
		mReloadRunnable = new Runnable() {
			@Override
			public void run() {
				startRequestCardList(null, true);
			}
		};
		mStartRunnable = new Runnable() {
			@Override
			public void run() {
				showLoadingView();
				startRequestCardList(null, true);
			}
		};
		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (getActivity() != null) {
			((CardListActivity) getActivity()).setCardStoreFragment(this);
		}
		// The first load is delayed 200 ms; onStop removes it if the fragment stops first.
		if(mProjects.size()==0){
			mHandler.postDelayed(mStartRunnable, 200);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reload_btn:
			reload();
			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pending runnables and the in-flight request are dropped, and isLoading is cleared so the
		// next start is not ignored as a duplicate.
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
	 * Only one list request runs at a time: while isLoading is true, further calls are dropped,
	 * not queued. An empty or null id asks for a page of 10 from mStratIndex (a refresh asks from
	 * 0 and resets it when data arrives); a non-empty id asks for that one card only.
	 */
	private synchronized void startRequestCardList(String id, boolean refresh) {
		if (!isLoading) {
			isLoading = true;
			// A refresh is never a bottom load; any other list request is.
			isBottom = !refresh;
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
				// A single-card request asks for exactly one item from offset 0.
				mCardListRequest.setFetch(1);
				mCardListRequest.setStart(0);
			}
			// The current type filter goes with every request, whether a page or a single card.
			mCardListRequest.setCardType(currentCardType);
			try {
				requestCardList(mCardListRequest, refresh);
			} catch (JSONException e) {
				e.printStackTrace();
				MyLog.i(TAG, "startRequestCardList: json error! e=" + e + ", json=" + mCardListRequest);
			}
		}
	}

	private void requestCardList(final CardListRequest request, final boolean refresh) throws JSONException {
		Log.d(TAG, "=========requestCardList===========request=" + request);
		mCardListJsonRequest = new WMHJsonRequest(UrlUtils.getCardListUrl(), request.toJsonObj(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {
				// Runs for every server reply, whatever its code, so the spinner stops and new
				// requests are accepted again.
				resetView();
				isLoading = false;
				isReload = false;
				Log.d(TAG, "requestCard : onResponse, json=" + arg0);
				CardListResponse response = (CardListResponse) WMHJsonParser.formJson(arg0, CardListResponse.class);
				if ("200".equals(response.getCode())) {
					if (response.getData() != null && response.getData().size() > 0) {
						// Only a full-list refresh resets the offset; the page count is then
						// added. A refresh returning 10 cards leaves mStratIndex at 10.
						if (refresh && TextUtils.isEmpty(request.getId())) {
							mStratIndex = 0;
						}
						// A single-card reply also moves the offset, by one.
						mStratIndex += response.getData().size();
						synchronized (mProjects) {
							if (TextUtils.isEmpty(request.getId())) {
								if (refresh) {
									mProjects.clear();
									mProjects.addAll(response.getData());
								} else {
									mProjects.addAll(response.getData());
								}
							} else {
								// A single requested card goes to the top of the list, ahead of
								// the loaded pages.
								mProjects.add(0, response.getData().get(0));
							}
						}
						mCardAdapter.notifyDataSetChanged();
					}
					// Runs even when the reply held no cards, so the displayed list always matches
					// mProjects.
					filter();
					if (mProjects.isEmpty()) {
						showNoDataView(R.string.card_list_no_data);
					} else {
						hideView();
					}

				} else if ("202".equals(response.getCode())) {
					// Login session is no longer valid
					((CardListActivity) getActivity()).showMsg(R.string.login_status_error);
					((CardListActivity) getActivity()).loginOut(1001);
					// The session is ended through the activity with code 1001; the reload button
					// shows only when there is nothing to show.
					if (mProjects.isEmpty()) {
						showReloadView();
					}
				} else {
					// For any other code, existing cards stay on screen; the reload view appears
					// only on an empty list.
					if (mProjects.isEmpty()) {
						showReloadView();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// Network or parse failures clear loading the same way as a reply, so pull
				// gestures and the reload button work again.
				resetView();
				isLoading = false;
				if (mProjects.isEmpty()) {
					showReloadView();
				}
				MyLog.d(TAG, "requestCardSubmit : onErrorResponse, e=" + arg0);
				if (isReload) {
					isReload = false;
					((CardListActivity) getActivity()).showMsg(R.string.msg_card_error);
				}
			}
		});
		// The stored local UUID is sent as a header on each card list request.
		mCardListJsonRequest.addHeader(WMHttpHeader.KEY_UUID, PrefManager.getInstance(getActivity().getApplicationContext()).getLocalUUID());
		WMHNetworkLoader.getInstance(getActivity().getApplicationContext()).addToRequestQueue(mCardListJsonRequest);
	}

	private void resetView() {
		mSwipeRefreshLayout.setRefreshing(false);
	}

	private void reload() {
		isReload = true;
		showLoadingView();
		mHandler.postDelayed(mReloadRunnable, 1000);
	}

	private void hideView() {
		if (mReloadView != null) {
			mReloadView.setVisibility(View.GONE);
		}
		if (mNoDataView != null) {
			mNoDataView.setVisibility(View.GONE);
		}

		// Load-more (bottom pull) is enabled only after at least 10 cards since the last refresh;
		// with 7 only the top pull stays active.
		if (mStratIndex >= 10) {
			mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
		} else {
			mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
		}

		mSwipeRefreshLayout.setCloseRefreshLoad(false);
		if (isBottom) {
			isBottom = false;
			((CardListActivity) getActivity()).showMsg(R.string.list_loading_end);
		}
	}

	private void showReloadView() {
		if (mNoDataView != null) {
			mNoDataView.setVisibility(View.GONE);
		}
		if (mReloadView == null) {
			// A ViewStub can be inflated only once, so the inflated button is kept and reused on
			// later calls.
			mReloadView = ((Button) mReloadViewStub.inflate().findViewById(R.id.reload_btn));
		}
		mSwipeRefreshLayout.setCloseRefreshLoad(true);
		mReloadViewStub.setVisibility(View.VISIBLE);
		// The ListView shows this view in place of its rows while its adapter is empty.
		mCardListView.setEmptyView(mReloadView);
		mReloadView.setOnClickListener(this);
	}

	private void showNoDataView(int resId) {
		if (mReloadView != null) {
			mReloadView.setVisibility(View.GONE);
		}
		if (mNoDataView == null) {
			mNoDataView = mNoDataViewStub.inflate();
		}

		// Type-specific text is used only right after a menu choice; an empty refresh later shows
		// the generic text.
		if (isMenuFilter) {
			isMenuFilter = false;
			if (currentCardType == TREATMENT) {
				noDataText = R.string.card_treatment_no_data;
			} else if (MEMBER == currentCardType) {
				noDataText = R.string.card_member_no_data;
			} else if (INTEGRATED == currentCardType) {
				noDataText = R.string.card_integrated_no_data;
			} else {
				noDataText = R.string.card_list_no_data;
			}
		} else {
			noDataText = R.string.card_list_no_data;
		}
		// The no-data text view is looked up and set again on each call, because the message can
		// change between calls.
		TextView textView = ((TextView) mNoDataView.findViewById(R.id.nodata_text));
		textView.setText(noDataText);
		mSwipeRefreshLayout.setCloseRefreshLoad(true);
		mNoDataView.setVisibility(View.VISIBLE);
		mCardListView.setEmptyView(mNoDataView);
	}

	private void showLoadingView() {
		if (mReloadView != null) {
			mReloadView.setVisibility(View.GONE);
		}
		mSwipeRefreshLayout.setRefreshing(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CardEntity card = (CardEntity) mCardAdapter.getItem(position);
		Intent intent = new Intent();
		// Cards with cardType 0 open the project detail screen, wrapped as a ProjectEntity; all
		// others open the card detail screen with the card itself. Both use request code 103.
		if (card.getCardType() == 0) {
			intent.setClass(getActivity(), IntegratedCardProjectDetailActivity.class);
			ProjectEntity projectEntity = new ProjectEntity(card);
			intent.putExtra("project", projectEntity);
		} else {
			intent.setClass(getActivity(), CardDetailsActivity.class);
			intent.putExtra("card_data", card);
		}
		startActivityForResult(intent, 103);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// A top pull refreshes from offset 0; any other direction loads the next page from
		// mStratIndex.
		if (direction == SwipyRefreshLayoutDirection.TOP) {
			startRequestCardList(null, true);
		} else {
			startRequestCardList(null, false);
		}
	}

	/**
	 * Copies every loaded card with no criterion; type filtering is done by the server through
	 * cardType.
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu choice empties both lists, resets the offset and cancels the running request.
		// isLoading is cleared so the delayed reload is not dropped as a duplicate.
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
		switch (item.getItemId()) {
			case R.id.action_all:
				// Each type case shows the spinner, sets the type, posts the reload after 1 s and
				// sets the matching toolbar title.
				mSwipeRefreshLayout.setRefreshing(true);
				currentCardType = ALL;
				mHandler.postDelayed(mReloadRunnable, 1000);
				if (mDisplayProjects.size() >= 10) {
					mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
				}
				((CardListActivity) getActivity()).setToolbar(R.string.card_title);
				break;
			case R.id.action_treatment:
				mSwipeRefreshLayout.setRefreshing(true);
				currentCardType = TREATMENT;
				mHandler.postDelayed(mReloadRunnable, 1000);
				((CardListActivity) getActivity()).setToolbar(R.string.card_treatment);
				break;
			case R.id.action_member:
				mSwipeRefreshLayout.setRefreshing(true);
				currentCardType = MEMBER;
				mHandler.postDelayed(mReloadRunnable, 1000);
				((CardListActivity) getActivity()).setToolbar(R.string.card_member);
				break;
			case R.id.action_integrated:
				mSwipeRefreshLayout.setRefreshing(true);
				currentCardType = INTEGRATED;
				mHandler.postDelayed(mReloadRunnable, 1000);
				((CardListActivity) getActivity()).setToolbar(R.string.card_integrated);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onShow() {
		// Puts back the toolbar title for the current type when this fragment becomes visible; it
		// matches the titles set by the menu.
		switch (currentCardType) {
			case ALL:
				((CardListActivity) getActivity()).setToolbar(R.string.card_title);
				break;
			case TREATMENT:
				((CardListActivity) getActivity()).setToolbar(R.string.card_treatment);
				break;
			case INTEGRATED:
				((CardListActivity) getActivity()).setToolbar(R.string.card_integrated);
				break;
			case MEMBER:
				((CardListActivity) getActivity()).setToolbar(R.string.card_member);
				break;
		}
	}
}
