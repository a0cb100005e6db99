/*
 * Shows the user's orders in four tabbed SwipeMenuListView lists: all orders and status filters
 * "0", "1" and "2". Pages of ten are fetched from the shop server through GetNetDataTask. Tab
 * clicks, pull-down, pull-up and a returning activity result all go through startThread, which
 * shows the dialog, cancels any running task and starts a new one. orderStatus is shared state
 * that picks both the request filter and the list that gets the reply, so it must be set before
 * startThread. isUpPull and mRefresh tell onPostExecute whether to replace the adapter, append a
 * page or end a refresh.
 */
package com.fenvoza.hsk.app.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.fenvoza.android.utilty.NetworkUtil;
import com.fenvoza.android.widget.MarqueeTextView;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.DataTableUtil;
import com.fenvoza.hsk.app.AppContext;
import com.fenvoza.hsk.app.Config;
import com.fenvoza.hsk.app.R;
import com.fenvoza.hsk.app.adapter.MyOrderAdapter;
import com.fenvoza.hsk.app.ui.activity.HSKMainActivity;
import com.fenvoza.hsk.app.utilty.ActivityUtils;
import com.fenvoza.swipemenulistview.SwipeMenuListView;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderFragment extends Fragment implements View.OnClickListener,
		SwipeMenuListView.OnRefreshListener {
	private View mSelfView;

	/**
	 * Only one of these four lists is visible at a time, and everywhere a list is chosen,
	 * orderStatus "", "0", "1" and any other value map to them in this order.
	 */
	private SwipeMenuListView mMenuListView;
	private SwipeMenuListView mMenuListWaitView;
	private SwipeMenuListView mMenuListFinishView;
	private SwipeMenuListView mMenuListCancelView;

	private MarqueeTextView mheadTextView;
	String username;
	private ImageButton mback;
	/**
	 * One shared footer holds the load-more hint and progress bar; it sits inside the footer
	 * layout of whichever list is visible, and onUpPull and onPostExecute toggle it and its
	 * children.
	 */
	private View mFootView;
	// 每个列表各有一个底部布局，mFootView 放在当前显示的列表的底部布局里
	private LinearLayout mLayout, mWaitLayout, mFinishLayout, mCancelLayout;
	private TextView mHintLoadMore;
	private ProgressBar mProgress;
	/**
	 * Set by onRefresh and onActivityResult and cleared in onPostExecute, which then ends the
	 * refresh on the visible list; while it is true onUpPull starts no request.
	 */
	private boolean mRefresh = false;
	/**
	 * True only from onUpPull until the next "1" reply, where it makes the page append to
	 * mOrderAdapter instead of replacing the list and suppresses the nodata toast.
	 */
	private boolean isUpPull = false;
	/**
	 * Zero-based page index sent as pageindex; every fresh load resets it to 0 and each pull-up
	 * increments it before sending.
	 */
	private int mPageNum = 0;
	/**
	 * Set to 1 in initData; onUpPull requests a page only when it is 1.
	 */
	private int loadingTag = -1;

	/**
	 * Adapter from the most recent fresh load; pull-up appends to it, so it belongs to the list
	 * that was visible when it was built.
	 */
	private MyOrderAdapter mOrderAdapter;
	private Activity mActivity;
	private RelativeLayout mDialogLayout;
	private ProgressDialog mDialog;

	private LinearLayout mAll_ll, mWaitPay_ll, mFinish_ll, mCancel_ll;
	/**
	 * Sent as Status and used to pick the list; "" is the initial value, so the first results go
	 * to mMenuListView.
	 */
	String orderStatus = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mSelfView = inflater.inflate(R.layout.fragment_myorder, null);

		// Views are looked up before the first request so the callbacks can reach them.
		initView();
		initData();
		return mSelfView;
	}

	private void initData() {

		mActivity = this.getActivity();
		// The dialog is shown here and again in startThread, and is dismissed only in
		// onPostExecute and onDestroy.
		mDialog = new ProgressDialog(getActivity());
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setMessage(getText(R.string.plase_later));
		mDialog.show();

		mPageNum = 0;
		loadingTag = 1;
		// username is read once; every later request reuses this field.
		username = Config.getStringValue(getActivity(), "username");
		// First load: page size 10, page 0, empty status, matching the all-orders list shown
		// first.
		startThread(username, "10", "0", "", "", "");
	}

	private void initView() {

		// The footer starts inside mLayout because the all-orders list is the one visible first;
		// showFootView moves it on tab changes.
		mFootView = View.inflate(getActivity(), R.layout.listview_footer, null);
		mHintLoadMore = (TextView) mFootView
				.findViewById(R.id.listViewFooterGroupText);
		mProgress = (ProgressBar) mFootView
				.findViewById(R.id.listViewFooterGroupProBar);
		mLayout = (LinearLayout) View.inflate(getActivity(),
				R.layout.layout_linearlayout_footer, null);
		mWaitLayout = (LinearLayout) View.inflate(getActivity(),
				R.layout.layout_linearlayout_footer, null);
		mFinishLayout = (LinearLayout) View.inflate(getActivity(),
				R.layout.layout_linearlayout_footer, null);
		mCancelLayout = (LinearLayout) View.inflate(getActivity(),
				R.layout.layout_linearlayout_footer, null);

		mback = (ImageButton) mSelfView.findViewById(R.id.back_home_btn);
		mheadTextView = (MarqueeTextView) mSelfView
				.findViewById(R.id.another_main_head_center);

		mMenuListView = (SwipeMenuListView) mSelfView
				.findViewById(R.id.swipeMenuMyOrderAllListView);
		mMenuListWaitView = (SwipeMenuListView) mSelfView
				.findViewById(R.id.swipeMenuMyOrderWaitpayListView);
		mMenuListFinishView = (SwipeMenuListView) mSelfView
				.findViewById(R.id.swipeMenuMyOrderFinishListView);
		mMenuListCancelView = (SwipeMenuListView) mSelfView
				.findViewById(R.id.swipeMenuMyOrderCancelListView);
		mDialogLayout = (RelativeLayout) mSelfView
				.findViewById(R.id.myorderDialogLayout);

		mAll_ll = (LinearLayout) mSelfView.findViewById(R.id.order_all_ll);
		mWaitPay_ll = (LinearLayout) mSelfView
				.findViewById(R.id.order_waitpay_ll);
		mFinish_ll = (LinearLayout) mSelfView.findViewById(R.id.order_finish_ll);
		mCancel_ll = (LinearLayout) mSelfView.findViewById(R.id.order_cancel_ll);

		// All four lists report to this fragment, which acts on orderStatus rather than on the
		// list that fired the event.
		mMenuListView.setOnRefreshListener(this);
		mMenuListWaitView.setOnRefreshListener(this);
		mMenuListFinishView.setOnRefreshListener(this);
		mMenuListCancelView.setOnRefreshListener(this);

		mheadTextView.setText(getResources().getString(R.string.left_order));

		mback.setOnClickListener(this);
		mAll_ll.setOnClickListener(this);
		mWaitPay_ll.setOnClickListener(this);
		mFinish_ll.setOnClickListener(this);
		mCancel_ll.setOnClickListener(this);
		// The four footer layouts are added once; later only the shared footer moves between them.
		mLayout.addView(mFootView);
		mMenuListView.addFooterView(mLayout);
		mMenuListWaitView.addFooterView(mWaitLayout);
		mMenuListFinishView.addFooterView(mFinishLayout);
		mMenuListCancelView.addFooterView(mCancelLayout);

		mDialogLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Requires the host activity to be an HSKMainActivity because of the cast.
		case R.id.back_home_btn:
			((HSKMainActivity) getActivity()).showMulu();
			break;
		case R.id.order_all_ll:
			// Each tab case shows its list, moves the footer, resets paging, colours its own
			// underline green and the others gray, then reloads page 0 with its status.
			mMenuListView.setVisibility(View.VISIBLE);
			mMenuListWaitView.setVisibility(View.GONE);
			mMenuListFinishView.setVisibility(View.GONE);
			mMenuListCancelView.setVisibility(View.GONE);
			showFootView(mLayout);
			isUpPull = false;
			mPageNum = 0;
			// The underline views are looked up through the activity, not through mSelfView.
			getActivity().findViewById(R.id.order_line1).setBackgroundColor(
					getResources().getColor(R.color.line_green));
			getActivity().findViewById(R.id.order_line2).setBackgroundColor(
					getResources().getColor(R.color.line_gray));
			getActivity().findViewById(R.id.order_line3).setBackgroundColor(
					getResources().getColor(R.color.line_gray));
			getActivity().findViewById(R.id.order_line4).setBackgroundColor(
					getResources().getColor(R.color.line_gray));
			orderStatus = "";
			startThread(username, "10", "0", "", orderStatus, "");
			break;
		case R.id.order_waitpay_ll:
			mMenuListView.setVisibility(View.GONE);
			mMenuListWaitView.setVisibility(View.VISIBLE);
			mMenuListFinishView.setVisibility(View.GONE);
			mMenuListCancelView.setVisibility(View.GONE);
			showFootView(mWaitLayout);
			isUpPull = false;
			mPageNum = 0;
			getActivity().findViewById(R.id.order_line1).setBackgroundColor(
					getResources().getColor(R.color.line_gray));
			getActivity().findViewById(R.id.order_line2).setBackgroundColor(
					getResources().getColor(R.color.line_green));
			getActivity().findViewById(R.id.order_line3).setBackgroundColor(
					getResources().getColor(R.color.line_gray));
			getActivity().findViewById(R.id.order_line4).setBackgroundColor(
					getResources().getColor(R.color.line_gray));
			orderStatus = "0";
			startThread(username, "10", "0", "", orderStatus, "");
			break;
		case R.id.order_finish_ll:
			mMenuListView.setVisibility(View.GONE);
			mMenuListWaitView.setVisibility(View.GONE);
			mMenuListFinishView.setVisibility(View.VISIBLE);
			mMenuListCancelView.setVisibility(View.GONE);
			showFootView(mFinishLayout);
			isUpPull = false;
			mPageNum = 0;
			getActivity().findViewById(R.id.order_line1).setBackgroundColor(
					getResources().getColor(R.color.line_gray));
			getActivity().findViewById(R.id.order_line2).setBackgroundColor(
					getResources().getColor(R.color.line_gray));
			getActivity().findViewById(R.id.order_line3).setBackgroundColor(
					getResources().getColor(R.color.line_green));
			getActivity().findViewById(R.id.order_line4).setBackgroundColor(
					getResources().getColor(R.color.line_gray));
			orderStatus = "1";
			startThread(username, "10", "0", "", orderStatus, "");
			break;
		case R.id.order_cancel_ll:
			mMenuListView.setVisibility(View.GONE);
			mMenuListWaitView.setVisibility(View.GONE);
			mMenuListFinishView.setVisibility(View.GONE);
			mMenuListCancelView.setVisibility(View.VISIBLE);
			showFootView(mCancelLayout);
			isUpPull = false;
			mPageNum = 0;
			getActivity().findViewById(R.id.order_line1).setBackgroundColor(
					getResources().getColor(R.color.line_gray));
			getActivity().findViewById(R.id.order_line2).setBackgroundColor(
					getResources().getColor(R.color.line_gray));
			getActivity().findViewById(R.id.order_line3).setBackgroundColor(
					getResources().getColor(R.color.line_gray));
			getActivity().findViewById(R.id.order_line4).setBackgroundColor(
					getResources().getColor(R.color.line_green));
			orderStatus = "2";
			startThread(username, "10", "0", "", orderStatus, "");
			break;
		}

	}

	/**
	 * 把加载更多的底部视图移到当前显示的列表（一个视图只能有一个父视图）
	 */
	private void showFootView(LinearLayout layout) {
		((ViewGroup) mFootView.getParent()).removeView(mFootView);
		// Adding must come after the removal, because a view that still has a parent cannot be
		// added to another one.
		layout.addView(mFootView);
	}

	/**
	 * At most one fetch is live: a newer request always replaces an unfinished older one.
	 */
	private GetNetDataTask mNetTask;

	private void startThread(String userName, String pageSize,
			String pageIndex, String orderno, String status, String columns) {
		mDialog.show();
		// Cancelling the old task keeps its reply from landing after a newer tab's, since
		// AsyncTask does not call onPostExecute for a cancelled task.
		if (mNetTask != null
				&& mNetTask.getStatus() != AsyncTask.Status.FINISHED) {
			mNetTask.cancel(true);
		}
		mNetTask = new GetNetDataTask();
		// The argument order is fixed; doInBackground reads the values back by index 0 to 5.
		mNetTask.execute(userName, pageSize, pageIndex, orderno, status,
				columns);
	}

	/**
	 * Fetches one page of orders off the UI thread, then on the UI thread routes the JSON reply to
	 * the list chosen by orderStatus.
	 */
	private class GetNetDataTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String userName = params[0];
			String pageSize = params[1];
			String pageIndex = params[2];
			String orderno = params[3];
			String Status = params[4];
			String columns = params[5];

			RequestParams requestparams = new RequestParams();
			// The query names the myOrder method and carries the account fields from AppContext,
			// while the user's own filters are packed as one JSON string in params.
			requestparams.addQueryStringParameter("method", "myOrder");
			requestparams.addQueryStringParameter("username",
					AppContext.adminUsername);
			requestparams.addQueryStringParameter("password",
					AppContext.adminPassword);
			JSONObject json = new JSONObject();
			try {
				json.put("username", userName);
				json.put("pagesize", pageSize);
				json.put("pageindex", pageIndex);
				json.put("orderno", orderno);
				json.put("Status", Status);
				json.put("columns", columns);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestparams.addQueryStringParameter("params", json.toString());
			// A blocking network call; its return value is passed unchanged to onPostExecute for
			// parsing.
			String result = NetworkUtil.getContentShop(getActivity(),
					requestparams);

			return result;
		}

		@SuppressWarnings("null")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The dialog is dismissed before parsing, so it closes even when the reply is not
			// valid JSON.
			mDialog.dismiss();
			// The list to stop is chosen from orderStatus at reply time; a tab click cancels the
			// older task, so it matches the request.
			if (mRefresh) {
				mRefresh = false;
				if ("".equals(orderStatus)) {
					mMenuListView.onRefreshComplete();
				} else if ("0".equals(orderStatus)) {
					mMenuListWaitView.onRefreshComplete();
				} else if ("1".equals(orderStatus)) {
					mMenuListFinishView.onRefreshComplete();
				} else {
					mMenuListCancelView.onRefreshComplete();
				}
			}
			try {
				// The expected reply carries _Status; "0" shows _Message, "1" loads
				// DataTable.Values, and any other value changes nothing.
				JSONObject obj = new JSONObject(result);
				System.out.println("obj" + obj);
				String status = obj.getString("_Status");
				if ("0".equals(status)) {
					String msg = obj.getString("_Message");
					ActivityUtils.showTextShort(getActivity(), msg);
				} else {
					if ("1".equals(status)) {
						// 加载数据
						String data = obj.getString("DataTable");
						JSONObject dataJson = new JSONObject(data);
						String values = dataJson.getString("Values");

						// The footer hides for any page with rows and reappears with the load_over
						// hint only when Values is exactly the string "[]".
						mFootView.setVisibility(View.GONE);

						if ("[]".equals(values)) {
							mFootView.setVisibility(View.VISIBLE);
							mHintLoadMore.setVisibility(View.VISIBLE);
							mHintLoadMore.setText(getResources().getString(
									R.string.load_over));
							mProgress.setVisibility(View.GONE);
							// An empty page is the normal end of pull-up paging, so only fresh
							// loads show the nodata toast.
							if (!isUpPull) {
								ActivityUtils.showTextShort(getActivity(),
										getResources().getString(R.string.nodata));
							}
						}

						// Even an empty page is converted and applied, so a fresh load with no
						// rows binds an adapter built from that empty page.
						DataTable dt = DataTableUtil.jsonToDataTable(dataJson);

						// A fresh load builds a new adapter and binds it to the visible list; a
						// pull-up appends to the existing adapter and clears isUpPull.
						if (!isUpPull) {
							mOrderAdapter = new MyOrderAdapter(mActivity);
							mOrderAdapter.setData(dt);
							if ("".equals(orderStatus)) {
								mMenuListView.setAdapter(mOrderAdapter);
							} else if ("0".equals(orderStatus)) {
								mMenuListWaitView.setAdapter(mOrderAdapter);
							} else if ("1".equals(orderStatus)) {
								mMenuListFinishView.setAdapter(mOrderAdapter);
							} else {
								mMenuListCancelView.setAdapter(mOrderAdapter);
							}

						} else {
							isUpPull = false;
							mOrderAdapter.addData(dt);
						}

					}
				}

			} catch (JSONException e) {
				// A missing key or a reply that is not JSON lands here and shows load_fail;
				// mRefresh was already cleared above.
				e.printStackTrace();
				ActivityUtils.showText(getActivity(),
						getResources().getString(R.string.load_fail));
			}
		}

	}

	@Override
	public void onRefresh() {
		// Pull-down reloads page 0 of the current filter, and mRefresh makes onPostExecute end the
		// refresh and blocks pull-up until then.
		isUpPull = false;
		mRefresh = true;
		mPageNum = 0;
		startThread(username, "10", "0", "", orderStatus, "");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mNetTask != null
				&& mNetTask.getStatus() != AsyncTask.Status.FINISHED) {
			mNetTask.cancel(true);
		}
		// 取消的任务不会再关闭等待框
		mDialog.dismiss();
	};

	@Override
	public void onUpPull() {

		// Ignored while a refresh is pending, so a pull-up cannot cancel the refresh request in
		// startThread.
		if (!mRefresh) {
			// The footer switches from the hint to the spinner until the reply sets its final
			// state.
			mFootView.setVisibility(View.VISIBLE);
			mHintLoadMore.setVisibility(View.GONE);
			mProgress.setVisibility(View.VISIBLE);
			if ("".equals(orderStatus)) {
				mMenuListView.setSelection(130);
			} else if ("0".equals(orderStatus)) {
				mMenuListWaitView.setSelection(130);
			} else if ("1".equals(orderStatus)) {
				mMenuListFinishView.setSelection(130);
			} else {
				mMenuListCancelView.setSelection(130);
			}

			// For example, after the initial page 0 the first pull-up sends pageindex "1" and the
			// second "2"; a tab change or refresh goes back to 0.
			mPageNum = mPageNum + 1;
			String pageIndex = mPageNum + "";

			isUpPull = true;
			switch (loadingTag) {
			case 1:
				startThread(username, "10", pageIndex, "", orderStatus, "");
				break;
			}

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("activityresult", requestCode + "===" + resultCode + "====" + data + "===="
				+ requestCode);
		// Only request code 345 reloads; it resets paging and sets mRefresh like a pull-down, so
		// the reply also ends the refresh on the visible list.
		if (345 == requestCode) {
			isUpPull = false;
			mRefresh = true;
			mPageNum = 0;
			startThread(username, "10", "0", "", orderStatus, "");
		}
	}
}
