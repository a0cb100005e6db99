/*
 * Shows the user's special-training list as a paged, pull-to-refresh swipe list and opens a
 * question screen when a row is tapped. GetNetDataTask loads ten rows per page at the stored exam
 * level. initData, onRefresh, onUpPull and onActivityResult all start it through startThread. The
 * mRefresh and isUpPull flags tell its onPostExecute whether to end the refresh animation and
 * whether to replace or extend the adapter. A tapped row runs QuestionGetNetDataTask, which stores
 * the paper on AppContext and starts the matching activity for a result. Both tasks share one
 * progress dialog.
 */
package com.fenvoza.hsk.app.ui.fragment;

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
import com.fenvoza.hsk.app.adapter.MySpecialTrainAdapter;
import com.fenvoza.hsk.app.bl.PaperBL;
import com.fenvoza.hsk.app.ui.activity.HSKMainActivity;
import com.fenvoza.hsk.app.ui.activity.LoginActivity;
import com.fenvoza.hsk.app.ui.activity.QusetionDetailActivity;
import com.fenvoza.hsk.app.ui.activity.QusetionDetailWritingActivity;
import com.fenvoza.hsk.app.utilty.ActivityUtils;
import com.fenvoza.swipemenulistview.SwipeMenuListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 性质:专项训练
 */
public class MySpecialTrainingFragment extends Fragment implements View.OnClickListener,SwipeMenuListView.OnRefreshListener {

	/**
	 * Value of loadingTag for the default paged load of all specials; onUpPull only requests a
	 * next page while loadingTag holds this value.
	 */
	private static final int LOADING_ALL_QUESTION = 1;

	private SwipeMenuListView mMenuListView;
	private View mSelfView;
	private MySpecialTrainAdapter mMySpecialTrainAdapter;
	/**
	 * Only one list request runs at a time: startThread cancels this task if it has not finished
	 * before replacing it.
	 */
	private GetNetDataTask mNetTask;  //如果向服务器之间的请求是统一的时候，就使用这种方式

	/**
	 * True from a pull-down refresh until its result arrives; while set, onUpPull does nothing, so
	 * a next-page load never overlaps the refresh.
	 */
	private boolean mRefresh = false;
	/**
	 * Tells GetNetDataTask.onPostExecute to append the page instead of building a new adapter, and
	 * to skip the empty-list toast.
	 */
	private boolean isUpPull = false;

	private ImageButton mback;
	private ImageButton mfunction;
	private MarqueeTextView mheadTextView;
	/**
	 * Zero-based page index: reset to 0 by refresh and on return from a question screen, raised by
	 * one per up-pull.
	 */
	private int mPageNum = 0;
	private View mFootView;
	private RelativeLayout mDialogLayout;
	private ProgressDialog mDialog;
	private TextView mHintLoadMore;
	private ProgressBar mProgress;
	/**
	 * Stays -1 until initData sets it; any value other than LOADING_ALL_QUESTION makes onUpPull
	 * send no request.
	 */
	private int loadingTag=-1;
	String username,examLevel;
	private QuestionGetNetDataTask mQuestionNetTask;
	private String level;
	private String type;
	private String answerFlag;//做题的状况
	private DataTable paperDt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mSelfView = inflater.inflate(R.layout.fragment_myspecialtraining, null);
		initView();
		initData();
		return mSelfView;
	}

	private void initView() {
		mFootView = View.inflate(getActivity(), R.layout.listview_footer, null);
		mHintLoadMore = (TextView)mFootView.findViewById(R.id.listViewFooterGroupText);
		mProgress = (ProgressBar)mFootView.findViewById(R.id.listViewFooterGroupProBar);
		// mFootView is wrapped in this layout before being added as the list footer; the tasks
		// later toggle mFootView and its children, not the wrapper.
		LinearLayout mLayout = (LinearLayout)View.inflate(getActivity(), R.layout.layout_linearlayout_footer, null);
		mback = (ImageButton)mSelfView.findViewById(R.id.back_home_btn);
		
		mfunction = (ImageButton)mSelfView.findViewById(R.id.funcation_home_btn);
		
		mheadTextView = (MarqueeTextView)mSelfView.findViewById(R.id.another_main_head_center);
		
		mMenuListView = (SwipeMenuListView)mSelfView.findViewById(R.id.swipeMenuMySpecialTrainListView);
		mDialogLayout = (RelativeLayout)mSelfView.findViewById(R.id.myspecialtrainDialogLayout);
		mMenuListView.setOnRefreshListener(this);
		mMenuListView.setOnItemClickListener(new MenuListViewListener());
		
		//======设置标题的名称
		mheadTextView.setText(getResources().getString(R.string.left_special));
		mback.setOnClickListener(this);
		mfunction.setOnClickListener(this);
		// Waiting is shown through mDialog, so this layout stays hidden.
		mDialogLayout.setVisibility(View.GONE);

		mLayout.addView(mFootView);
		mMenuListView.addFooterView(mLayout);
	}

	private void initData() {

		//======当开始进行加载的时候，应该设置对话框是可见的
		mDialog = new ProgressDialog(getActivity());
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setMessage(getText(R.string.plase_later));
		mDialog.show();
		//======就默认分页使用就加载所有题目
		mPageNum = 0;
		loadingTag = LOADING_ALL_QUESTION;
		// username and examLevel are kept in fields because every later list and question request
		// reuses them.
		username=Config.getStringValue(getActivity(), "username");
		examLevel=PaperBL.getExamLevel(username);
		AppContext.isSpecial = true;
		// Page size ten, page index 0, empty columns; onRefresh and onActivityResult send the same
		// first-page request.
		startThread(username,"10","0",examLevel,"");//第一次加载所有专项

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.back_home_btn:
				((HSKMainActivity)getActivity()).showMulu();//点击返回到选择不同的模块界面
				break;
				//点击登陆界面
			case R.id.funcation_home_btn:
				startActivity(new Intent(getActivity(),LoginActivity.class));
				break;
		}
	}

	/**
	 * 取消未完成的请求，然后加载专项列表
	 */
	private void startThread(String username,String pageSize,String pageIndex,String level, String columns) {
		mDialog.show();
		if ((mNetTask != null)
				&& (mNetTask.getStatus() != AsyncTask.Status.FINISHED)) {
			// A task cancelled this way never reaches onPostExecute, so only the newest request
			// updates the list and flags.
			mNetTask.cancel(true);
		}
		mNetTask = new GetNetDataTask();//利用线程的方式完成异步完成
		mNetTask.execute(username,pageSize, pageIndex,level, columns);
	}

	@Override
	//在下拉的时候，对数据进行重新的下载
	public void onRefresh() {
		isUpPull = false; // 记录是上拉刷新还是下拉刷新
		
		mRefresh = true;
		
		// Resetting here means the next up-pull after a refresh asks for page 1 again.
		mPageNum = 0;
		
		startThread(username,"10","0",examLevel,"");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if ((mNetTask != null)
				&& (mNetTask.getStatus() != AsyncTask.Status.FINISHED)) {
			mNetTask.cancel(true);
		}
		if ((mQuestionNetTask != null)
				&& (mQuestionNetTask.getStatus() != AsyncTask.Status.FINISHED)) {
			mQuestionNetTask.cancel(true);
		}
		// Dismissed here because a cancelled task never reaches the onPostExecute that would
		// dismiss it.
		mDialog.dismiss();//取消的任务不会再关闭等待框
	}

	@Override
	public void onUpPull() {//上拉时加载下一页
		
		if (!mRefresh) {
			mFootView.setVisibility(View.VISIBLE);
			mHintLoadMore.setVisibility(View.GONE);
			mProgress.setVisibility(View.VISIBLE);
			mMenuListView.setSelection(130);
			// Example: after the first load mPageNum is 0, so the first up-pull sends pageindex
			// "1" and the second sends "2".
			mPageNum += 1;
			isUpPull = true; // 记录是上拉刷新还是下拉刷新


			String pageIndex=mPageNum+"";
			switch (loadingTag) {
				case LOADING_ALL_QUESTION://就默认分页使用就加载所有题目
					startThread(username,"10",pageIndex,examLevel,"");
					break;
				default :
					break;
			}
		}
	}

	/**
	 * 当某一个类型选中之后，进一步进行加载该类型下的题目
	 */
	private void startQuestionThread(String username,String level, String type, String columns) {
		mDialog.show();
		if ((mQuestionNetTask != null)
				&& (mQuestionNetTask.getStatus() != AsyncTask.Status.FINISHED)) {
			mQuestionNetTask.cancel(true);
		}
		mQuestionNetTask = new QuestionGetNetDataTask();//利用线程的方式完成异步完成
		mQuestionNetTask.execute(username,level,type,columns);
	}

	/**
	 * 获取联网得到的数据，然后进行数据显示
	 */
	private class GetNetDataTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Order must match startThread's execute call: username, page size, page index, level,
			// columns.
			String userName=params[0];
			String pageSize=params[1];
			String pageIndex=params[2];
			String examLevel=params[3];
			String columns=params[4];
			
			RequestParams requestparams = new RequestParams();
			requestparams.addQueryStringParameter("method","MySpecial");
			// The query-string account comes from AppContext; the logged-in user's name travels
			// only inside the params JSON.
			requestparams.addQueryStringParameter("username",AppContext.adminUsername);
			requestparams.addQueryStringParameter("password",AppContext.adminPassword);
			JSONObject json=new JSONObject();
			try {
				json.put("username",userName);
				json.put("pagesize",pageSize);
				json.put("pageindex",pageIndex);
				json.put("level",examLevel);
				json.put("columns",columns);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The whole JSON object is sent as a single query parameter named params.
			requestparams.addQueryStringParameter("params", json.toString());
			String result=NetworkUtil.getContentHSK(getActivity(), requestparams);
			System.out.println("专项训练返回结果："+result);
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			// Done before parsing so the refresh indicator ends even when the response is empty or
			// fails to parse.
			if (mRefresh) {//这里用于在下拉刷新的时候，显示下拉刷新完成(失败或为空时也一样)
				mRefresh = false;
				mMenuListView.onRefreshComplete();
			}
			try {
				JSONObject obj = new JSONObject(result);
				System.out.println("obj"+obj);
				String status = obj.getString("_Status");
				String message;
				// DataTable is read before the status check, so a response lacking it throws
				// JSONException and shows load_fail even when status is "0".
				String data = obj.getString("DataTable");
				if("0".equals(status)){
					message = obj.getString("_Message");
					ActivityUtils.showTextShort(getActivity(), message);
				}else{
					if("1".equals(status)){
						JSONObject dataJson = new JSONObject(data);

						String values = dataJson.getString("Values");
						
						mFootView.setVisibility(View.GONE);
						//数据为空时的判断
						if("[]".equals(values)){
							mFootView.setVisibility(View.VISIBLE);
							mHintLoadMore.setVisibility(View.VISIBLE);
							mHintLoadMore.setText(getResources().getString(R.string.load_over));
							mProgress.setVisibility(View.GONE);
							
							if (!isUpPull) {//上拉加载时不进行提示
								ActivityUtils.showTextShort(getActivity(), getResources().getString(R.string.nobuyspecial));
							}
							return;
						}else{
							
							DataTable dt=DataTableUtil.jsonToDataTable(dataJson);
							
							// A first load or refresh replaces the adapter; an up-pull appends the
							// new page to the existing one.
							if (!isUpPull) {
								mMySpecialTrainAdapter = new MySpecialTrainAdapter();
								mMySpecialTrainAdapter.setData(dt);
								mMenuListView.setAdapter(mMySpecialTrainAdapter);
							} else {
								// Cleared only after a successful append; an empty page leaves it
								// set until the next refresh or return from a question screen.
								isUpPull = false;
								mMySpecialTrainAdapter.addData(dt);
							}
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				ActivityUtils.showText(getActivity(), getResources().getString(R.string.load_fail));
			}
		}
	}

	private class MenuListViewListener implements AdapterView.OnItemClickListener { // 这部分，链接到做题的详情界面
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			//选择具体的模块后，利用线程，加载该类型的题目
			DataRow row=(DataRow)parent.getItemAtPosition(position);
			if(row==null){//底部的加载更多不是专项
				return;
			}
			AppContext.isSpecial=true;
			// Stored in fields because QuestionGetNetDataTask.onPostExecute reads level and type
			// from here, not from its own parameters.
			level=examLevel;//直接等于当前的等级就行
			type=row.getString("Type");
			// Any type other than the listening and reading labels, including an unknown one, is
			// treated as writing.
			if("听力".equals(type)){
				type="listening";
			}else if("阅读".equals(type)){
				type="reading";
			}else{
				type="writing";
			}
			answerFlag=row.getString("CurrentFlag");//获取做题的状况
			startQuestionThread(username,level,type,"");
		}
	}
	
	/**
	 * 请求所选类型的题目，成功后进入做题界面
	 */
	private class QuestionGetNetDataTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Order must match startQuestionThread's execute call: username, level, type, columns.
			String username=params[0];
			String level=params[1];
			String type=params[2];
			String columns=params[3];

			RequestParams requestparams = new RequestParams();
			requestparams.addQueryStringParameter("method","ExamStart");
			requestparams.addQueryStringParameter("username",AppContext.adminUsername);
			requestparams.addQueryStringParameter("password",AppContext.adminPassword);
			JSONObject json=new JSONObject();
			try {
				json.put("username",username);
				json.put("level",level);
				json.put("type",type);
				json.put("columns",columns);


			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestparams.addQueryStringParameter("params", json.toString());
			String result=NetworkUtil.getContentHSK(getActivity(), requestparams);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			try {
				JSONObject obj = new JSONObject(result);
				System.out.println("obj"+obj);
				String status = obj.getString("_Status");
				String message;
				if("0".equals(status)){
					message = obj.getString("_Message");
					ActivityUtils.showTextShort(getActivity(), message);
				}else if("1".equals(status)){
					// isBuy and goodsID are written to AppContext before the paper is checked, so
					// they update even when no questions come back.
					String mapx = obj.getString("Mapx");
					JSONObject mapxobj = new JSONObject(mapx);
					//存为全局变量
					AppContext.isBuy = mapxobj.getString("isBuy");
					AppContext.goodsID = mapxobj.getString("goodsID");
					
					String currentFlag=mapxobj.getString("CurrentFlag");
					
					String data = obj.getString("DataTable");
					JSONObject dataJson = new JSONObject(data);

					String values = dataJson.getString("Values");
					//如果返回的信息有空
					if("[]".equals(values)){
						ActivityUtils.showTextShort(getActivity(), getResources().getString(R.string.nopaper));
					}else{
						//得到这套试卷的具体要做的题目
						paperDt=DataTableUtil.jsonToDataTable(dataJson);
						//赋值存下来
						if ("listening".equals(type)) {
							AppContext.paperDtL = paperDt;
						} else if ("reading".equals(type)) {
							AppContext.paperDtR = paperDt;
						} else {
							AppContext.paperDtW = paperDt;
						}
						// A non-empty Values string can still convert to zero rows; that case
						// shows connect_text centred instead of opening a screen.
						if (paperDt.getRowCount() < 1) {
							Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.connect_text), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else {
							//写作题的题目界面和客观题的界面不同，记得做区分
							Intent intent;
							if("writing".equals(type)){//如果是写作的话，要去往写作
								intent = new Intent(getActivity(), QusetionDetailWritingActivity.class);
							}else{
								intent = new Intent(getActivity(), QusetionDetailActivity.class);
							}
							// Set globally as well as passed as extras, so the question screen can
							// read either.
							AppContext.level=level;
							AppContext.type = type;
							intent.putExtra("CurrentFlag", currentFlag);//是否继续做还是重新做
							intent.putExtra("type", type);
					intent.putExtra("level", level);
							//路由到做题的界面
							startActivityForResult(intent, 123);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				ActivityUtils.showText(getActivity(), getResources().getString(R.string.load_fail));
			}
		}
	}
	
	/**
	 * 从做题界面返回后重新加载专项列表
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("activityresult", requestCode+"==="+resultCode+"===="+data+"===="+requestCode);
		// 123 is the request code used by startActivityForResult above. The list reloads from page
		// 0 as a refresh, so the adapter is replaced and each row's CurrentFlag reflects the
		// questions just done.
		if(123 ==requestCode){
			isUpPull = false; 
			
			mRefresh = true;
			
			mPageNum = 0;
			
			startThread(username,"10","0",examLevel,"");
		}
	}



}
