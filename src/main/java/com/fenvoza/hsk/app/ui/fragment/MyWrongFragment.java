/*
 * Shows the user's wrong-answer questions in three tabbed lists (listening, reading and writing)
 * and opens a detail screen when a row is tapped. The first load and each tab switch send two
 * requests for the same type. The one with page size "0" has its table stored in AppContext, and
 * the one with page size "10" fills the visible list. Pull-down refresh rebuilds the list from
 * page 0, while pull-up asks for the next page and appends it to the current adapter. The fields
 * mywrongType, mPageNum, isUpPull and mRefresh are shared between the UI callbacks and the task
 * replies and decide where a reply goes, and one footer view moves between the three lists.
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
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.DataTableUtil;
import com.fenvoza.hsk.app.AppContext;
import com.fenvoza.hsk.app.Config;
import com.fenvoza.hsk.app.R;
import com.fenvoza.hsk.app.adapter.MyWrongAdapter;
import com.fenvoza.hsk.app.bl.PaperBL;
import com.fenvoza.hsk.app.ui.activity.HSKMainActivity;
import com.fenvoza.hsk.app.ui.activity.MyWrongDetailActivity;
import com.fenvoza.hsk.app.utilty.ActivityUtils;
import com.fenvoza.swipemenulistview.SwipeMenuListView;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWrongFragment extends Fragment implements View.OnClickListener, SwipeMenuListView.OnRefreshListener {

    public int btnText = 0;
    private View mSelfView;
    
    private SwipeMenuListView mMenuListView;
    private SwipeMenuListView mReadMenuListView;
    private SwipeMenuListView mWriteMenuListView;
    /**
     * Adapter of the list built most recently. A load-more reply appends to it, so it has to be
     * the adapter of the visible list, and each tab switch rebuilds it through a page-0 request.
     */
    private MyWrongAdapter  mWrongAdapter;
    
    private GetNetDataTask mNetTask;  //刷新
    private GetNetDataTaskLoad mNetTaskLoad; //错题数据存入AppContext
    private ProgressDialog mDialog;
    private ImageButton mback; 
    private RelativeLayout mDialogLayout;
    private MarqueeTextView mheadTextView;//头部
    
    private LinearLayout mlisten,mread,mwrite;
    
    private View mFootView; //加载更多
    private LinearLayout mLayout, mReadLayout, mWriteLayout; // one footer layout per list; mFootView sits in the visible one's
    private TextView mHintLoadMore; //加载更多
    private ProgressBar mProgress;  //加载更多
    
    /**
     * True from onRefresh until the next page reply arrives. While it is set, onUpPull does
     * nothing, and that reply ends the refresh animation.
     */
    private boolean mRefresh = false ;
    /**
     * True while a load-more request is pending. The reply then appends to mWrongAdapter instead
     * of replacing it, and clears the flag. onRefresh and each tab switch also clear it.
     */
    private boolean isUpPull = false ;
    /**
     * Zero-based page index sent as pageindex. For example, after two pull-ups it is 2, so the
     * second load-more request sent pageindex "2".
     */
    private int mPageNum = 0 ;
    /**
     * Set to 1 in initData and not changed anywhere else here. onUpPull sends a request only when
     * it is 1.
     */
    private int loadingTag = -1 ; //记录上拉加载的是哪一项
    
    String username,musicPath,level;
    /**
     * One of "listening", "reading" or "writing". It is read when a reply arrives to choose the
     * list and the AppContext slot.
     */
    String mywrongType = "listening";
    /**
     * Set true when a non-empty table for the listening type is stored in AppContext; the R and W
     * flags do the same for reading and writing.
     */
    private boolean isOnClickL = false;
    private boolean isOnClickR = false;
    private boolean isOnClickW = false;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mSelfView = inflater.inflate(R.layout.fragment_mywrong,null);
        // initView must run first, because the replies of the requests started by initData touch
        // the lists, the footer and the dialog.
        initView();
        initData();
        return mSelfView;
    }

    private void initView() {
        mFootView = View.inflate(getActivity(), R.layout.listview_footer, null);
        mHintLoadMore = (TextView) mFootView.findViewById(R.id.listViewFooterGroupText);
        mProgress = (ProgressBar) mFootView.findViewById(R.id.listViewFooterGroupProBar);
        mLayout = (LinearLayout)View.inflate(getActivity(), R.layout.layout_linearlayout_footer, null);
        mReadLayout = (LinearLayout)View.inflate(getActivity(), R.layout.layout_linearlayout_footer, null);
        mWriteLayout = (LinearLayout)View.inflate(getActivity(), R.layout.layout_linearlayout_footer, null);
        
        mback = (ImageButton)mSelfView.findViewById(R.id.back_home_btn);
        mheadTextView = (MarqueeTextView)mSelfView.findViewById(R.id.another_main_head_center);
        
        mMenuListView = (SwipeMenuListView) mSelfView.findViewById(R.id.swipeMenuMyWrongListeningListView);
        mReadMenuListView = (SwipeMenuListView) mSelfView.findViewById(R.id.swipeMenuMyWrongReadingListView);
        mWriteMenuListView = (SwipeMenuListView) mSelfView.findViewById(R.id.swipeMenuMyWrongWritingListView);
        mDialogLayout = (RelativeLayout) mSelfView.findViewById(R.id.mywrongDialogLayout);
        
        mlisten = (LinearLayout)mSelfView.findViewById(R.id.mywrong_listen_ll);
        mread = (LinearLayout)mSelfView.findViewById(R.id.mywrong_read_ll);
        mwrite = (LinearLayout)mSelfView.findViewById(R.id.mywrong_write_ll);
        
        mMenuListView.setOnRefreshListener(this);
        mMenuListView.setOnItemClickListener(new MenuListViewListener());
        mReadMenuListView.setOnRefreshListener(this);
        mReadMenuListView.setOnItemClickListener(new MenuListViewListener());
        mWriteMenuListView.setOnRefreshListener(this);
        mWriteMenuListView.setOnItemClickListener(new MenuListViewListener());
        //设置头部名字
        mheadTextView.setText(getResources().getString(R.string.left_wrong));
        mback.setOnClickListener(this);
        mlisten.setOnClickListener(this);
        mread.setOnClickListener(this);
        mwrite.setOnClickListener(this);
        mDialogLayout.setVisibility(View.GONE);
        
        // Each list has its own footer layout, as a view can have only one parent. The one
        // mFootView moves to the visible list's layout on a tab switch, so footer state set by
        // any response shows on whichever list is visible. The footers are added before any
        // adapter is set, which ListView requires on older platforms.
        mLayout.addView(mFootView);
        mMenuListView.addFooterView(mLayout);
        mReadMenuListView.addFooterView(mReadLayout);
        mWriteMenuListView.addFooterView(mWriteLayout);
    }
    
    private void initData(){
        // One dialog is shared by both task types and reused for every request; each reply
        // dismisses it.
        mDialog = new ProgressDialog(getActivity());
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setMessage(getText(R.string.plase_later));
         mDialog.show();
        mPageNum = 0 ;
        // Enables load-more in onUpPull.
        loadingTag = 1;
        username = Config.getStringValue(getActivity(), "username");
        // The user name comes from stored settings and the exam level is looked up for that user.
        // Both are kept in fields for every later request.
        level = PaperBL.getExamLevel(username);
        //先把错题数据存入AppContext，再加载列表
        startThreadLoad(username,"0","0",level,"listening","");
        // First page for the default listening tab: page size "10", page index "0".
        startThread(username,"10","0",level,"listening","");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The cast assumes the host activity is an HSKMainActivity; with any other host it throws
        // ClassCastException.
        case R.id.back_home_btn:
            ((HSKMainActivity) getActivity()).showMulu();
            break;
            
        case R.id.mywrong_listen_ll:
            mMenuListView.setVisibility(View.VISIBLE);
            mReadMenuListView.setVisibility(View.GONE);
            mWriteMenuListView.setVisibility(View.GONE);
            // Moves the single load-more footer under the listening list so that footer updates
            // from any reply are visible.
            showFootView(mLayout);
            isUpPull = false ;
            // Switching tabs restarts paging at page 0, drops a pending load-more and reloads both
            // the full table and the first page for the new type. mywrongType also chooses which
            // list and AppContext slot the responses go to.
            mPageNum = 0 ;
            // The selected tab's underline turns green and the other two turn gray. These views
            // are looked up through the activity, not mSelfView.
            getActivity().findViewById(R.id.listen_line_mywrong).setBackgroundColor(getResources().getColor(R.color.line_green));
            getActivity().findViewById(R.id.read_line_mywrong).setBackgroundColor(getResources().getColor(R.color.line_gray));
            getActivity().findViewById(R.id.write_line_mywrong).setBackgroundColor(getResources().getColor(R.color.line_gray));
            mywrongType = "listening";
            
            startThreadLoad(username,"0","0",level,mywrongType,"");
            startThread(username,"10","0",level,mywrongType,"");
            break;
            
        // Same steps as the listening case, for the reading list and type.
        case R.id.mywrong_read_ll:
            mMenuListView.setVisibility(View.GONE);
            mReadMenuListView.setVisibility(View.VISIBLE);
            mWriteMenuListView.setVisibility(View.GONE);
            showFootView(mReadLayout);
            isUpPull = false ;
            mPageNum = 0 ;
            getActivity().findViewById(R.id.listen_line_mywrong).setBackgroundColor(getResources().getColor(R.color.line_gray));
            getActivity().findViewById(R.id.read_line_mywrong).setBackgroundColor(getResources().getColor(R.color.line_green));
            getActivity().findViewById(R.id.write_line_mywrong).setBackgroundColor(getResources().getColor(R.color.line_gray));
            mywrongType = "reading";
            startThreadLoad(username,"0","0",level,mywrongType,"");
            startThread(username,"10","0",level,mywrongType,"");
            break;
            
        // Same steps again, for the writing list and type.
        case R.id.mywrong_write_ll:
            mMenuListView.setVisibility(View.GONE);
            mReadMenuListView.setVisibility(View.GONE);
            mWriteMenuListView.setVisibility(View.VISIBLE);
            showFootView(mWriteLayout);
            isUpPull = false ;
            mPageNum = 0 ;
            getActivity().findViewById(R.id.listen_line_mywrong).setBackgroundColor(getResources().getColor(R.color.line_gray));
            getActivity().findViewById(R.id.read_line_mywrong).setBackgroundColor(getResources().getColor(R.color.line_gray));
            getActivity().findViewById(R.id.write_line_mywrong).setBackgroundColor(getResources().getColor(R.color.line_green));
            mywrongType = "writing";
            startThreadLoad(username,"0","0",level,mywrongType,"");
            startThread(username,"10","0",level,mywrongType,"");
            break;
            
        default:
            break;
        }
        
    }

    // A view can have only one parent: move the load-more footer to the visible list's layout.
    private void showFootView(LinearLayout layout) {
        ((ViewGroup) mFootView.getParent()).removeView(mFootView);
        // Precondition: mFootView already has a parent. initView attaches it to mLayout, so
        // getParent is not null here.
        layout.addView(mFootView);
    }
    
    //一开始进来，刷新数据
    private void startThread(String userName,String pageSize,String pageIndex,String level,String Type,String columns){
        // The dialog is shown for every page request, including pull-down refresh and load-more.
        mDialog.show();
        // Starting a new page request cancels the running one. A cancelled AsyncTask gets
        // onCancelled instead of onPostExecute, so only the latest request can update the list.
        if(mNetTask != null && mNetTask.getStatus() != AsyncTask.Status.FINISHED ){
            mNetTask.cancel(true);
        }
        mNetTask = new GetNetDataTask();
        // The arguments are positional and must match the indices 0 to 5 read in doInBackground.
        mNetTask.execute(userName,pageSize,pageIndex,level,Type,columns);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both tasks are cancelled so that neither reply runs after the fragment is gone.
        if(mNetTask != null && mNetTask.getStatus() != AsyncTask.Status.FINISHED ){
            mNetTask.cancel(true);
        }
        if(mNetTaskLoad != null && mNetTaskLoad.getStatus() != AsyncTask.Status.FINISHED ){
            mNetTaskLoad.cancel(true);
        }
        // A cancelled task no longer dismisses the dialog.
        mDialog.dismiss();
    }
    
    
    @Override
    public void onRefresh() {
        isUpPull = false ;
        mRefresh = true ;
        mPageNum = 0 ;
        // Asks for page 0 again with the current type; the reply builds a new adapter because
        // isUpPull is false.
        startThread(username,"10","0",level,mywrongType,"");
    }
    
    @Override
    public void onUpPull() {
         //加载更多
        if(!mRefresh){
            // The footer switches from its text hint to the spinner until the reply arrives.
            mFootView.setVisibility(View.VISIBLE);
            mHintLoadMore.setVisibility(View.GONE);
            mProgress.setVisibility(View.VISIBLE);
            if("listening".equals(mywrongType)){
                mMenuListView.setSelection(130);
            }else if("reading".equals(mywrongType)){
                mReadMenuListView.setSelection(130);
            }else{
                mWriteMenuListView.setSelection(130);
            }
            
            // Page 0 is on screen first, so the first pull-up asks for index "1" and the next asks
            // for "2".
            mPageNum ++ ;
            String pageIndex = mPageNum+"";
            isUpPull = true ;
            switch (loadingTag) { 
            case 1:
                startThread(username, "10",pageIndex, level, mywrongType, "");
                break;
            default:
                break;
            }
        }
    }

    private void startThreadLoad(String userName,String pageSize,String pageIndex,String level,String Type,String columns){
        // Same cancel rule as startThread. No dialog is shown here; the one shown by the paired
        // startThread call is dismissed by whichever reply arrives first.
        if(mNetTaskLoad != null && mNetTaskLoad.getStatus() != AsyncTask.Status.FINISHED ){
            mNetTaskLoad.cancel(true);
        }
        mNetTaskLoad = new GetNetDataTaskLoad();
        mNetTaskLoad.execute(userName,pageSize,pageIndex,level,Type,columns);
    }
    
    
    //下拉刷新
    private class GetNetDataTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            
            // Unpacks the six positional arguments in the order used by startThread.
            String userName = params[0];
            String pageSize = params[1];
            String pageIndex = params[2];
            String level = params[3];
            String Type = params[4];
            String columns = params[5];
            // The request names the server method and carries the account fields from AppContext.
            // The user's own query goes as one JSON string in the "params" parameter.
            RequestParams requestparams = new RequestParams() ;
            requestparams.addQueryStringParameter("method", "myErrorQuestion");
            requestparams.addQueryStringParameter("username",AppContext.adminUsername);
            requestparams.addQueryStringParameter("password",AppContext.adminPassword);
            JSONObject json = new JSONObject();
            try {
                json.put("username", userName);
                json.put("pagesize", pageSize);
                json.put("pageindex",pageIndex);
                json.put("level", level);
                json.put("Type", Type);
                json.put("columns", columns);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestparams.addQueryStringParameter("params",json.toString());
            
            // Runs on the background thread and returns the raw reply text, which onPostExecute
            // parses on the UI thread.
            String result = NetworkUtil.getContentHSK(getActivity(), requestparams);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed first, so the dialog closes even when the reply cannot be parsed.
            mDialog.dismiss();
            // A pull-down refresh is finished on every reply, failed or empty ones too, and only
            // on the list that matches mywrongType, since that is the one the user pulled.
            if(mRefresh){
                mRefresh = false ;
                if("listening".equals(mywrongType)){
                    mMenuListView.onRefreshComplete();
                }else if("reading".equals(mywrongType)){
                    mReadMenuListView.onRefreshComplete();
                }else{
                    mWriteMenuListView.onRefreshComplete();
                }
                
            }
            // A reply that is not a JSON object, or lacks the keys read below, ends in the catch
            // block with a load_fail message.
            try {
                JSONObject obj = new JSONObject(result);
                System.out.println("obj"+obj); 
                // Status "0" shows the server's _Message, and status "1" carries data. Other
                // status values change nothing after the refresh handling above.
                String status = obj.getString("_Status");
                if("0".equals(status)){
                    String msg = obj.getString("_Message");
                    ActivityUtils.showTextShort(getActivity(), msg);
                }else{
                    if("1".equals(status)){
                        // DataTable holds a JSON string that has to be parsed again; its Values
                        // entry is compared as raw text.
                        String data = obj.getString("DataTable");
                        JSONObject dataJson = new JSONObject(data);
                        String values = dataJson.getString("Values");
                        // The footer is hidden for a non-empty page and shown again just below
                        // when Values is "[]".
                        mFootView.setVisibility(View.GONE);
                        // An empty page on load-more leaves the load_over text in the footer. On a
                        // page-0 request the text is hidden and a wrong_notice message is shown
                        // instead.
                        if("[]".equals(values)){
                            mFootView.setVisibility(View.VISIBLE);
                            mHintLoadMore.setVisibility(View.VISIBLE);
                            mHintLoadMore.setText(getResources().getString(R.string.load_over));
                            mProgress.setVisibility(View.GONE);
                            if(!isUpPull){
                                mHintLoadMore.setVisibility(View.GONE);
                                ActivityUtils.showTextShort(getActivity(),getResources().getString(R.string.wrong_notice));
                            }
                        }
                        // The table is built even when it is empty, so an empty page 0 still
                        // replaces the adapter and clears the rows shown before.
                        DataTable dt = DataTableUtil.jsonToDataTable(dataJson);
                        if(!isUpPull){
                            // Page 0 always gets a new adapter, tagged with the current type and
                            // set on the list for that type.
                            mWrongAdapter = new MyWrongAdapter();
                            mWrongAdapter.setData(dt);
                            if("listening".equals(mywrongType)){
                                mWrongAdapter.setWrongType(mywrongType);
                                mMenuListView.setAdapter(mWrongAdapter);
                            }else if("reading".equals(mywrongType)){
                                mWrongAdapter.setWrongType(mywrongType);
                                mReadMenuListView.setAdapter(mWrongAdapter);
                            }else{
                                mWrongAdapter.setWrongType(mywrongType);
                                mWriteMenuListView.setAdapter(mWrongAdapter);
                            }
                        }else{
                            // The pending load-more ends here, and the new rows are added to the
                            // adapter that is already on screen.
                            isUpPull = false ;
                            mWrongAdapter.addData(dt);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ActivityUtils.showText(getActivity(), getResources().getString(R.string.load_fail));
            }
        }
    }
    
    private class GetNetDataTaskLoad extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            
            // Unpacks the six positional arguments in the order used by startThreadLoad.
            String userName = params[0];
            String pageSize = params[1];
            String pageIndex = params[2];
            String level = params[3];
            String Type = params[4];
            String columns = params[5];
            // Builds the same request as GetNetDataTask; only the page size and index differ,
            // which are "0" and "0" here.
            RequestParams requestparams = new RequestParams() ;
            requestparams.addQueryStringParameter("method", "myErrorQuestion");
            requestparams.addQueryStringParameter("username",AppContext.adminUsername);
            requestparams.addQueryStringParameter("password",AppContext.adminPassword);
            JSONObject json = new JSONObject();
            try {
                json.put("username", userName);
                json.put("pagesize", pageSize);
                json.put("pageindex",pageIndex);
                json.put("level", level);
                json.put("Type", Type);
                json.put("columns", columns);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestparams.addQueryStringParameter("params",json.toString());
            
            String result = NetworkUtil.getContentHSK(getActivity(), requestparams);
            Log.i("myErrorQuestion","myErrorQuestion"+result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The same dialog as the page task, so the first of the two paired replies closes it.
            mDialog.dismiss();
            try {
                JSONObject obj = new JSONObject(result);
                System.out.println("obj"+obj); 
                String status = obj.getString("_Status");
                if("0".equals(status)){
                    obj.getString("_Message");
                }else if("1".equals(status)){
                    String data = obj.getString("DataTable");
                    JSONObject dataJson = new JSONObject(data);
                    String values = dataJson.getString("Values");
                    mFootView.setVisibility(View.GONE);
                    // An empty table shows the load_over footer and, unless a load-more is
                    // pending, a wrong_notice message. The AppContext slot keeps whatever table it
                    // held before.
                    if("[]".equals(values)){
                        mFootView.setVisibility(View.VISIBLE);
                        mHintLoadMore.setVisibility(View.VISIBLE);
                        mHintLoadMore.setText(getResources().getString(R.string.load_over));
                        mProgress.setVisibility(View.GONE);
                        if(!isUpPull){
                            ActivityUtils.showTextShort(getActivity(),getResources().getString(R.string.wrong_notice));
                        }
                    }else{
                        // A non-empty table is stored in the AppContext slot for the current type,
                        // replacing the earlier one, and the matching flag is set.
                        DataTable dt = DataTableUtil.jsonToDataTable(dataJson);
                        if("listening".equals(mywrongType)){
                            AppContext.paperDtWrongL = dt;
                            isOnClickL = true; 
                        }else if("reading".equals(mywrongType)){
                            AppContext.paperDtWrongR = dt;
                            isOnClickR = true; 
                        }else{
                            AppContext.paperDtWrongW = dt;
                            isOnClickW = true; 
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse failure here is only logged; no message is shown to the user, unlike in
                // the page task.
                e.printStackTrace();
            }
        }
    }
    
    private class MenuListViewListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
            // The footer is no question. These AppContext fields are set before the detail screen
            // starts. The clicked row's position is passed as the string extra "orderflag".
            if (parent.getItemAtPosition(position) == null) return;
            AppContext.isWrong = true ;
            Intent intent = new Intent(getActivity(),MyWrongDetailActivity.class);
            AppContext.level = level;
            AppContext.type = mywrongType;
            // The clicked position goes as a string extra, not an int, so the detail screen has to
            // read it as a string.
            intent.putExtra("orderflag", position+"");
            startActivity(intent);
        }
    }
}
