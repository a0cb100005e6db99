/*
 * Shows order rows from a DataTable given at construction: the goods name, the order number
 * prefixed with "编号：", and the price. The LayoutInflater is created once in the constructor and
 * reused for every inflated row.
 */
package com.fenvoza.hsk.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.hsk.app.R;

public class PaperOrderAdapter extends BaseAdapter {

	private Context mContext;
	LayoutInflater inflater;
	private DataTable dataTable;

	public PaperOrderAdapter(Context context, DataTable dataTable) {
		super();
		mContext = context;
		this.dataTable = dataTable;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null table gives zero rows.
		return dataTable == null ? 0 : dataTable.getRowCount();
	}

	@Override
	public Object getItem(int position) {
		return dataTable.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DataRow row = dataTable.get(position);

		ViewHolder viewHolder;
		// A recycled view keeps its ViewHolder in its tag, so the three lookups run only when a
		// row is first inflated.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_mypaper_order, null);

			viewHolder.quesTitle = (TextView) convertView.findViewById(R.id.order_title_tv);
			viewHolder.quesOrderNum = (TextView) convertView.findViewById(R.id.order_num_tv);
			viewHolder.orderPayPrice = (TextView) convertView.findViewById(R.id.order_pay_ty);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.quesTitle.setText(row.getString("goodsname"));
		viewHolder.quesOrderNum.setText("编号："+row.getString("productitemsn"));
		// Only the exact string "0" becomes "0.00"; any other price is shown unchanged. For
		// example, "0.0" and "12.5" display as given.
		if("0".equals(row.getString("price"))){
			viewHolder.orderPayPrice.setText("0.00");
		}else{
			viewHolder.orderPayPrice.setText(row.getString("price"));
		}

		return convertView;
	}

	class ViewHolder {
		TextView quesTitle;
		TextView quesOrderNum;
		TextView orderPayPrice;
	}

}
