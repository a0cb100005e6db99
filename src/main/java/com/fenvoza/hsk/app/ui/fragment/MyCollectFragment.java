/*
 * Shows the user's collected questions in three swipe lists, one each for listening, reading and
 * writing, and opens whichever item is tapped. onResume calls initData, which reads the stored
 * username and exam level and starts two background tasks. GetNetDataTask fetches one page of the
 * collection into the visible list. QuestionGetNetDataTask fetches that section's paper table into
 * AppContext. Tab clicks swap the visible list, move the shared footer and restart both tasks,
 * while pull-to-refresh and pull-up paging reuse GetNetDataTask, driven by mPageNum, isUpPull and
 * mRefresh. A tapped item either opens a question activity directly or first loads its whole paper
 * through GetLoadPaperDataTask.
 */
package com.fenvoza.hsk.app.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.fenvoza.android.utilty.NetworkUtil;
import com.fenvoza.android.widget.MarqueeTextView;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.DataTableUtil;
import com.fenvoza.hsk.app.AppContext;
import com.fenvoza.hsk.app.Config;
import com.fenvoza.hsk.app.R;
import com.fenvoza.hsk.app.adapter.MyCollectAdapter;
import com.fenvoza.hsk.app.bl.PaperBL;
import com.fenvoza.hsk.app.ui.activity.HSKMainActivity;
import com.fenvoza.hsk.app.ui.activity.QusetionDetailActivity;
import com.fenvoza.hsk.app.ui.activity.QusetionDetailWritingActivity;
import com.fenvoza.hsk.app.ui.activity.v2.PaperDetailActivity;
import com.fenvoza.hsk.app.utilty.ActivityUtils;
import com.fenvoza.swipemenulistview.SwipeMenuListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectFragment extends Fragment implements View.OnClickListener,SwipeMenuListView.OnRefreshListener{
	
	/**
	 * List for the listening section; only one of the three lists is visible at a time.
	 */
	private SwipeMenuListView mMenuListView;

	private SwipeMenuListView mReadMenuListView;

	private SwipeMenuListView mWriteMenuListView;

	/**
	 * Adapter of the list that last received a first page; pull-up pages are appended to it, so it
	 * must belong to the visible list.
	 */
	private MyCollectAdapter mCollectAdapter;

	/**
	 * Paper-table task; startThreadPaper cancels an unfinished one before starting another, so at
	 * most one result is applied.
	 */
	private QuestionGetNetDataTask mQuestionNetTask;


	/**
	 * Collection-page task; startThread keeps it single in the same way as mQuestionNetTask.
	 */
	private GetNetDataTask mNetTask;

	/**
	 * One footer holding the load-more hint and progress bar; it sits in exactly one of the three
	 * footer layouts at a time.
	 */
	private View mFootView;

	// 每个列表各有一个底部布局，mFootView 放在当前显示的列表的底部布局里
	private LinearLayout mLayout, mReadLayout, mWriteLayout;

	private TextView mHintLoadMore;

	private ProgressBar mProgress;

	/**
	 * True from onRefresh until the next collection result arrives; while true, onUpPull does
	 * nothing, and onPostExecute uses it to close the pull-down header.
	 */
	private boolean mRefresh = false;

	/**
	 * True while the pending collection request is a following page, so its rows are appended
	 * instead of replacing the adapter.
	 */
	private boolean isUpPull = false;

	/**
	 * Zero-based index of the last requested page, sent as pageindex.
	 */
	private int mPageNum = 0;

	/**
	 * Set to 1 in initView; onUpPull only requests a page when it equals 1.
	 */
	private int loadingTag = -1;

	/**
	 * Shared wait dialog: each start method shows it and the task callbacks dismiss it.
	 */
	private ProgressDialog mDialog;

	String level;

	GetLoadPaperDataTask mPaperTask;

	private LinearLayout mMyCollectlisten;

	private LinearLayout mMyCollectread;

	private LinearLayout mMyCollectwrite;

	/**
	 * paperId and orderFlag come from the last tapped row and are read again when the paper
	 * finishes loading.
	 */
	String paperId;

	String orderFlag;

	/**
	 * Current section: "listening", "reading" or "writing". Every branch treats any value other
	 * than the first two as writing.
	 */
	String myCollectType = "listening";

	private DataTable paperDt;

	/**
	 * These flags are set true once the matching section's paper table has loaded with rows.
	 */
	private boolean isOnClickL = false;

	private boolean isOnClickR = false;

	private boolean isOnClickW = false;

	String userName;

	

	private RelativeLayout mDialogLayout;

	private View mSelfView;

	private ImageButton mback;

	private MarqueeTextView mheadTextView;

	String musicPath;

	/**
	 * Rows of the last loaded paper, also published on AppContext.paperList before
	 * PaperDetailActivity starts.
	 */
	private DataTable paperList;

	AlertDialog alert;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mSelfView = inflater.inflate(R.layout.fragment_mycollect, null);
		
		// Only views are set up here; the network loading waits for onResume.
		initView();
		return mSelfView;
	}
	private void initView() {
		// Binds the views, wires all three lists to this fragment, attaches footers and starts on
		// the listening tab with the wait dialog showing.
		mFootView = View.inflate(getActivity(), R.layout.listview_footer, null);
		mHintLoadMore = (TextView) mFootView
				.findViewById(R.id.listViewFooterGroupText);
		mProgress = (ProgressBar) mFootView
				.findViewById(R.id.listViewFooterGroupProBar);
		// Each list gets its own footer container because a view can be the footer of only one
		// list.
		mLayout = (LinearLayout) View.inflate(getActivity(), R.layout.layout_linearlayout_footer, null);
		mReadLayout = (LinearLayout) View.inflate(getActivity(), R.layout.layout_linearlayout_footer, null);
		mWriteLayout = (LinearLayout) View.inflate(getActivity(), R.layout.layout_linearlayout_footer, null);
		
		mback = (ImageButton) mSelfView.findViewById(R.id.back_home_btn);
		mheadTextView = (MarqueeTextView) mSelfView
				.findViewById(R.id.another_main_head_center);
		mMenuListView = (SwipeMenuListView) mSelfView
				.findViewById(R.id.swipeMenuMyCollectListView);
		mReadMenuListView = (SwipeMenuListView) mSelfView
				.findViewById(R.id.swipeMenuMyCollectReadListView);
		mWriteMenuListView = (SwipeMenuListView) mSelfView
				.findViewById(R.id.swipeMenuMyCollectWriteListView);
		mDialogLayout = (RelativeLayout) mSelfView
				.findViewById(R.id.mycollectDialogLayout);
		mMyCollectlisten = (LinearLayout) mSelfView
				.findViewById(R.id.mycollect_listen_ll);
		mMyCollectread = (LinearLayout) mSelfView
				.findViewById(R.id.mycollect_read_ll);
		mMyCollectwrite = (LinearLayout) mSelfView
				.findViewById(R.id.mycollect_write_ll);

		mMenuListView.setOnRefreshListener(this);
		mMenuListView.setOnItemClickListener(new MenuListViewListener());

		mReadMenuListView.setOnRefreshListener(this);
		mReadMenuListView.setOnItemClickListener(new MenuListViewListener());


		mWriteMenuListView.setOnRefreshListener(this);
		mWriteMenuListView.setOnItemClickListener(new MenuListViewListener());

		mheadTextView.setText(getResources().getString(R.string.left_collect));

		mback.setOnClickListener(this);
		mMyCollectlisten.setOnClickListener(this);
		mMyCollectread.setOnClickListener(this);
		mMyCollectwrite.setOnClickListener(this);

		// mFootView starts under the listening list, matching the initial tab; showFootView
		// depends on it always having a parent.
		mLayout.addView(mFootView);
		mMenuListView.addFooterView(mLayout);
		mReadMenuListView.addFooterView(mReadLayout);
		mWriteMenuListView.addFooterView(mWriteLayout);
		mDialogLayout.setVisibility(View.GONE);
		mDialog = new ProgressDialog(getActivity());
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setMessage(getText(R.string.plase_later));
		// Shown before any request exists; the first task callback to finish dismisses it.
		mDialog.show();
		mPageNum = 0;
		loadingTag = 1;
		mMenuListView.setVisibility(View.VISIBLE);
		mReadMenuListView.setVisibility(View.GONE);
		mWriteMenuListView.setVisibility(View.GONE);

	}
	/**
	 * Runs on every onResume, so returning from a detail screen reloads the first page (size "10",
	 * index "0") and the paper table for the current section.
	 */
	private void initData() {
		userName = Config.getStringValue(getActivity(),
				"username");
		level = PaperBL.getExamLevel(userName);
		
		startThread(userName, "10", "0", myCollectType,level,"");
		startThreadPaper(userName, level, myCollectType, "");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_home_btn:
			((HSKMainActivity)getActivity()).showMulu();
			break;
		case R.id.mycollect_listen_ll:
			myCollectType = "listening";
			mMenuListView.setVisibility(View.VISIBLE);
			mReadMenuListView.setVisibility(View.GONE);
			mWriteMenuListView.setVisibility(View.GONE);
			// The footer is moved before loading, so an empty-result hint appears under the newly
			// shown list.
			showFootView(mLayout);
			// Resetting paging makes the coming result replace the adapter rather than append to
			// it.
			isUpPull = false;
			mPageNum = 0;
			startThread(userName, "10", "0", myCollectType,level,"");
			startThreadPaper(userName, level, myCollectType, "");
			// Colours the tab underlines: green for the chosen section, gray for the others.
			getActivity().findViewById(R.id.listen_line).setBackgroundColor(getResources().getColor(R.color.line_green));
			getActivity().findViewById(R.id.read_line).setBackgroundColor(getResources().getColor(R.color.line_gray));
			getActivity().findViewById(R.id.write_line).setBackgroundColor(getResources().getColor(R.color.line_gray));
			
			break;

		case R.id.mycollect_read_ll:
			myCollectType = "reading";
			mMenuListView.setVisibility(View.GONE);
			mReadMenuListView.setVisibility(View.VISIBLE);
			mWriteMenuListView.setVisibility(View.GONE);
			showFootView(mReadLayout);
			isUpPull = false;
			mPageNum = 0;
			startThread(userName, "10", "0", myCollectType,level,"");
			startThreadPaper(userName, level, myCollectType, "");
			getActivity().findViewById(R.id.listen_line).setBackgroundColor(getResources().getColor(R.color.line_gray));
			getActivity().findViewById(R.id.read_line).setBackgroundColor(getResources().getColor(R.color.line_green));
			getActivity().findViewById(R.id.write_line).setBackgroundColor(getResources().getColor(R.color.line_gray));
			break;
			
		case R.id.mycollect_write_ll:
			myCollectType = "writing";
			mMenuListView.setVisibility(View.GONE);
			mReadMenuListView.setVisibility(View.GONE);
			mWriteMenuListView.setVisibility(View.VISIBLE);
			showFootView(mWriteLayout);
			isUpPull = false;
			mPageNum = 0;
			startThread(userName, "10", "0", myCollectType,level,"");
			startThreadPaper(userName, level, myCollectType, "");
			getActivity().findViewById(R.id.listen_line).setBackgroundColor(getResources().getColor(R.color.line_gray));
			getActivity().findViewById(R.id.read_line).setBackgroundColor(getResources().getColor(R.color.line_gray));
			getActivity().findViewById(R.id.write_line).setBackgroundColor(getResources().getColor(R.color.line_green));
			break;

		default:
			break;
		}
		
	}

	/**
	 * 把加载更多的底部视图移到当前显示的列表（一个视图只能有一个父视图）
	 */
	private void showFootView(LinearLayout layout) {
		((ViewGroup) mFootView.getParent()).removeView(mFootView);
		layout.addView(mFootView);
	}
	
	/**
	 * 开启线程联网获取收藏列表
	 * 
	 * @param userName
	 *            用户名
	 * @param pageSize
	 *            条数
	 * @param pageIndex
	 *            页码
	 * @param Type
	 *            类型
	 * @param Level
	 *            等级
	 * @param columns
	 */
	private void startThread(String userName, String pageSize,
			String pageIndex, String Type, String Level,String columns) {
		// The dialog is shown on every request, including refresh and page pulls.
		mDialog.show();
		// A cancelled AsyncTask does not reach onPostExecute, so only the newest request updates
		// the lists.
		if (mNetTask != null
				&& mNetTask.getStatus() != AsyncTask.Status.FINISHED) {
			mNetTask.cancel(true);
		}
		mNetTask = new GetNetDataTask();
		// The argument order must match the params indices read in doInBackground.
		mNetTask.execute(userName, pageSize, pageIndex, Type, Level, columns);
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// All three tasks are cancelled, since their callbacks touch views and getActivity().
		if (mNetTask != null
				&& mNetTask.getStatus() != AsyncTask.Status.FINISHED) {
			mNetTask.cancel(true);
		}
		if (mQuestionNetTask != null
				&& mQuestionNetTask.getStatus() != AsyncTask.Status.FINISHED) {
			mQuestionNetTask.cancel(true);
		}
		if (mPaperTask != null
				&& mPaperTask.getStatus() != AsyncTask.Status.FINISHED) {
			mPaperTask.cancel(true);
		}
		// 取消的任务不会再关闭等待框
		mDialog.dismiss();
	}

	@Override
	public void onRefresh() {
		// Refresh goes back to the first page but leaves the paper table alone.
		isUpPull = false;
		mRefresh = true;
		mPageNum = 0;
		startThread(userName, "10", "0", myCollectType,level,"");
	}

	@Override
	public void onUpPull() {
		// Ignored while a refresh is pending. After the first page (mPageNum 0), a pull sends
		// pageindex "1", and the next pull sends "2".
		if (!mRefresh) {
			mFootView.setVisibility(View.VISIBLE);
			mHintLoadMore.setVisibility(View.GONE);
			mProgress.setVisibility(View.VISIBLE);
			if ("listening".equals(myCollectType)) {
				mMenuListView.setSelection(130);
			} else if ("reading".equals(myCollectType)) {
				mReadMenuListView.setSelection(130);
			} else {
				mWriteMenuListView.setSelection(130);
			}
			mPageNum++;
			String pageIndex = mPageNum + "";
			isUpPull = true;
			// Only loadingTag 1 leads to a request; any other value leaves mPageNum advanced with
			// nothing sent.
			switch (loadingTag) {
			case 1:
				startThread(userName, "10", pageIndex, myCollectType,level,"");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 开启线程连网获得试卷
	 * 
	 * @param username
	 *            用户名
	 * @param level
	 *            等级
	 * @param type
	 *            类型
	 * @param columns
	 */
	private void startThreadPaper(String username, String level, String type,
			String columns) {
		// Shares the wait dialog with startThread; either callback may dismiss it first.
		mDialog.show();
		if (mQuestionNetTask != null
				&& mQuestionNetTask.getStatus() != AsyncTask.Status.FINISHED) {
			mQuestionNetTask.cancel(true);
		}
		mQuestionNetTask = new QuestionGetNetDataTask();
		mQuestionNetTask.execute(username, level, type, columns);
	}

	/**
	 * 显示等待框并装载试卷
	 * @param userName
	 * @param paperID
	 */
	private void startPracticeThread(String userName, String paperID) {
		// Replaces mDialog with a new instance; later dismiss calls act on this one.
		mDialog = new ProgressDialog(getActivity());
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setMessage(getText(R.string.plase_later));
		mDialog.show();

		if (mPaperTask != null
				&& mPaperTask.getStatus() != AsyncTask.Status.FINISHED) {
			mPaperTask.cancel(true);
		}
		mPaperTask = new GetLoadPaperDataTask();
		mPaperTask.execute(userName, paperID);
	}

	/**
	 * 装载试卷
	 * 
	 */
	private class GetLoadPaperDataTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String username = params[0];// 用户名
			String paperid = params[1];// 试卷id
			RequestParams requestparams = new RequestParams();
			requestparams.addQueryStringParameter("method", "LoadPaper");
			// The request carries app-level credentials from AppContext; the user's own name
			// travels in the params JSON.
			requestparams.addQueryStringParameter("username",
					AppContext.adminUsername);
			requestparams.addQueryStringParameter("password",
					AppContext.adminPassword);
			JSONObject json = new JSONObject();
			try {
				json.put("username", username);
				json.put("paperID", paperid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestparams.addQueryStringParameter("params", json.toString());
			String result = NetworkUtil.getContentHSK(getActivity(),
					requestparams);
			Log.i("LoadPaper", result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Dismissed first so the dialog closes whatever the response holds.
			mDialog.dismiss();
			try {
				JSONObject obj = new JSONObject(result);
				System.out.println("obj" + obj);

				String status = obj.getString("_Status");

				// Status "0" shows the server message, "1" opens the paper, and any other value
				// does nothing.
				if ("0".equals(status)) {
					String msg = obj.getString("_Message");
					ActivityUtils.showTextShort(getActivity(), msg);
				} else if ("1".equals(status)) {

					// Mapx is a JSON string whose Data array becomes the paper's DataTable.
					String data = obj.getString("Mapx");

					JSONObject dataJson = new JSONObject(data);
					String paperData = dataJson.getString("Data");
					JSONArray papersData = new JSONArray(paperData);
					paperList = DataTableUtil.jsonToDataTable(papersData);

					// AppContext is filled in before the activity starts.
					AppContext.paperList = paperList;
					Intent intent = new Intent(getActivity(),
							PaperDetailActivity.class);
					AppContext.level = level;
					AppContext.type = myCollectType;
					// currentFlag is ORDERFLAG minus one: a row with ORDERFLAG "3" sends "2".
					intent.putExtra("currentFlag",
							(Integer.parseInt(orderFlag) - 1) + "");
					intent.putExtra("type",myCollectType);
					intent.putExtra("level",level);
					// answerid comes from the same Mapx object as the paper data.
					intent.putExtra("answerId",dataJson.getString("answerid"));
					intent.putExtra("paperId",paperId);
					startActivity(intent);

				}
			} catch (JSONException e) {
				// Any missing key or malformed response lands here and shows load_fail.
				e.printStackTrace();
				ActivityUtils.showText(getActivity(), getResources().getString(R.string.load_fail));
			}
		}

	}

	/**
	 * 连网线程 得到我的收藏列表
	 * 
	 */
	private class GetNetDataTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String userName = params[0];// 用户名
			String pageSize = params[1];// 每页条数
			String pageIndex = params[2];// 页码
			// Type and columns are passed through unchanged into the params JSON.
			String Type = params[3];
			String Level = params[4];// 等级
			String columns = params[5];

			RequestParams requestparams = new RequestParams();
			requestparams.addQueryStringParameter("method", "myCollection");
			requestparams.addQueryStringParameter("username",
					AppContext.adminUsername);
			requestparams.addQueryStringParameter("password",
					AppContext.adminPassword);
			JSONObject json = new JSONObject();
			try {
				json.put("username", userName);
				json.put("pagesize", pageSize);
				json.put("pageindex", pageIndex);
				json.put("Type", Type);
				json.put("level", Level);
				json.put("columns", columns);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestparams.addQueryStringParameter("params", json.toString());
			String result = NetworkUtil.getContentHSK(getActivity(),
					requestparams);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The dialog closes before the result is parsed, so it also closes on a parse failure.
			mDialog.dismiss();
			// Closes the refresh header of whichever list matches the section at callback time.
			if (mRefresh) {
				mRefresh = false;
				if ("listening"
						.equals(myCollectType)) {
					mMenuListView.onRefreshComplete();
				} else if ("reading"
						.equals(myCollectType)) {
					mReadMenuListView.onRefreshComplete();
				} else {
					mWriteMenuListView.onRefreshComplete();
				}

			}
			try {
				JSONObject obj = new JSONObject(result);
				System.out.println("obj" + obj);

				String status = obj.getString("_Status");

				if ("0".equals(status)) {
					String msg = obj.getString("_Message");
					ActivityUtils.showTextShort(getActivity(), msg);
				} else {
					if ("1".equals(status)) {
						// DataTable is itself a JSON string; its Values array holds the rows.
						String data = obj.getString("DataTable");

						JSONObject dataJson = new JSONObject(data);
						String values = dataJson.getString("Values");
						// The footer stays hidden unless Values is exactly "[]".
						mFootView.setVisibility(View.GONE);
						if ("[]".equals(values)) {
							mFootView.setVisibility(View.VISIBLE);
							mHintLoadMore.setVisibility(View.VISIBLE);
							mHintLoadMore.setText(getResources().getString(R.string.load_over));
							mProgress.setVisibility(View.GONE);
							// An empty first page hides the hint and shows the collection_notice
							// toast instead, while an empty following page keeps the load_over
							// hint.
							if (!isUpPull) {
								mHintLoadMore.setVisibility(View.GONE);
								ActivityUtils.showTextShort(getActivity(),getResources()
										.getString(R.string.collection_notice));
							}
						}

						// Converted even when empty, so an empty first page still installs an
						// empty adapter.
						DataTable dt = DataTableUtil.jsonToDataTable(dataJson);
						// A first page builds a new adapter for the visible list, and a following
						// page is appended to the current adapter and clears isUpPull.
						if (!isUpPull) {
							mCollectAdapter = new MyCollectAdapter();
							mCollectAdapter.setData(dt);
							if ("listening"
									.equals(myCollectType)) {
								mMenuListView.setAdapter(mCollectAdapter);
							} else if ("reading"
									.equals(myCollectType)) {
								mReadMenuListView.setAdapter(mCollectAdapter);
							} else {
								mWriteMenuListView.setAdapter(mCollectAdapter);
							}
						} else {
							isUpPull = false;
							mCollectAdapter.addData(dt);
						}

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				ActivityUtils.showText(getActivity(), getResources()
						.getString(R.string.load_fail));
			}
		}

	}

	/**
	 * One instance per list; all three share the fragment's fields.
	 */
	private class MenuListViewListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			DataRow row = (DataRow) parent.getItemAtPosition(position);
			if (row == null) {// 底部的加载更多不是试题
				return;
			}
			// Kept in fields because the paper branch reads them after the asynchronous load.
			paperId = row.getString("PAPERID");
			orderFlag = row.getString("ORDERFLAG");
			Log.e("paperId", "paperID:=" + paperId);
			Log.i("onitem", "123");
			// PAPERID "0" opens a question activity directly, and writing uses its own activity.
			// Any other id loads the paper first.
			if ("0".equals(paperId)) {
				Intent intent;
				if ("writing".equals(myCollectType)) {
					intent = new Intent(getActivity(),
							QusetionDetailWritingActivity.class);
				} else {
					intent = new Intent(getActivity(),
							QusetionDetailActivity.class);
				}
				AppContext.level = level;
				AppContext.type = myCollectType;
				// This path uses the key "CurrentFlag" with the raw ORDERFLAG, unlike the paper
				// path's "currentFlag".
				intent.putExtra("CurrentFlag", orderFlag);
				intent.putExtra("type", myCollectType);
				intent.putExtra("level", level);
				startActivity(intent);
			} else {
				startPracticeThread(userName, paperId);
			}
		}
	}

	/**
	 * Asks the server for the current section's paper table through method ExamStart and stores it
	 * on AppContext.
	 */
	private class QuestionGetNetDataTask extends
			AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String username = params[0];// 用户名
			String level = params[1];// 等级
			String type = params[2];
			String columns = params[3];

			RequestParams requestparams = new RequestParams();
			requestparams.addQueryStringParameter("method", "ExamStart");
			requestparams.addQueryStringParameter("username",
					AppContext.adminUsername);
			requestparams.addQueryStringParameter("password",
					AppContext.adminPassword);
			JSONObject json = new JSONObject();
			try {
				json.put("username", username);
				json.put("level", level);
				json.put("type", type);
				// Sends an empty columns value whatever params[3] holds.
				json.put("columns", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestparams.addQueryStringParameter("params", json.toString());
			String result = NetworkUtil.getContentHSK(getActivity(),
					requestparams);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject obj = new JSONObject(result);
				System.out.println("obj" + obj);

				String status = obj.getString("_Status");

				// Status "0" only closes the dialog; the message is read but not shown.
				if ("0".equals(status)) {
					mDialog.dismiss();
					obj.getString("_Message");
				} else if ("1".equals(status)) {
					String mapx = obj.getString("Mapx");
					JSONObject mapxobj = new JSONObject(mapx);
					// Purchase state from Mapx is stored before the table is read.
					AppContext.isBuy = mapxobj.getString("isBuy");
					AppContext.goodsID = mapxobj.getString("goodsID");

					String data = obj.getString("DataTable");

					JSONObject dataJson = new JSONObject(data);
					String values = dataJson.getString("Values");
					// "[]" means no papers, so only the dialog is closed.
					if ("[]".equals(values)) {
						mDialog.dismiss();
					} else {
						paperDt = DataTableUtil.jsonToDataTable(dataJson);
						// The table goes into the AppContext slot for the section current at
						// callback time. Because an older task is cancelled on a tab switch, that
						// section matches the request.
						if ("listening".equals(myCollectType)) {
							AppContext.paperDtL = paperDt;
							isOnClickL = true;
						} else if ("reading".equals(myCollectType)) {
							AppContext.paperDtR = paperDt;
							isOnClickR = true;
						} else {
							AppContext.paperDtW = paperDt;
							isOnClickW = true;
						}
						// Values was not "[]" yet produced no rows, so a centred connect_text
						// toast is shown.
						if (paperDt.getRowCount() < 1) {
							mDialog.dismiss();
							Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.connect_text),
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else {
							mDialog.dismiss();
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed response closes the dialog and shows load_fail.
				mDialog.dismiss();
				ActivityUtils.showText(getActivity(), getResources()
						.getString(R.string.load_fail));
			}
		}

	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, including the first one after onCreateView.
		initData();
	}

}
