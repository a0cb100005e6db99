/*
 * Adapts a table of orders into list rows and turns taps on those rows into screens. getView reads
 * each row's Status, PAYMENTSTATUS and SpecialType to decide which buttons, divider and icon to
 * show, and binds a fresh click listener that remembers the row's position. Pay and cancel taps
 * open OrderDetailActivity. A body tap on a Status "1" row goes through Order, which either opens
 * a question-type screen or starts a background paper lookup. Only one lookup is kept in
 * getPaperInfoDataTask, and its result opens PaperTypeIntroduceActivity. setData must run before
 * addData, and click actions need the context passed to the constructor.
 */
package com.fenvoza.hsk.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.umeng.socialize.utils.Log;
import com.fenvoza.android.utilty.NetworkUtil;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.hsk.app.AppContext;
import com.fenvoza.hsk.app.R;
import com.fenvoza.hsk.app.ui.activity.OrderDetailActivity;
import com.fenvoza.hsk.app.ui.activity.QuestionTypeIntroduceActivity;
import com.fenvoza.hsk.app.ui.activity.v2.PaperTypeIntroduceActivity;
import com.fenvoza.hsk.app.utilty.ActivityUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderAdapter extends BaseAdapter {

	private DataTable mDt;
	private Context context;
	/**
	 * Each click handler overwrites this with the row it acts on and reads it back within that
	 * same call.
	 */
	DataRow paybuyRow;
	/**
	 * Holds the latest paper lookup, so a new lookup can cancel one that has not finished.
	 */
	GetPaperInfoDataTask getPaperInfoDataTask;

	/**
	 * Click actions and the paper lookup start activities through this context. The
	 * no-argument constructor leaves it null.
	 */
	public MyOrderAdapter(Context context) {
		this.context = context;
	}

	public MyOrderAdapter() {
	}

	/**
	 * Replaces the table without calling notifyDataSetChanged, unlike addData.
	 */
	public void setData(DataTable dt) {
		mDt = dt;
	}

	public void addData(DataTable dt) {
		// Appends every row of dt to the current table, so mDt must already be set. An empty dt
		// still triggers a refresh.
		for (int i = 0; i < dt.getRowCount(); i++) {
			mDt.insertRow(dt.get(i));
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With no table set, the list is simply empty.
		return mDt == null ? 0 : mDt.getRowCount();
	}

	@Override
	public DataRow getItem(int position) {
		// position must lie between 0 and getCount() - 1.
		return mDt.get(position);
	}

	/**
	 * 继续支付按钮
	 * 
	 * @param position
	 */
	private void PayBuy(int position) {
		paybuyRow = mDt.get(position);
		String goodsid = paybuyRow.getString("ID");
		String goodstitle = paybuyRow.getString("GoodsName");
		String goodsmoney = paybuyRow.getString("OrderAmount");
		// goodspay repeats OrderAmount, so the detail screen receives the same value for the
		// amount and the payment.
		String goodspay = paybuyRow.getString("OrderAmount");
		Intent intent = new Intent(context.getApplicationContext(),
				OrderDetailActivity.class);
		intent.putExtra("goodsid", goodsid);
		intent.putExtra("goodstitle", goodstitle);
		intent.putExtra("goodsmoney", goodsmoney);
		intent.putExtra("goodspay", goodspay);
		// "1" here versus "0" in CancelOrder is the only extra that differs between the two
		// actions. Both open the same detail screen.
		intent.putExtra("isCancel", "1");
		intent.putExtra("SpecialType", paybuyRow.getString("SpecialType"));// 将订单类型传到详情
		context.startActivity(intent);

	}

	/**
	 * 取消订单按钮
	 * 
	 */
	private void CancelOrder(int position) {
		paybuyRow = mDt.get(position);
		String goodsid = paybuyRow.getString("ID");
		String goodstitle = paybuyRow.getString("GoodsName");
		String goodsmoney = paybuyRow.getString("OrderAmount");
		String goodspay = paybuyRow.getString("OrderAmount");
		Intent intent = new Intent(context.getApplicationContext(),
				OrderDetailActivity.class);
		intent.putExtra("goodsid", goodsid);
		intent.putExtra("goodstitle", goodstitle);
		intent.putExtra("goodsmoney", goodsmoney);
		intent.putExtra("goodspay", goodspay);
		intent.putExtra("isCancel", "0");
		intent.putExtra("SpecialType", paybuyRow.getString("SpecialType"));// 将订单类型传到详情
		context.startActivity(intent);
	}

	/**
	 * 订单正常状态，跳到相应的页面
	 * 
	 */
	private void Order(int position) {
		paybuyRow = mDt.get(position);
		String specialType = paybuyRow.getString("SpecialType");// 订单名称
		String goodsId = paybuyRow.getString("GoodsID");
		String type = "";
		String specialLevel = paybuyRow.getString("SpecialLevel");// 订单等级
		// Three SpecialType values map to the type names listening, reading and writing, and each
		// opens QuestionTypeIntroduceActivity with that name and SpecialLevel. Any other value,
		// including null, is treated as a mock paper.
		if ("听力".equals(specialType)) {
			type = "listening";
			Intent intent = new Intent(context.getApplicationContext(),
					QuestionTypeIntroduceActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("level", specialLevel);
			context.startActivity(intent);
		} else if ("阅读".equals(specialType)) {
			type = "reading";
			Intent intent = new Intent(context.getApplicationContext(),
					QuestionTypeIntroduceActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("level", specialLevel);
			context.startActivity(intent);
		} else if ("写作".equals(specialType)) {
			type = "writing";
			Intent intent = new Intent(context.getApplicationContext(),
					QuestionTypeIntroduceActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("level", specialLevel);
			context.startActivity(intent);
		} else {// 模拟试卷
			// No screen opens here. The activity starts only when the lookup returns, in
			// onPostExecute.
			getPaperInfoDataThread(goodsId);
		}

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DataRow row = mDt.get(position);
		ViewHolder holder;
		Resources mResources = parent.getResources();
		// A new row view is inflated only when there is nothing to recycle. Its views are looked
		// up once and kept in the tag, so recycled rows skip findViewById.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_myorder_list, null);
			// 订单号
			holder.mOrderCode = (TextView) convertView
					.findViewById(R.id.order_code_tv);
			// 订单状态
			holder.mOrderType = (TextView) convertView
					.findViewById(R.id.order_type_tv);
			// 标题
			holder.mOrderTitle = (TextView) convertView
					.findViewById(R.id.order_title_tv);
			// 数量
			holder.mOrderNum = (TextView) convertView
					.findViewById(R.id.order_num_tv);
			// 实付
			holder.mOrderpay = (TextView) convertView
					.findViewById(R.id.order_pay_ty);

			// 继续支付按钮
			holder.mPay_btn = (Button) convertView
					.findViewById(R.id.order_pay_btn);
			// 取消订单按钮
			holder.mCancel_btn = (Button) convertView
					.findViewById(R.id.order_cancel_btn);
			// 分割线
			holder.mLine = convertView.findViewById(R.id.orderline);
			// 订单照片
			holder.mOrderIma = (ImageView) convertView
					.findViewById(R.id.order_img);
			holder.mOrder_ll = (LinearLayout) convertView
					.findViewById(R.id.order_ll);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		System.out.print("订单状态-----" + row.getString("Status"));
		// Every branch sets the visibility of all three views, because a recycled row may still
		// show the previous row's buttons. With Status "0", pay and divider are shown, and cancel
		// is hidden only when PAYMENTSTATUS is "1" or "2". Any other Status hides all three.
		if ("0".equals(row.getString("Status"))) {
			holder.mPay_btn.setVisibility(View.VISIBLE);
			holder.mLine.setVisibility(View.VISIBLE);
			if("1".equals(row.getString("PAYMENTSTATUS")) || "2".equals(row.getString("PAYMENTSTATUS"))) { // PAYMENTSTATUS支付状态
				holder.mCancel_btn.setVisibility(View.GONE);
			}else{
				holder.mCancel_btn.setVisibility(View.VISIBLE);
			}
		} else {
			holder.mPay_btn.setVisibility(View.GONE);
			holder.mCancel_btn.setVisibility(View.GONE);
			holder.mLine.setVisibility(View.GONE);
		}
		// 判断订单类型，显示相应的图片
		String type = row.getString("SpecialType");
		// Any SpecialType other than the first two, including writing orders and mock papers, gets
		// the xiezuo drawable.
		if ("听力".equals(type)) {
			holder.mOrderIma.setImageResource(R.drawable.tingli);
		} else if ("阅读".equals(type)) {
			holder.mOrderIma.setImageResource(R.drawable.yuedu);
		} else {
			holder.mOrderIma.setImageResource(R.drawable.xiezuo);
		}
		holder.mOrderCode.setText(mResources.getString(R.string.text_order_number) + row.getString("OrderNo"));
		holder.mOrderType.setText(mResources.getString(R.string.text_order_status) + row.getString("StatusName"));
		holder.mOrderTitle.setText(row.getString("GoodsName"));
		// The quantity is always shown as 1, whatever the row holds.
		holder.mOrderNum.setText("数量：" + 1);
		holder.mOrderpay.setText(row.getString("Currencyfh") + row.getString("OrderAmount"));
		// Listeners are replaced on every bind so that a recycled button acts on the row now at
		// this position.
		holder.mPay_btn.setOnClickListener(new PayBuyClick(position));
		holder.mCancel_btn.setOnClickListener(new CancelOrderClick(position));

		// Only a Status "1" row responds to a tap on its body, which it routes through Order.
		if ("1".equals(row.getString("Status"))) {
			holder.mOrder_ll.setOnClickListener(new OrderClick(position));
		} else {
			// 复用的视图不保留其他行的点击事件
			holder.mOrder_ll.setOnClickListener(null);
		}

		return convertView;

	}

	/**
	 * Holds the views of one inflated row. It is stored as the row view's tag.
	 */
	public class ViewHolder {
		TextView mOrderCode;// 订单号
		TextView mOrderType;// 订单状态
		TextView mOrderTitle;// 标题
		TextView mOrderNum;// 数量
		TextView mOrderpay;// 实付
		private Button mPay_btn;// 继续支付按钮
		private Button mCancel_btn;// 取消订单按钮
		private View mLine;// 分割线
		private ImageView mOrderIma; // 订单照片
		private LinearLayout mOrder_ll;
	}

	/**
	 * Captures the position at bind time and replays it into PayBuy when tapped.
	 */
	private class PayBuyClick implements View.OnClickListener {
		private int position;

		public PayBuyClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			PayBuy(position);
		}
	}

	private class CancelOrderClick implements View.OnClickListener {
		private int position;

		public CancelOrderClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			CancelOrder(position);

		}
	}

	private class OrderClick implements View.OnClickListener {
		private int position;

		public OrderClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			Order(position);

		}
	}

	/**
	 * 开启试卷详情后台请求
	 */
	private void getPaperInfoDataThread(final String goodsId) {
		// A task that is pending or running is cancelled. A cancelled AsyncTask does not reach
		// onPostExecute, so only the latest lookup can open a screen.
		if (getPaperInfoDataTask != null
				&& getPaperInfoDataTask.getStatus() != AsyncTask.Status.FINISHED) {
			getPaperInfoDataTask.cancel(true);
		}
		getPaperInfoDataTask = new GetPaperInfoDataTask();
		getPaperInfoDataTask.execute(goodsId);
	}

	/**
	 * The request runs off the UI thread and returns the raw response text. onPostExecute parses
	 * that text on the UI thread.
	 */
	private class GetPaperInfoDataTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			String goodsId = params[0];
			RequestParams requestparams = new RequestParams();
			// The query carries the method name, the admin username and password from AppContext,
			// and params as a JSON object. For example, goodsId "42" gives params
			// {"goodsid":"42"}.
			requestparams.addQueryStringParameter("method", "paperToExam");
			// 添加用户名、密码
			requestparams.addQueryStringParameter("username",
					AppContext.adminUsername);
			requestparams.addQueryStringParameter("password",
					AppContext.adminPassword);
			JSONObject json = new JSONObject();
			try {
				json.put("goodsid", goodsId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestparams.addQueryStringParameter("params", json.toString());
			String result = NetworkUtil.getContentHSK(context,
					requestparams);
			Log.i("paperToExam", result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Status "0" shows the server's _Message. Status "1" opens the paper screen. Any
				// other status does nothing. A JSONException, including one from a response that
				// is not JSON, shows load_fail.
				JSONObject obj = new JSONObject(result);
				System.out.println("obj" + obj);
				String status = obj.getString("_Status");
				if ("0".equals(status)) {
					String msg = obj.getString("_Message");
					ActivityUtils.showTextShort(context, msg);
				} else if ("1".equals(status)) {
					String data = obj.getString("Mapx");
					// getString returns Mapx as text whether it is sent as an object or as a JSON
					// string, and the text is parsed again to read paperid and catalogID.
					JSONObject dataJson = new JSONObject(data);
					String paperId = dataJson.getString("paperid");
					String catalogId = dataJson.getString("catalogID");
					Intent intent = new Intent(context,
							PaperTypeIntroduceActivity.class);
					intent.putExtra("paperID", paperId);
					intent.putExtra("catalogID", catalogId);
					context.startActivity(intent);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				ActivityUtils
						.showText(context,
								context.getResources().getString(
										R.string.load_fail));
			}

		}

	}

}
