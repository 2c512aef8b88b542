/*
 * Shows a paged list of cards fetched from the server, with a pull from the top to refresh, a pull
 * from the bottom to load the next page, and a menu that filters the list by card type. Every load
 * goes through startRequestCardList, which fills a shared RequestListBase and queues a
 * WMHJsonRequest. Its response listener merges the results into mProjects, advances the paging
 * offset and rebuilds mDisplayProjects through filter, and the adapter shows mDisplayProjects.
 * Reload and no-data views are inflated from ViewStubs on demand and set as the ListView's empty
 * view. Both lists are saved to the Bundle, and onStart starts a first load only when mProjects is
 * empty.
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
import com.selnelor.work.entity.base.RequestListBase;
import com.selnelor.work.entity.base.WMHJsonParser;
import com.selnelor.work.entity.card.CardEntity;
import com.selnelor.work.entity.card.CardListResponse;
import com.selnelor.work.network.WMHJsonRequest;
import com.selnelor.work.network.WMHNetworkLoader;
import com.selnelor.work.network.WMHttpHeader;
import com.selnelor.work.storage.PrefManager;
import com.selnelor.work.ui.CardDetailsActivity;
import com.selnelor.work.ui.MainActivity;
import com.selnelor.work.ui.adapter.CardListAdapter;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipeRefreshLoadLayout;
import com.selnelor.work.ui.view.swiperefreshloadlayout.SwipyRefreshLayoutDirection;
import com.selnelor.work.utils.MyLog;
import com.selnelor.work.utils.UrlUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CardFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, SwipeRefreshLoadLayout.OnRefreshListener {

	/**
	 * Card type codes that filter compares with CardEntity.getCardType().
	 */
	private static final int TREATMENT = 0;
	private static final int INTEGRATED = 1;
	private static final int MEMBER = 2;
	/**
	 * Sentinel that makes filter copy every card without checking its type.
	 */
	private final int ALL = -1;

	/**
	 * Every card loaded so far, in server order. Refresh results replace it, bottom-pull pages are
	 * appended to it, and a single-id result is inserted at its front.
	 */
	private ArrayList<CardEntity> mProjects;
	/**
	 * The subset of mProjects the adapter shows. It is cleared and refilled in place so the
	 * adapter keeps the same list instance.
	 */
	private ArrayList<CardEntity> mDisplayProjects;
	private CardListAdapter mCardAdapter;
	private SwipeRefreshLoadLayout mSwipeRefreshLayout;
	private ListView mCardListView;
	private ViewStub mReloadViewStub;
	private View mReloadView;
	private ViewStub mNoDataViewStub;
	private View mNoDataView;

	private RequestListBase mCardListRequest;
	private WMHJsonRequest mCardListJsonRequest;
	private Handler mHandler;
	private Runnable mReloadRunnable;
	private Runnable mStartRunnable;
	/**
	 * Set while a request is in flight so that a second pull or a reload cannot start a parallel
	 * request. It is cleared in both response listeners and in onStop.
	 */
	private boolean isLoading = false;
	/**
	 * Offset of the next page, advanced by the number of cards each successful response returns.
	 * For example, a first page of 10 sets it to 10, and a later page of 4 sets it to 14.
	 */
	private int mStratIndex = 0;

	/**
	 * Set by a bottom pull so that hideView shows the list_loading_end message once after that
	 * load.
	 */
	private boolean isBottom = false;

	public static String tag() {
		return CardFragment.class.getName();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both lists are saved so that a recreated fragment can show its cards without refetching
		// them.
		outState.putParcelableArrayList("projects", mProjects);
		outState.putParcelableArrayList("display_projects", mDisplayProjects);
	}

	public CardFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		if (savedInstanceState != null) {
			mProjects = savedInstanceState.getParcelableArrayList("projects");
			mDisplayProjects = savedInstanceState
					.getParcelableArrayList("display_projects");
		}
		// A first creation, or a Bundle without the keys, falls back to empty lists so later code
		// never sees null.
		if (mProjects == null) {
			mProjects = new ArrayList<CardEntity>();
		}
		if (mDisplayProjects == null) {
			mDisplayProjects = new ArrayList<CardEntity>();
		}

		mCardAdapter = new CardListAdapter(getActivity(), mDisplayProjects);
		mCardListRequest = new RequestListBase();

		// Runs the load runnables on the main thread, where the views and the lists are touched.
		mHandler = new Handler(getActivity().getMainLooper());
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
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// fragment_card now holds the tab pager of CardListActivity, so the list is laid out as the
		// store card list.
		View root = inflater.inflate(R.layout.fragment_store_card, container, false);
		mReloadViewStub = (ViewStub) root.findViewById(R.id.card_store_reload_btn);
		mNoDataViewStub = (ViewStub) root.findViewById(R.id.card_store_nodate_text);
		mSwipeRefreshLayout = (SwipeRefreshLoadLayout) root.findViewById(R.id.card_store_swipe_refresh_layout);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.logo);
		mSwipeRefreshLayout.setCloseRefreshLoad(false);
		mCardListView = (ListView) root.findViewById(R.id.card_store_listview);
		mCardListView.setOnItemClickListener(this);
		mCardListView.setAdapter(mCardAdapter);
		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Only an empty list triggers the automatic load, so restored or already-loaded cards are
		// not refetched on every start. The 200 ms delay is cancelled in onStop if the fragment
		// stops first.
		if (mProjects.size() == 0) {
			mHandler.postDelayed(mStartRunnable, 200);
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

	@Override
	public void onStop() {
		super.onStop();
		// The queued runnables are removed and the in-flight request is cancelled so no callback
		// touches the fragment after it stops. isLoading is then cleared, because a cancelled
		// request never runs its listener to clear it.
		mHandler.removeCallbacks(mReloadRunnable);
		mHandler.removeCallbacks(mStartRunnable);
		if (mCardListJsonRequest != null && !mCardListJsonRequest.isCanceled()) {
			mCardListJsonRequest.cancel();
			mCardListJsonRequest = null;
		}
		isLoading = false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The stub-inflated views belong to the view hierarchy being destroyed. Clearing them
		// makes the show methods inflate again from the stubs that onCreateView finds in the new
		// hierarchy.
		mReloadView = null;
		mNoDataView = null;
	}

	/**
	 * A null or empty id asks for a page of 10 cards. refresh resets the offset to 0, and
	 * otherwise the stored offset is used. A non-empty id asks for that single card with start 0
	 * and fetch 1. A call made while isLoading is true does nothing.
	 */
	private synchronized void startRequestCardList(final String id,
			final boolean refresh) {
		if (!isLoading) {
			isLoading = true;
			if (TextUtils.isEmpty(id)) {
				mCardListRequest.setId(null);
				if (refresh) {
					mStratIndex = 0;
					mCardListRequest.setFetch(10);
					mCardListRequest.setStart(mStratIndex);
				} else {
					mCardListRequest.setFetch(10);
					mCardListRequest.setStart(mStratIndex);
				}
			} else {
				mCardListRequest.setId(id);
				mCardListRequest.setFetch(1);
				mCardListRequest.setStart(0);
			}
			try {
				requestCardList(mCardListRequest, refresh);
			} catch (JSONException e) {
				e.printStackTrace();
				MyLog.i(tag(), "startRequestCardList: json error! e=" + e
						+ ", json=" + mCardListRequest);
			}
		}
	}

	private void requestCardList(final RequestListBase request,
			final boolean refresh) throws JSONException {
		Log.d(tag(), "=========requestCardList===========request=" + request);
		mCardListJsonRequest = new WMHJsonRequest(UrlUtils.getCardListUrl(),
				request.toJsonObj(), new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject arg0) {
						// The spinner is stopped first so it ends on every response code.
						resetView();
						isLoading = false;
						Log.d(tag(), "requestCard : onResponse, json=" + arg0);
						CardListResponse response = (CardListResponse) WMHJsonParser
								.formJson(arg0, CardListResponse.class);
						// "200" is the only code that changes the lists. With "202" the activity
						// shows a login error and logs out, and any other code shows the reload
						// view only if no cards are loaded yet.
						if ("200".equals(response.getCode())) {
							if (response.getData() != null
									&& response.getData().size() > 0) {
								// An empty or missing data array leaves the offset and mProjects
								// unchanged, but the list is still refiltered and the empty state
								// re-checked below.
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
										mProjects.add(0, response
												.getData().get(0));
									}
								}
								mCardAdapter.notifyDataSetChanged();
							}
							// The display is always reset to every card after a load, even when
							// the menu had selected a card type.
							filter(ALL);
							if (mProjects.isEmpty()) {
								showNoDataView(R.string.card_list_no_data);
							} else {
								hideView();
							}
						} else if ("202".equals(response.getCode())) {
							((MainActivity) getActivity())
									.showMsg(R.string.login_status_error);
							((MainActivity) getActivity()).loginOut(1001);
							if (mProjects.isEmpty()) {
								showReloadView();
							}
						} else if (mProjects.isEmpty()) {
							showReloadView();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						resetView();
						isLoading = false;
						// A failed request keeps the cards already shown and offers reload only
						// when there are none.
						if (mProjects.isEmpty()) {
							showReloadView();
						}
						MyLog.d(tag(),
								"requestCardSubmit : onErrorResponse, e="
										+ arg0);
						((MainActivity) getActivity())
								.showMsg(R.string.msg_card_error);
					}
				});
		// Each request carries the locally stored UUID as a header.
		mCardListJsonRequest.addHeader(WMHttpHeader.KEY_UUID, PrefManager
				.getInstance(getActivity().getApplicationContext())
				.getLocalUUID());
		WMHNetworkLoader
				.getInstance(getActivity().getApplicationContext())
				.addToRequestQueue(mCardListJsonRequest);
	}

	private void resetView() {
		mSwipeRefreshLayout.setRefreshing(false);
	}

	private void reload() {
		showLoadingView();
		// The spinner appears at once, and the request starts 1 s later through mReloadRunnable.
		mHandler.postDelayed(mReloadRunnable, 1000);
	}

	private void hideView() {
		if (mReloadView != null) {
			mReloadView.setVisibility(View.GONE);
		}
		if (mNoDataView != null) {
			mNoDataView.setVisibility(View.GONE);
		}
		// Bottom loading is enabled only after at least one full page has been fetched in total.
		// An offset of 10 or more allows both pull directions, and anything less allows only the
		// top.
		if (mStratIndex >= 10) {
			mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
		} else {
			mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
		}
		mSwipeRefreshLayout.setCloseRefreshLoad(false);
		if (isBottom) {
			isBottom = false;
			((MainActivity) getActivity()).showMsg(R.string.list_loading_end);
		}
	}

	private void showReloadView() {
		if (mReloadView == null) {
			// The stub is inflated once. Later calls reuse the button and only make the stub
			// visible again.
			mReloadView = (Button) mReloadViewStub.inflate().findViewById(
					R.id.reload_btn);
		}

		mSwipeRefreshLayout.setCloseRefreshLoad(true);
		mReloadViewStub.setVisibility(View.VISIBLE);

		// Used as the ListView's empty view, so it appears only while the adapter has no items.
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
		// The same no-data view serves every filter, with only its text changed per case.
		TextView textView = (TextView) mNoDataView
				.findViewById(R.id.nodata_text);
		textView.setText(resId);

		mSwipeRefreshLayout.setCloseRefreshLoad(true);
		mNoDataView.setVisibility(View.VISIBLE);

		mCardListView.setEmptyView(mNoDataView);
	}

	private void showLoadingView() {
		if (mReloadView != null) {
			mReloadView.setVisibility(View.GONE);
		}
		// Only the reload view is hidden, not the no-data view, and the refresh spinner stands for
		// loading.
		mSwipeRefreshLayout.setRefreshing(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The item comes from the adapter, so the position indexes the filtered list, not
		// mProjects.
		CardEntity project = (CardEntity) mCardAdapter.getItem(position);

		Intent intent = new Intent();
		intent.setClass(getActivity(), CardDetailsActivity.class);
		intent.putExtra("card_data", project);
		// Request code 103 identifies this launch when CardDetailsActivity returns a result.
		startActivityForResult(intent, 103);
		getActivity().overridePendingTransition(R.anim.slide_in_right,
				R.anim.fade_out);
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// A top pull reloads from offset 0. Any other direction loads the next page from
		// mStratIndex.
		if (direction == SwipyRefreshLayoutDirection.TOP) {
			startRequestCardList(null, true);
		} else {
			isBottom = true;
			startRequestCardList(null, false);
		}
	}

	/**
	 * The view hierarchy must exist, because the swipe layout is used without a null check.
	 */
	private void filter(final int cardType) {
		mDisplayProjects.clear();

		if (ALL == cardType) {
			mDisplayProjects.addAll(mProjects);
		} else {
			for (CardEntity project : mProjects) {
				if (cardType == project.getCardType()) {
					mDisplayProjects.add(project);
				}
			}
		}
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
		switch (item.getItemId()) {
		case R.id.action_all:
			filter(ALL);
			// Showing all cards again enables bottom paging only when at least 10 are displayed,
			// and otherwise the direction is left as it was.
			if (mDisplayProjects.size() >= 10) {
				mSwipeRefreshLayout
						.setDirection(SwipyRefreshLayoutDirection.BOTH);
			}
			if (mDisplayProjects.isEmpty()) {
				showNoDataView(R.string.card_list_no_data);
			}
			break;
		case R.id.action_treatment:
			filter(TREATMENT);
			if (mDisplayProjects.isEmpty()) {
				showNoDataView(R.string.card_treatment_no_data);
			}
			// Filtered views allow only a top pull, so bottom paging cannot append to the full
			// list while a subset is shown.
			mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
			break;
		case R.id.action_member:
			filter(MEMBER);
			if (mDisplayProjects.isEmpty()) {
				showNoDataView(R.string.card_member_no_data);
			}
			mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
			break;
		case R.id.action_integrated:
			filter(INTEGRATED);
			if (mDisplayProjects.isEmpty()) {
				showNoDataView(R.string.card_integrated_no_data);
			}
			mSwipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
