/*
 * Shows the user's messages in two swipe lists, one for received and one for sent messages, each
 * loaded from the server ten rows at a time. Tapping a tab, pulling down to refresh, pulling up
 * for more and returning from the feedback or reply screens all go through startThread.
 * startThread shows the progress dialog, cancels any running GetNetDataTask and starts a new one.
 * That task sends the request in the background, then in onPostExecute reads _Status and DataTable
 * and either replaces the shown list's adapter or appends to it. The fields mySend ("N" received,
 * "Y" sent), mPageNum, mPageNumS, isUpPull and mRefresh carry state between these calls, so they
 * must be set before startThread is called.
 */
package com.fenvoza.hsk.app.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.fenvoza.android.utilty.NetworkUtil;
import com.fenvoza.android.widget.MarqueeTextView;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.DataTableUtil;
import com.fenvoza.hsk.app.AppContext;
import com.fenvoza.hsk.app.Config;
import com.fenvoza.hsk.app.R;
import com.fenvoza.hsk.app.adapter.MyMessageAdapter;
import com.fenvoza.hsk.app.ui.activity.FeedBackActivity;
import com.fenvoza.hsk.app.ui.activity.HSKMainActivity;
import com.fenvoza.hsk.app.ui.activity.ReplyMessageActivity;
import com.fenvoza.hsk.app.utilty.ActivityUtils;
import com.fenvoza.swipemenulistview.SwipeMenuListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息界面
 */
public class MyMessageFragment extends Fragment implements View.OnClickListener,
		SwipeMenuListView.OnRefreshListener {
	
	private View mSelfView;

	private ProgressDialog mDialog;

	private MarqueeTextView mheadTextView;
	
	private ImageButton mback;

	private SwipeMenuListView mMenuListView;
	
	private SwipeMenuListView mSendMenuListView;

	/**
	 * Adapter of whichever list was loaded last; page appends go into it, so it must belong to the
	 * list currently shown.
	 */
	private MyMessageAdapter mMessageAdapter;
	
	/**
	 * The single request in flight; startThread and onDestroy cancel it before replacing it or
	 * leaving.
	 */
	private GetNetDataTask mNetTask;

	/**
	 * Set by pull-to-refresh and on returning from a child screen; onPostExecute clears it and
	 * ends the refresh animation of the list chosen by mySend, and onUpPull does nothing while it
	 * is set.
	 */
	private boolean mRefresh = false;

	private LinearLayout mReceive_ll;

	private LinearLayout mSend_ll;
	
	private RelativeLayout mDialogLayout;

	private View mFootView;

	// 两个列表各有一个底部布局，mFootView 放在当前显示的列表的底部布局里
	private LinearLayout mLayout, mSendLayout;

	private TextView mHintLoadMore;

	private ProgressBar mProgress;
	
	/**
	 * True only for a page-append request; onPostExecute uses it to choose between appending to
	 * mMessageAdapter and building a new adapter, and to suppress the empty-result toast.
	 */
	private boolean isUpPull = false;

	/**
	 * Last requested page of the received list, starting at 0; onUpPull pre-increments it, so the
	 * first load-more asks for page 1.
	 */
	private int mPageNum = 0;
	
	/**
	 * Same as mPageNum, but for the sent list.
	 */
	private int mPageNumS = 0;

	// 定义一个变量判断从哪一个入口进入
	private int loadingTag = -1;

	private ImageButton mSend;
	/**
	 * Read once in initData from Config and reused for every request.
	 */
	String username;
	
	//判断当前是我的消息还是我发送的消息
	private String mySend;

	/**
	 * @description 载入xml布局文件
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mSelfView = inflater.inflate(R.layout.fragment_mymessage, null);
		// initView must run before initData, because the request started in initData later updates
		// the views and footer set up here.
		initView();
		initData();
		return mSelfView;
	}

	/**
	 * One footer view, mFootView, is shared by both lists; it starts inside mLayout under the
	 * received list, while mSendLayout stays empty until showFootView moves the footer there.
	 */
	private void initView() {
		mReceive_ll = (LinearLayout) mSelfView.findViewById(R.id.mymessage_msgReccive_ll);
		mSend_ll = (LinearLayout) mSelfView.findViewById(R.id.mymessage_msgSend_ll);
		mFootView = View.inflate(getActivity(),
				R.layout.listview_footer, null);
		mHintLoadMore = (TextView) mFootView
				.findViewById(R.id.listViewFooterGroupText);
		mProgress = (ProgressBar) mFootView
				.findViewById(R.id.listViewFooterGroupProBar);
		mLayout = (LinearLayout) View.inflate(
				getActivity(), R.layout.layout_linearlayout_footer, null);
		mSendLayout = (LinearLayout) View.inflate(
				getActivity(), R.layout.layout_linearlayout_footer, null);
		mback = (ImageButton) mSelfView
				.findViewById(R.id.message_back_home_btn);
		mheadTextView = (MarqueeTextView) mSelfView
				.findViewById(R.id.message_another_main_head_center);
		mMenuListView = (SwipeMenuListView) mSelfView
				.findViewById(R.id.swipeMenuMyMessageListView);
		mSendMenuListView = (SwipeMenuListView) mSelfView
				.findViewById(R.id.swipeMenuMyMessageSendListView);
		mSend =(ImageButton) mSelfView.findViewById(R.id.message_send_home_btn);
		mDialogLayout = (RelativeLayout) mSelfView.findViewById(R.id.mymessageDialogLayout);
		mMenuListView.setOnRefreshListener(this);
		mMenuListView.setOnItemClickListener(new MenuListViewListener());
		mSendMenuListView.setOnRefreshListener(this);
		mSendMenuListView.setOnItemClickListener(new MenuListViewListener());
		mheadTextView.setText(getResources().getString(R.string.left_message));
		mback.setOnClickListener(this);
		mSend.setOnClickListener(this);
		mReceive_ll.setOnClickListener(this);
		mSend_ll.setOnClickListener(this);
		mDialogLayout.setVisibility(View.GONE);
		// 将footView添加到ListView的底部
		mLayout.addView(mFootView);
		mMenuListView.addFooterView(mLayout);
		mSendMenuListView.addFooterView(mSendLayout);
	}

	/**
	 * @description 初始化数据
	 */
	private void initData() {
		// The dialog is created here, before the first startThread, because startThread calls show
		// on it.
		mDialog = new ProgressDialog(getActivity()); 
		mDialog.setCanceledOnTouchOutside(false); 
		mDialog.setMessage(getText(R.string.plase_later)); 
		// 显示ProgressDialog
		mDialog.show();
		mPageNum = 0;
		mPageNumS = 0;
		loadingTag = 1; 
		username =Config.getStringValue(getActivity(), "username");
		// The first load is always page 0 of received messages; mySend is set to "N" on the next
		// line, which still happens before onPostExecute reads it, since that callback runs later
		// on the main thread.
		startThread(username, "10", "0","N","");
		mySend = "N";
	}



	@Override
	public void onClick(View v) {
		// Each tab shows its own list, moves the footer to it, resets that tab's page to 0 and
		// reloads page 0; AppContext.isFeedBack records the chosen tab, and onActivityResult reads
		// it back.
		switch (v.getId()) {
		case R.id.message_back_home_btn:
			((HSKMainActivity)getActivity()).showMulu();
			break;
		case R.id.message_send_home_btn:
			Intent intent = new Intent(getActivity(),FeedBackActivity.class);
			// Request code 234 is matched in onActivityResult, which reloads the lists when this
			// screen returns.
			startActivityForResult(intent, 234);
			break;
		case R.id.mymessage_msgReccive_ll:
			mMenuListView.setVisibility(View.VISIBLE);
			mSendMenuListView.setVisibility(View.GONE);
			showFootView(mLayout);
			this.isUpPull = false;
			mPageNum = 0;
			
			getActivity().findViewById(R.id.msgReccive_line).setBackgroundColor(getResources().getColor(R.color.line_green));
			getActivity().findViewById(R.id.msg_Sendline).setBackgroundColor(getResources().getColor(R.color.line_gray));
			mySend = "N";
			AppContext.isFeedBack=false;
			startThread(username, "10", "0", mySend,"");
			break;
			
		case R.id.mymessage_msgSend_ll:
			mMenuListView.setVisibility(View.GONE);
			mSendMenuListView.setVisibility(View.VISIBLE);
			showFootView(mSendLayout);
			this.isUpPull = false;
			mPageNumS = 0;
			
			getActivity().findViewById(R.id.msg_Sendline).setBackgroundColor(getResources().getColor(R.color.line_green));
			getActivity().findViewById(R.id.msgReccive_line).setBackgroundColor(getResources().getColor(R.color.line_gray));
			mySend = "Y";
			AppContext.isFeedBack=true;
			startThread(username, "10", "0", mySend,"");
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
	 * 打开进度对话框并请求网络数据
	 * 
	 * @param pageIndex
	 *            页数
	 */
	private void startThread(String userName, String pageSize, String pageIndex, String isSend,String columns) {
	
		// The five arguments must stay in the order doInBackground reads them: user, page size,
		// page index, isSend, columns.
		mDialog.show();
		// 若当前线程任务未结束则取消，然后重新实例化
		if (mNetTask !=null && mNetTask.getStatus() != AsyncTask.Status.FINISHED) {
			// Cancelling with true keeps the old task's onPostExecute from running, so only the
			// newest request updates the lists.
			mNetTask.cancel(true);
		}
		
		mNetTask = new GetNetDataTask();
		mNetTask.execute(userName, pageSize, pageIndex, isSend, columns);
		
	}
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Only the page counter of the shown list, chosen by mySend, is reset before page 0 is
		// reloaded.
		this.isUpPull = false;
		mRefresh = true;
		if ("Y".equals(mySend)) {
			mPageNumS = 0;
		} else {			
			mPageNum = 0;
		}
		startThread(username, "10", "0", mySend,"");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		//销毁fragment的时候,判断是否任务执行完毕,未完毕则取消
		if (null!=mNetTask && mNetTask.getStatus()!=AsyncTask.Status.FINISHED) {
			mNetTask.cancel(true);
		}
		// 取消的任务不会再关闭等待框
		mDialog.dismiss();
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onUpPull() {
		// Ignored while a refresh is pending. For example, on the received tab with mPageNum at 2,
		// pageIndex becomes "3" and mPageNum stays at 3 whatever the result. A request is started
		// only when loadingTag is 1, the value initData sets.
		if (!mRefresh) {
			mFootView.setVisibility(View.VISIBLE);
			mHintLoadMore.setVisibility(View.GONE);
			mProgress.setVisibility(View.VISIBLE);
			String pageIndex;
			if("N".equals(mySend)){
				mMenuListView.setSelection(130);
				pageIndex = String.valueOf(++mPageNum);
			}else{
				mSendMenuListView.setSelection(130);
				pageIndex = String.valueOf(++mPageNumS);
			}
			
			this.isUpPull = true;
			switch (loadingTag) {
			case 1:
				startThread(username, "10", pageIndex, mySend,"");
				break;
			}
		}
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		Log.i("activityresult",requestCode+"==="+resultCode+"===="+data+"===="+requestCode);
		// Both counters are reset and mRefresh is set; AppContext.isFeedBack decides which tab is
		// restored, and its list is reloaded from page 0.
		if (234 == requestCode) {
			this.isUpPull = false;
			mRefresh = true;
			mPageNum = 0;
			mPageNumS = 0;
			if(AppContext.isFeedBack){
				mMenuListView.setVisibility(View.GONE);
				mSendMenuListView.setVisibility(View.VISIBLE);
				showFootView(mSendLayout);
				mySend = "Y";
				startThread(username, "10", "0",mySend,"");
				getActivity().findViewById(R.id.msg_Sendline).setBackgroundColor(getResources().getColor(R.color.line_green));
				getActivity().findViewById(R.id.msgReccive_line).setBackgroundColor(getResources().getColor(R.color.line_gray));
			}else{
				mMenuListView.setVisibility(View.VISIBLE);
				mSendMenuListView.setVisibility(View.GONE);
				showFootView(mLayout);
				mySend = "N";
				startThread(username, "10", "0",mySend,"");
				getActivity().findViewById(R.id.msg_Sendline).setBackgroundColor(getResources().getColor(R.color.line_gray));
				getActivity().findViewById(R.id.msgReccive_line).setBackgroundColor(getResources().getColor(R.color.line_green));
			}
			
		}
	}

	private class MenuListViewListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Rows come from MyMessageAdapter as DataRow objects; the id, title, Content and
			// READFLAG columns are copied into the extras.
			DataRow row = (DataRow) parent.getItemAtPosition(position);
			if (row == null) {// 底部的加载更多不是消息
				return;
			}
			String msgId = row.getString("id");
			String title = row.getString("title");
			String content = row.getString("Content");
			String readflag = row.getString("READFLAG");
			Intent intent = new Intent(getActivity(),ReplyMessageActivity.class);
			intent.putExtra("id", msgId);
			intent.putExtra("title", title);
			intent.putExtra("content", content);
			intent.putExtra("readflag", readflag);
			// isReceive is the opposite of mySend: "Y" while the received list is shown.
			if (mySend.equals("N")) {
				intent.putExtra("isReceive", "Y");//接收到的消息
			} else {
				intent.putExtra("isReceive", "N");//发送的消息
			}
			
			// Uses the same request code 234, so returning from a reply also reloads page 0 of the
			// current tab.
			startActivityForResult(intent, 234);
		}
	}

	private class GetNetDataTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// The order of params matches the arguments of startThread.
			String userName = params[0];
			String pageSize = params[1];
			String pageIndex = params[2];
			String isSend = params[3];
			String columns = params[4];

			RequestParams requestparams = new RequestParams();

			// The method name and the AppContext admin credentials go as separate query
			// parameters, while the per-user paging values are packed into one JSON string under
			// "params".
			requestparams.addQueryStringParameter("method", "news");
			requestparams.addQueryStringParameter("username",
					AppContext.adminUsername);
			requestparams.addQueryStringParameter("password",
					AppContext.adminPassword);

			JSONObject json = new JSONObject();
			try {
				json.put("username", userName);
				json.put("pagesize", pageSize);
				json.put("pageindex", pageIndex);
				json.put("isSend", isSend);
				json.put("columns", columns);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			requestparams.addQueryStringParameter("params", json.toString());
			// Runs on the background thread; the raw response is handed unchanged to onPostExecute
			// for parsing.
			String result = NetworkUtil.getContentHSK(getActivity(), requestparams);
			Log.e("消息result:", "result=:" + result);
			return result;
		}

		/**
		 * 解析返回结果并显示在界面， _Status 为 0 显示错误信息，为 1 加载数据
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed before parsing, so it also closes when parsing throws.
			mDialog.dismiss();
			if (mRefresh) {
				mRefresh = false;
				if ("N".equals(mySend)) {
					mMenuListView.onRefreshComplete();
					
				} else {
					mSendMenuListView.onRefreshComplete();							
				}
			}
			try {
				JSONObject obj = new JSONObject(result);
				System.out.println("obj"+obj);
				// A missing _Status or DataTable key throws JSONException, which reaches the catch
				// block and shows load_fail.
				String status = obj.getString("_Status");
				String data = obj.getString("DataTable");
				if ("0".equals(status)) {
					String msg = obj.getString("_Message");
					ActivityUtils.showTextShort(
							getActivity(), msg);
				} else {
					// Any status other than "0" hides the footer; a status other than "1" then
					// updates nothing else.
					mFootView.setVisibility(View.GONE);
					if ("1".equals(status)) {					
						JSONObject dataJson = new JSONObject(data);
						String values = dataJson.getString("Values");
						System.out.println("value-----"+values);
						//values为"[]"代表加载完了所有消息
						if ("[]".equals(values)) {
							// The load-over footer shows whenever Values is exactly "[]", on first
							// loads and on paging alike; isUpPull is not cleared on this path, so
							// it stays set until a tab switch, refresh or returning screen resets
							// it.
							mFootView.setVisibility(View.VISIBLE);
							// 将footView中的textView可见,progressBar隐藏
							mHintLoadMore.setVisibility(View.VISIBLE);
							mHintLoadMore.setText(getResources().getString(R.string.load_over));
							mProgress.setVisibility(View.GONE);
							if(!isUpPull){
								ActivityUtils.showTextShort(
										getActivity(), getResources().getString(R.string.no_msg));
							}
							return;
						}
						
						DataTable dt = DataTableUtil.jsonToDataTable(dataJson);
						// A first load or refresh builds a fresh adapter for the list chosen by
						// mySend; paging clears isUpPull and appends to the current adapter.
						if (!isUpPull) {
							if("N".equals(mySend)){
								// 根据dt建立adapter
								mMessageAdapter = new MyMessageAdapter(mySend);
								mMessageAdapter.setData(dt);
								mMenuListView.setAdapter(mMessageAdapter);
							} else {
								// 根据dt建立adapter
								mMessageAdapter = new MyMessageAdapter(mySend);
								mMessageAdapter.setData(dt);
								mSendMenuListView.setAdapter(mMessageAdapter);
							}
						} else {
							isUpPull = false;
							mMessageAdapter.addData(dt);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// On a parse failure the footer is hidden and the page counters keep their
				// incremented values.
				ActivityUtils.showText(getActivity(),
						getResources().getString(R.string.load_fail));
				mFootView.setVisibility(View.GONE);
			}

		}
	}
}
