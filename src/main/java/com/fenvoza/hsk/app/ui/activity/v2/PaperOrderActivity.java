package com.fenvoza.hsk.app.ui.activity.v2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.fenvoza.android.utilty.NetworkUtil;
import com.fenvoza.android.widget.MarqueeTextView;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.hsk.app.AppContext;
import com.fenvoza.hsk.app.Config;
import com.fenvoza.hsk.app.R;
import com.fenvoza.hsk.app.adapter.PaperOrderAdapter;
import com.fenvoza.hsk.app.utilty.ActivityUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试卷订单：列出所选试卷、总价、优惠和应付金额，支付订单 goodsId。
 */
public class PaperOrderActivity extends Activity implements View.OnClickListener {

	private ImageButton mBack;
	private MarqueeTextView mHeadTitle;
	private ListView mPaperList;
	private TextView mTotal;
	private TextView mDiscount;
	private TextView mAmount;
	private Button mPayBtn;
	private ProgressDialog mDialog;
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paper_order);
		initView();
		initData();
	}

	private void initView() {
		mBack = (ImageButton) findViewById(R.id.back);
		mHeadTitle = (MarqueeTextView) findViewById(R.id.head);
		mPaperList = (ListView) findViewById(R.id.paper_buy_listview);
		mTotal = (TextView) findViewById(R.id.order_pay_total);
		mDiscount = (TextView) findViewById(R.id.order_count_total);
		mAmount = (TextView) findViewById(R.id.order_total);
		mPayBtn = (Button) findViewById(R.id.pay_btn);
		mHeadTitle.setText(getResources().getString(R.string.paper_order_title));
		mBack.setOnClickListener(this);
		mPayBtn.setOnClickListener(this);
	}

	private void initData() {
		Intent intent = getIntent();
		DataTable paperInfo = (DataTable) intent.getSerializableExtra("paperInfo");
		mPaperList.setAdapter(new PaperOrderAdapter(this, paperInfo));
		mTotal.setText(getResources().getString(R.string.total_money) + intent.getStringExtra("GoodsAmount"));
		mDiscount.setText(getResources().getString(R.string.discount_money) + intent.getStringExtra("DiscountPrice"));
		mAmount.setText(getResources().getString(R.string.actual_money) + intent.getStringExtra("OrderAmount"));
		orderId = intent.getStringExtra("goodsId");
		mDialog = new ProgressDialog(this);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setMessage(getText(R.string.plase_later));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.pay_btn:
			mDialog.show();
			new PayTask().execute(Config.getStringValue(this, "username"), orderId);
			break;
		default:
			break;
		}
	}

	/**
	 * 支付订单（payOrder）
	 */
	private class PayTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			RequestParams requestparams = new RequestParams();
			requestparams.addQueryStringParameter("method", "payOrder");
			requestparams.addQueryStringParameter("username", AppContext.adminUsername);
			requestparams.addQueryStringParameter("password", AppContext.adminPassword);
			JSONObject json = new JSONObject();
			try {
				json.put("username", params[0]);
				json.put("orderid", params[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestparams.addQueryStringParameter("params", json.toString());
			return NetworkUtil.getContentShop(PaperOrderActivity.this, requestparams);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			try {
				JSONObject obj = new JSONObject(result);
				// Paid: back to the paper list, which reloads in onResume. Unpaid: the server
				// message is shown and the order stays open.
				if ("1".equals(obj.getString("_Status"))) {
					ActivityUtils.showText(PaperOrderActivity.this, getResources().getString(R.string.buy_paysuccess));
					finish();
				} else {
					ActivityUtils.showTextShort(PaperOrderActivity.this, obj.getString("_Message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ActivityUtils.showText(PaperOrderActivity.this, getResources().getString(R.string.buy_payfail));
			}
		}
	}
}
