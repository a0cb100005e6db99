/*
 * Shows an order summary for the papers picked on the previous screen, using only what the
 * starting intent carries: the DataTable under "paperInfo" feeds the list adapter, and three
 * amount strings are shown after their localized labels. initView must run before initData,
 * because initData writes into the views that initView looks up. The pay button hands everything
 * on to OrderDetailActivity: the id, a title made by joining every row's goods name, the goods and
 * order amounts and two fixed extras. It then closes this screen.
 */
package com.fenvoza.hsk.app.ui.activity.v2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvoza.android.widget.MarqueeTextView;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.hsk.app.R;
import com.fenvoza.hsk.app.adapter.PaperOrderAdapter;
import com.fenvoza.hsk.app.ui.activity.OrderDetailActivity;

/**
 * 试卷订单：列出所选试卷、总价、优惠和应付金额；支付交给订单详情（订单号 goodsId）。
 */
public class PaperOrderActivity extends Activity implements View.OnClickListener {

	private ImageButton mBack;
	private MarqueeTextView mHeadTitle;
	private ListView mPaperList;
	private TextView mTotal;
	private TextView mDiscount;
	private TextView mAmount;
	private Button mPayBtn;
	/**
	 * Filled from the "goodsId" extra and passed on under the key "goodsid".
	 */
	private String orderId;
	/**
	 * Kept after the adapter is built, because onClick walks its rows again to build the payment
	 * title.
	 */
	private DataTable paperInfo;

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
		paperInfo = (DataTable) intent.getSerializableExtra("paperInfo");
		mPaperList.setAdapter(new PaperOrderAdapter(this, paperInfo));
		// Amounts are shown exactly as they arrive; a missing extra is concatenated as the text
		// "null" after the label.
		mTotal.setText(getResources().getString(R.string.total_money) + intent.getStringExtra("GoodsAmount"));
		mDiscount.setText(getResources().getString(R.string.discount_money) + intent.getStringExtra("DiscountPrice"));
		mAmount.setText(getResources().getString(R.string.actual_money) + intent.getStringExtra("OrderAmount"));
		orderId = intent.getStringExtra("goodsId");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.pay_btn:
			// The amounts are read again from the starting intent, since initData only put them
			// into the views and kept no fields for them.
			Intent intent = getIntent();
			Intent pay = new Intent(this, OrderDetailActivity.class);
			pay.putExtra("goodsid", orderId);
			StringBuilder names = new StringBuilder();
			// Rows are joined with "、" and no separator goes before the first row. For example,
			// rows "A" and "B" give "A、B", and a table with no rows gives an empty title.
			for (int i = 0; i < paperInfo.getRowCount(); i++) {
				names.append(i == 0 ? "" : "、").append(paperInfo.getString(i, "goodsname"));
			}
			pay.putExtra("goodstitle", names.toString());
			pay.putExtra("goodsmoney", intent.getStringExtra("GoodsAmount"));
			pay.putExtra("goodspay", intent.getStringExtra("OrderAmount"));
			// Both values are the same for every paper order sent from this screen.
			pay.putExtra("isCancel", "1");
			pay.putExtra("SpecialType", "模拟试卷");
			startActivity(pay);
			// This screen is finished after the detail screen starts, so going back from payment
			// does not return to this summary.
			finish();
			break;
		default:
			break;
		}
	}
}
