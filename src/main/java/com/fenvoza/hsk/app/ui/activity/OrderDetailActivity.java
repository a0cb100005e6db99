/*
 * Shows an order from Intent extras and lets the user pay for it or cancel it with one button.
 * initView must run before initData because initData writes into the views it finds. A tap shows
 * the progress dialog and starts OrderTask, which posts to the shop path with a method chosen from
 * isCancel and the user name from Config. onPostExecute dismisses the dialog, closes the screen
 * when _Status is "1", and otherwise shows the returned message.
 */
package com.fenvoza.hsk.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.fenvoza.android.utilty.NetworkUtil;
import com.fenvoza.android.widget.MarqueeTextView;
import com.fenvoza.hsk.app.AppContext;
import com.fenvoza.hsk.app.Config;
import com.fenvoza.hsk.app.R;
import com.fenvoza.hsk.app.utilty.ActivityUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情。isCancel "1" 时按钮支付订单，"0" 时按钮取消订单。goodsid 是订单号。
 */
public class OrderDetailActivity extends Activity implements View.OnClickListener {

	private ImageButton mBack;
	private MarqueeTextView mHeadTitle;
	private ImageView mOrderIma;
	private TextView mOrderTitle;
	private TextView mOrderNum;
	private TextView mOrderMoney;
	private TextView mOrderPay;
	private Button mPayBtn;
	private ProgressDialog mDialog;
	/**
	 * Read from the goodsid extra and sent as orderid.
	 */
	private String orderId;
	/**
	 * Only "0" means cancel; any other value, including a missing extra, means pay.
	 */
	private String isCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_myorderdetail);
		initView();
		initData();
	}

	private void initView() {
		mBack = (ImageButton) findViewById(R.id.back);
		mHeadTitle = (MarqueeTextView) findViewById(R.id.head);
		mOrderIma = (ImageView) findViewById(R.id.orderdetail_img);
		mOrderTitle = (TextView) findViewById(R.id.orderdetail_title_tv);
		mOrderNum = (TextView) findViewById(R.id.orderdetail_num_tv);
		mOrderMoney = (TextView) findViewById(R.id.orderdetail_money_ty);
		mOrderPay = (TextView) findViewById(R.id.orderdetail_pay_ty);
		mPayBtn = (Button) findViewById(R.id.pay_btn);
		mHeadTitle.setText(getResources().getString(R.string.order_detail));
		mBack.setOnClickListener(this);
		mPayBtn.setOnClickListener(this);
	}

	private void initData() {
		Intent intent = getIntent();
		orderId = intent.getStringExtra("goodsid");
		isCancel = intent.getStringExtra("isCancel");
		String type = intent.getStringExtra("SpecialType");
		// 听力、阅读各有图片，其他（写作、模拟试卷）用写作图片
		if ("听力".equals(type)) {
			mOrderIma.setImageResource(R.drawable.tingli);
		} else if ("阅读".equals(type)) {
			mOrderIma.setImageResource(R.drawable.yuedu);
		} else {
			mOrderIma.setImageResource(R.drawable.xiezuo);
		}
		mOrderTitle.setText(intent.getStringExtra("goodstitle"));
		mOrderNum.setText(getResources().getString(R.string.text_order_number) + orderId);
		// A missing extra is joined into the label as the text null.
		mOrderMoney.setText("订单金额：" + intent.getStringExtra("goodsmoney"));
		mOrderPay.setText("实付金额：" + intent.getStringExtra("goodspay"));
		if ("0".equals(isCancel)) {
			mPayBtn.setText(getResources().getString(R.string.btn_cancel_order));
		} else {
			mPayBtn.setText(getResources().getString(R.string.btn_pay_order));
		}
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
			// The stored user name is "" when none was saved. The three strings arrive in the task
			// as params[0] to params[2].
			new OrderTask().execute(Config.getStringValue(this, "username"), orderId, isCancel);
			break;
		default:
			break;
		}
	}

	/**
	 * 支付（payOrder）或取消（cancelOrder）订单
	 */
	private class OrderTask extends AsyncTask<String, Void, String> {
		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask makes the background write
		 * visible on the main thread.
		 */
		private boolean cancel;

		@Override
		protected String doInBackground(String... params) {
			cancel = "0".equals(params[2]);
			RequestParams requestparams = new RequestParams();
			requestparams.addQueryStringParameter("method", cancel ? "cancelOrder" : "payOrder");
			// The fixed account from AppContext goes in the username and password fields, while
			// the user's own name travels inside the params JSON.
			requestparams.addQueryStringParameter("username", AppContext.adminUsername);
			requestparams.addQueryStringParameter("password", AppContext.adminPassword);
			JSONObject json = new JSONObject();
			try {
				json.put("username", params[0]);
				// The params field carries {"username":...,"orderid":...} as one JSON string.
				json.put("orderid", params[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestparams.addQueryStringParameter("params", json.toString());
			// Never null. A network or HTTP failure returns _Status "0" with the net-fail message,
			// which onPostExecute shows like any server refusal.
			return NetworkUtil.getContentShop(OrderDetailActivity.this, requestparams);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			try {
				// A reply that is not JSON, or that lacks _Status or _Message, throws
				// JSONException and goes to the catch.
				JSONObject obj = new JSONObject(result);
				// "1" closes the detail; otherwise the server message is shown and the order
				// stays as it was.
				if ("1".equals(obj.getString("_Status"))) {
					ActivityUtils.showText(OrderDetailActivity.this, getResources().getString(
							cancel ? R.string.order_cancel_success : R.string.buy_paysuccess));
					finish();
				} else {
					ActivityUtils.showTextShort(OrderDetailActivity.this, obj.getString("_Message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Shows load_fail after a cancel attempt and buy_payfail after a payment attempt,
				// choosing by the cancel flag set in doInBackground.
				ActivityUtils.showText(OrderDetailActivity.this, getResources().getString(
						cancel ? R.string.load_fail : R.string.buy_payfail));
			}
		}
	}
}
