/*
 * Lets the user pick exam papers for the saved exam level and either open a paper they already own
 * or select unowned papers and request an order for them. Each onResume binds the views, attaches
 * listeners and starts GetPaperListTask, whose result becomes dataTable and feeds a new
 * PaperChooseAdapter. Clicks on the grid and on the select-all header set each row's itemStatus
 * flag and keep mapAll in step. The buy button turns mapAll into a JSON array and sends it through
 * BuyPaperTask, which opens PaperOrderActivity on success.
 */
package com.fenvoza.hsk.app.ui.activity.v2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.fenvoza.android.utilty.NetworkUtil;
import com.fenvoza.android.widget.MarqueeTextView;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.DataTableUtil;
import com.fenvoza.hsk.app.AppContext;
import com.fenvoza.hsk.app.Config;
import com.fenvoza.hsk.app.R;
import com.fenvoza.hsk.app.adapter.PaperChooseAdapter;
import com.fenvoza.hsk.app.utilty.ActivityUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 用来让用户选择试卷的页面 
 */
public class PaperChooseActivity extends Activity {
	private static final String TAG = "PaperChooseActivity";

	private GridView paperGridview;
	private ImageButton back;
	private RelativeLayout startWritepaperRl;   
	
	private TextView activity_head_tv; 
	private ImageButton funcation; 
	private RelativeLayout needBuypaperRl; 

	/**
	 * Rows of the current paper list; besides the server columns, each row carries an added
	 * itemStatus column where "1" means selected and "0" means not.
	 */
	private DataTable dataTable;
	/**用于存儲paperID和商品ID*/
	LinkedHashMap<String, JSONObject> mapAll;
	private ArrayList<String> paperIdlist; 
	
	/**
	 * True when at least one selected row is still unowned (haspriv "N"); recomputed after every
	 * grid click on an unowned paper.
	 */
	private boolean isNeedbuy=false; 
	 
	/** 试卷适配器 */
	PaperChooseAdapter paperAdapter;  

	private TextView paperchoose_afterbuy_startexec;
	private TextView paperchoose_beforebuy_start_buy;
private String username;
 private String catalogID;
	/** 每页条数*/
	private String pageSize="10";
	/** 第几页*/
	private String pageIndex="0";  
	/**购买试卷的json*/
	JSONObject jsonAll;
	/**购买试卷的json数组*/
	JSONArray arrayAll;
	/** 获取试卷列表Task */
	GetPaperListTask paperListtask;  
	/** 购买试卷的Task */
	BuyPaperTask buyPaperTask;
	private MarqueeTextView head; 
	/**温馨提示*/ 
	private LinearLayout ll_notice;
	/**
	 * Overlay shown while the list request runs and hidden when its result arrives.
	 */
	private View viewZD;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views and listeners are bound in onResume, not here, so every return to this screen
		// rebinds them and reloads the list.
		setContentView(R.layout.layout_paperchoose); 

	} 

	private void initView() {
		// User name and exam level are read again on each resume; catalogID picks which paper list
		// the server returns.
		username=Config.getValue(this,"username");
		catalogID = Config.getValue(this, "examlevel");
		dataTable = new DataTable();
		head = (MarqueeTextView) findViewById(R.id.head);
		head.setText(getResources().getString(R.string.paper_choose));
		Log.e("wms", "通过函数获取的userlevel是"+catalogID);
		funcation=(ImageButton) findViewById(R.id.funcation);
		funcation.setVisibility(View.GONE);
		back = (ImageButton) findViewById(R.id.back); 
		needBuypaperRl = (RelativeLayout) findViewById(R.id.needBuypaperRl);
		needBuypaperRl.setVisibility(View.GONE);
		startWritepaperRl = (RelativeLayout) findViewById(R.id.startWritepaperRl);
		startWritepaperRl.setVisibility(View.INVISIBLE);
		activity_head_tv = (TextView) findViewById(R.id.activity_head_tv); 
		viewZD = findViewById(R.id.rl_zhezhao);
		activity_head_tv.setVisibility(View.VISIBLE);
		activity_head_tv.setText(getResources().getString(R.string.choose_all));

		paperchoose_afterbuy_startexec = (TextView) findViewById(R.id.paperchoose_afterbuy_startexec);
		paperchoose_beforebuy_start_buy = (TextView) findViewById(R.id.paperchoose_beforebuy_start_buy);

		paperGridview = (GridView) findViewById(R.id.paperGridview); 
		// A transparent selector drawable hides the grid's default pressed highlight.
		paperGridview.setSelector(new ColorDrawable(0));
		ll_notice = (LinearLayout) findViewById(R.id.ll_notice);
		// Creating these anew on each resume drops any selection made before the screen was left.
		arrayAll = new JSONArray();
		mapAll = new LinkedHashMap<String, JSONObject>();
	}

	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				PaperChooseActivity.this.finish(); 

			}
		});

		activity_head_tv.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				
 
				// Select all: every unowned row is marked selected and added to mapAll; owned rows
				// are left as they are.
				if (dataTable.getRowCount()!=0) {
					 boolean needBuy=false;
					for (int i = 0; i < dataTable.getRowCount(); i++) {
						if (dataTable.getString(i, "haspriv").equals("N")) {
							dataTable.set(i, "itemStatus", "1");
							try {

								jsonAll = new JSONObject();
								jsonAll.put("paperID", dataTable.getString(i, "id"));
								jsonAll.put("goodsID", dataTable.getString(i, "goodsid"));
								// Keyed by paperID, so selecting a paper that is already in the
								// map replaces its entry rather than adding a second one.
								mapAll.put(jsonAll.getString("paperID"), jsonAll);
							} catch (JSONException e) {
								
								e.printStackTrace();
							}
							
							needBuy=true;
						} 
					}  
					// The purchase bar is only shown here, never hidden, so pressing select all
					// when every paper is owned leaves the bars unchanged.
					if (needBuy) {
						startWritepaperRl.setVisibility(View.GONE);	
						needBuypaperRl.setVisibility(View.VISIBLE);
					}
					// Both notifications make the grid redraw so the new itemStatus values appear
					// as selected cells.
					paperAdapter.notifyDataSetChanged();
					paperAdapter.notifyDataSetInvalidated(); 
				} else {
					Log.e(TAG, "dataTable为空");
				}
			} 
		});
		paperchoose_afterbuy_startexec.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				// 每次按当前选择重新组装购买的json数组
				arrayAll = new JSONArray();
				// The LinkedHashMap keeps selection order, so papers "12" then "7" give
				// [{"paperID":"12","goodsID":…},{"paperID":"7",…}] in that order.
				for(String paperID:mapAll.keySet()){
					
					arrayAll.put(mapAll.get(paperID));
				}
				// The whole array is passed as one string, which BuyPaperTask nests as the
				// goodsIDs value.
				getBuyPaperThread(username, arrayAll.toString());

			}
		});
		
		
		
		paperIdlist = new ArrayList<String>();
		paperGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
			
				// The click position is used directly as the dataTable row index, because the
				// adapter shows the rows in the same order.
				if ("Y".equals(dataTable.getString(position, "haspriv"))) {
					Intent intent = new Intent(PaperChooseActivity.this, PaperTypeIntroduceActivity.class);
					intent.putExtra("paperID", dataTable.getString(position, "id"));
					intent.putExtra("catalogID", catalogID);
					startActivity(intent);
				} else {
					// Unowned papers toggle: a selected row is cleared and its map entry removed;
					// an unselected row is marked and its paperID/goodsID entry added.
					if (dataTable.getString(position, "itemStatus").equals("1")) {
						dataTable.set(position, "itemStatus", "0");
						
						
						mapAll.remove(dataTable.getString(position, "id")); 
					} else {
						dataTable.set(position, "itemStatus", "1");

						try {

							jsonAll = new JSONObject();
							jsonAll.put("paperID", dataTable.getString(position, "id"));
							jsonAll.put("goodsID", dataTable.getString(position, "goodsid"));
							
							
							mapAll.put(jsonAll.getString("paperID"), jsonAll);  
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					paperAdapter.notifyDataSetChanged();
					paperAdapter.notifyDataSetInvalidated();
					// The flag is rebuilt by scanning every row, so deselecting the last unowned
					// selection correctly turns it back to false.
					isNeedbuy=false;
					for (int i = 0; i < dataTable.getRowCount(); i++) {
						String isBuy = dataTable.getString(i, "haspriv");
						if (dataTable.getString(i, "itemStatus").equals("1") && isBuy.equals("N")) { 
							isNeedbuy=true; 
					       }
				       }
					
					// The start bar is hidden in both branches; only the purchase bar depends on
					// the selection.
					if(isNeedbuy){
						needBuypaperRl.setVisibility(View.VISIBLE);
						startWritepaperRl.setVisibility(View.GONE);
					}
					else{
						needBuypaperRl.setVisibility(View.GONE);
						startWritepaperRl.setVisibility(View.GONE);
					}
				} 
			} 
		});
	}

	/**請求購買試卷 的 Task*/
	private void getBuyPaperThread(String userName, String goodsId) {
		// Any unfinished earlier request is cancelled first, so only the latest request reaches
		// onPostExecute.
		if (buyPaperTask != null && buyPaperTask.getStatus() != AsyncTask.Status.FINISHED) {
			buyPaperTask.cancel(true);
		}
		buyPaperTask = new BuyPaperTask();
		buyPaperTask.execute(new String[] { userName, goodsId });
	}

	/**請求試卷列表 的 Task*/
	private void startPaperlistThread(String username, String catalogID, String pageSize, String pageIndex) { 
		// The overlay covers the grid until GetPaperListTask.onPostExecute hides it.
		viewZD.setVisibility(View.VISIBLE);
		if (paperListtask != null && paperListtask.getStatus() != AsyncTask.Status.FINISHED) {
			paperListtask.cancel(true);
		}
		paperListtask = new GetPaperListTask();
		paperListtask.execute(new String[] { username, catalogID, pageSize, pageIndex });
	}
	/**購買試卷的Task*/
	private class BuyPaperTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String userName = params[0];
			String goodsId = params[1]; 
			RequestParams params2 = new RequestParams();

			// Service credentials come from AppContext; the user and the chosen goods travel
			// inside the params JSON.
			params2.addQueryStringParameter("method", "ClickBuyButton");
			params2.addQueryStringParameter("username", AppContext.adminUsername);
			params2.addQueryStringParameter("password", AppContext.adminPassword); 
			JSONObject json = new JSONObject();
			try {
				json.put("username", userName);
				json.put("goodsIDs", goodsId);
			} catch (JSONException e) {
			
				e.printStackTrace();
			}
			params2.addQueryStringParameter("params", json.toString());
			Log.e("params.toString=:", json.toString());
			String result = NetworkUtil.getContentShop(PaperChooseActivity.this, params2);
			Log.e(TAG, "result=:" + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// A reply that is not a JSON object, or that lacks a field read below, ends in the
				// catch and only prints the stack trace.
				JSONObject obj = new JSONObject(result);
				String status = obj.getString("_Status");
				// Status "0" means the server refused the order, and its _Message is shown to the
				// user; any other status is treated as success.
				if ("0".equals(status)) {
					String msg = obj.getString("_Message");

					ActivityUtils.showTextShort(PaperChooseActivity.this, msg);
				} else { 
					// 请求购买成功 
					 String discountPrice = obj.getString("DiscountPrice");
					 String goodsAmount = obj.getString("GoodsAmount");
					 String orderAmount = obj.getString("OrderAmount");
					 String goodsId = obj.getString("goodsid"); 
					// Data arrives as a string holding a JSON array, so it is parsed separately
					// before conversion into a DataTable.
					JSONArray jsa = new JSONArray(obj.getString("Data"));
					
					 DataTable dt=DataTableUtil.jsonToDataTable(jsa);
					
					 
					 Log.e(TAG, "buy result====:DiscountPrice=:"+discountPrice+"  GoodsAmount=:"+goodsAmount
							 +"    OrderAmount"+orderAmount+"   goodsId"+goodsId);
					 
					 //跳入订单页面
					 Intent intent=new Intent(PaperChooseActivity.this, PaperOrderActivity.class);
					 
					 // The order screen gets the paper rows and the price fields exactly as the
					 // server returned them.
					 intent.putExtra("paperInfo", dt);
					 intent.putExtra("DiscountPrice", discountPrice);
					 intent.putExtra("GoodsAmount", goodsAmount);
					 intent.putExtra("OrderAmount", orderAmount);
					 intent.putExtra("goodsId", goodsId);  
					 startActivity(intent);
				}
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		}
	}

	private class GetPaperListTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			String userName = params[0];
			String catalogID = params[1];
			String pageSize = params[2];
			String pageIndex = params[3];

			RequestParams requestparams = new RequestParams();

			requestparams.addQueryStringParameter("method", "PaperList");
			requestparams.addQueryStringParameter("username", AppContext.adminUsername);
			requestparams.addQueryStringParameter("password", AppContext.adminPassword);
			JSONObject json = new JSONObject();
			try {
				json.put("username", userName);
				json.put("catalogID", catalogID);
				// Paging values come from pageSize "10" and pageIndex "0"; nothing in this class
				// changes them, so only that one page is ever requested.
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
			viewZD.setVisibility(View.GONE);
			try {
				JSONObject obj = new JSONObject(result);
				System.out.println("obj" + obj);
				String status = obj.getString("_Status");
				Log.i("PaperList", obj.toString());
				// Only "0" and "1" are handled; any other status hides the overlay and leaves the
				// grid unchanged.
				if ("0".equals(status)) {
					// status等于0的时候
					viewZD.setVisibility(View.GONE); 
					String msg = obj.getString("_Message");
					ActivityUtils.showTextShort(PaperChooseActivity.this, msg);

				} else if ("1".equals(status)) {
					// status等于1 请求成功
					viewZD.setVisibility(View.GONE); 

					// The paper rows are nested under Mapx.Data in the reply.
					JSONArray data = obj.getJSONObject("Mapx").getJSONArray("Data");
					DataTable dt=DataTableUtil.jsonToDataTable(data);
					// Every row starts unselected, so a reload clears earlier choices even for
					// papers that are still listed.
					dt.insertColumn("itemStatus");
					for (int i = 0; i < dt.getRowCount(); i++) {
						dt.set(i, "itemStatus", "0");
					}
					dataTable = dt;
					isNeedBuy();
					// A new adapter is built for each load rather than updating the old one, and
					// the click handlers reach it through this field.
					paperAdapter = new PaperChooseAdapter();
					paperAdapter.setData(dataTable);

					paperGridview.setAdapter(paperAdapter);
				}
			} catch (JSONException e) {
			
				e.printStackTrace();
				ActivityUtils.showText(PaperChooseActivity.this, getResources().getString(R.string.load_fail));  
			}
		}
	}

	

	/**
	 * Shows the notice when any row is unowned; it never hides it again, so once shown it stays
	 * visible until the views are recreated.
	 */
	public void isNeedBuy() {

		for (int i = 0; i < dataTable.getRowCount(); i++) {
			String isBuy = dataTable.getString(i, "haspriv");
			if (isBuy.equals("N")) {
				ll_notice.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume so the analytics session covers only the time this
		// screen is in the foreground.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Binding views and listeners before the request matters, because the task's callbacks
		// write to viewZD, ll_notice and paperGridview.
		initView();

		setListener();
		
		startPaperlistThread(username, catalogID, pageSize, pageIndex);
		MobclickAgent.onResume(this);
	}
}
