/*
 * Shows the papers for the user's exam level in a grid and tracks which ones the user has ticked.
 * onCreate builds the views, wires the listeners, then starts GetPaperListTask, which fetches one
 * page of papers off the UI thread and, in onPostExecute, turns the JSON reply into a DataTable.
 * The same DataTable backs the grid adapter and the click handlers. Each row's "haspriv" flag ("Y"
 * or "N") and an added "itemStatus" column ("0" or "1") together decide whether the buy panel or
 * the start panel is shown.
 */
package com.fenvoza.hsk.app.ui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.fenvoza.android.utilty.NetworkUtil;
import com.fenvoza.android.widget.MarqueeTextView;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.DataTableUtil;
import com.fenvoza.hsk.app.AppContext;
import com.fenvoza.hsk.app.R;
import com.fenvoza.hsk.app.adapter.PaperChooseAdapter;
import com.fenvoza.hsk.app.utilty.ActivityUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试卷选择页面
 */
public class PaperChooseActivity extends Activity {

	private ImageButton back;
	private ImageButton funcation;
	private MarqueeTextView head;
	private GridView paperGridview;
	private String username;
	private String catalogID;
	/**
	 * Paging values are sent as strings, and only the first page of 10 papers is ever requested
	 * here.
	 */
	private String pageSize = "10";
	private String pageIndex = "0";
	PaperChooseAdapter paperAdapter;
	GetPaperListTask paperListtask;
	private TextView paperchoose_afterbuy_startexec;
	private TextView paperchoose_beforebuy_start_buy;
	private RelativeLayout needBuypaperRl;
	private RelativeLayout startWritepaperRl;
	private ArrayList<String> paperIdlist;
	/**
	 * Stays null until a successful load, which is why the select-all handler returns early while
	 * it is null.
	 */
	private DataTable dataTable;
	private TextView activity_head_tv;
	/**
	 * Recomputed on every grid click; it is true when at least one ticked row still has haspriv
	 * "N".
	 */
	private boolean isNeedbuy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_paperchoose);
		initView();
		setListener();
		// username and catalogID must already be set by initView, because they are passed straight
		// into the request.
		startPaperlistThread(username, catalogID, pageSize, pageIndex);
	}

	private void initView() {
		username = AppContext.getInstance().getUserInfo().getUserName();
		catalogID = AppContext.getInstance().getUserInfo().getExamLevel();
		head = (MarqueeTextView) findViewById(R.id.head);
		head.setText("试卷选择");
		
		//添加catalogID为null判断
		if(catalogID ==null){
			// When the user has no exam level, catalogID falls back to "4" so the request still
			// carries a catalog.
			catalogID="4";	
		}
		
		Log.e("wms", "通过函数获取的userlevel是"+catalogID);
		
		
		funcation = (ImageButton) findViewById(R.id.funcation);
		funcation.setVisibility(View.GONE);
		back = (ImageButton) findViewById(R.id.back);
		needBuypaperRl = (RelativeLayout) findViewById(R.id.needBuypaperRl);
		needBuypaperRl.setVisibility(View.GONE);
		startWritepaperRl = (RelativeLayout) findViewById(R.id.startWritepaperRl);
		// INVISIBLE rather than GONE keeps the start panel's space in the layout until a click
		// decides which panel to show.
		startWritepaperRl.setVisibility(View.INVISIBLE);
		activity_head_tv = (TextView) findViewById(R.id.activity_head_tv);
		activity_head_tv.setVisibility(View.VISIBLE);
		activity_head_tv.setText("全选");

		paperchoose_afterbuy_startexec = (TextView) findViewById(R.id.paperchoose_afterbuy_startexec); // 试卷选择购买后开始执行
		paperchoose_beforebuy_start_buy = (TextView) findViewById(R.id.paperchoose_beforebuy_start_buy);
		paperGridview = (GridView) findViewById(R.id.paperGridview);
		paperGridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	private void setListener() {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Select-all only ticks papers with haspriv "N" and never clears a tick, so a second tap
		// changes nothing.
		activity_head_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 试卷列表尚未加载
				if (dataTable == null || paperAdapter == null) {
					return;
				}
				// For example, with rows haspriv Y, N, N, rows 2 and 3 get itemStatus "1" and
				// isNeed becomes true, so the buy panel replaces the start panel.
				boolean isNeed = false;
				for (int i = 0; i < dataTable.getRowCount(); i++) {
					if (dataTable.getString(i, "haspriv").equals("N")) {
						dataTable.set(i, "itemStatus", "1");
						isNeed = true;
					}
				}
				if (isNeed) {
					startWritepaperRl.setVisibility(View.GONE);
					needBuypaperRl.setVisibility(View.VISIBLE);
				}
				paperAdapter.notifyDataSetChanged();
				paperAdapter.notifyDataSetInvalidated();
				
			}
		});

		paperchoose_afterbuy_startexec.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});

		paperchoose_beforebuy_start_buy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});

		paperIdlist = new ArrayList<String>();

		paperGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Papers with haspriv "Y" are ignored on tap; only "N" rows can be toggled.
				String part = dataTable.getString(position, "haspriv");
				if (part.equals("Y")) {
				} else {
					boolean isSelect=dataTable.getString(position, "itemStatus").equals("1");
					if(isSelect){
						dataTable.set(position,"itemStatus","0");
					}
					else {
						dataTable.set(position,"itemStatus","1");
					}
					paperAdapter.notifyDataSetChanged();
					paperAdapter.notifyDataSetInvalidated();

					// The flag is reset and then rebuilt from every row, not just the tapped one.
					// Unticking the last ticked "N" row therefore switches back to the start
					// panel.
					isNeedbuy = false;
					for (int i = 0; i < dataTable.getRowCount(); i++) {
						String b=dataTable.getString(i,"haspriv");
						if (dataTable.getString(i,"itemStatus").equals("1")&&b.equals("N")) {
							isNeedbuy = true;
						}
					}
					if (isNeedbuy) {
						needBuypaperRl.setVisibility(View.VISIBLE);
						startWritepaperRl.setVisibility(View.GONE);
					} else {
						needBuypaperRl.setVisibility(View.GONE);
						startWritepaperRl.setVisibility(View.VISIBLE);
					}
				}

			}

		});
	}

	private void startPaperlistThread(String username, String catalogID, String pageSize, String pageIndex) {
		// Any task that is still pending or running is cancelled first, so a stale reply cannot
		// overwrite the newer list.
		if ((paperListtask != null) && (paperListtask.getStatus() != AsyncTask.Status.FINISHED)) {
			paperListtask.cancel(true);
		}
		paperListtask = new GetPaperListTask();
		// The order username, catalogID, pageSize, pageIndex must match the params[0..3] reads in
		// doInBackground.
		paperListtask.execute(new String[] {username, catalogID, pageSize, pageIndex });
	}

	private class GetPaperListTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String userName = params[0];
			String catalogID = params[1];
			String pageSize = params[2];
			String pageIndex = params[3];
			RequestParams requestparams = new RequestParams();
			// The method name and the shared account credentials go as separate query parameters.
			// The per-user values are packed into one JSON string under "params".
			requestparams.addQueryStringParameter("method", "PaperList");
			requestparams.addQueryStringParameter("username", AppContext.adminUsername);
			requestparams.addQueryStringParameter("password", AppContext.adminPassword);
			
			// If a put fails, the exception is only printed and the request is sent with whatever
			// fields were added.
			JSONObject json = new JSONObject();
			try {
				json.put("username", userName);
				json.put("catalogID", catalogID);
				json.put("pagesize", pageSize);
				json.put("pageindex", pageIndex);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestparams.addQueryStringParameter("params", json.toString());
			String result = NetworkUtil.getContentHSK(PaperChooseActivity.this, requestparams);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject obj = new JSONObject(result);
				System.out.println("obj" + obj);
				String status = obj.getString("_Status");
				Log.i("PaperList", obj.toString());

				// "_Status" "0" means the server refused, and its "_Message" is shown as a toast.
				// "1" carries the paper rows under Mapx.Data. Any other value leaves the grid
				// unchanged.
				if ("0".equals(status)) {
					String msg = obj.getString("_Message");
					ActivityUtils.showTextShort(PaperChooseActivity.this, msg);
				} else if ("1".equals(status)) {
					JSONObject mapx = obj.getJSONObject("Mapx");
					JSONArray data = mapx.getJSONArray("Data");
					DataTable dt = DataTableUtil.jsonToDataTable(data);
					// itemStatus is a client-only column, set to "0" for every row so that the
					// equals checks in the click handlers never meet a missing value.
					dt.insertColumn("itemStatus");
					for (int i = 0; i < dt.getRowCount(); i++) {
						dt.set(i, "itemStatus", "0");
					}
					// The field is replaced before the adapter is built, so the click handlers and
					// the adapter share this same table.
					dataTable = dt;
					paperAdapter = new PaperChooseAdapter();
					paperAdapter.setData(dataTable);
					paperGridview.setAdapter(paperAdapter);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ActivityUtils.showText(PaperChooseActivity.this, PaperChooseActivity.this.getResources().getString(R.string.load_fail));
			}

		}

	}

}
