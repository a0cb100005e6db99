/*
 * Lists question types from a DataTable. Each row gets an icon chosen from its type, plus its
 * title and introduce text. setData replaces the table without redrawing, while addData appends
 * rows to it and then notifies the list.
 */
package com.fenvoza.hsk.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.hsk.app.R;

public class QuestionTypeAdapter extends BaseAdapter {

	private DataTable mDt;

	public void setData(DataTable dt) {
		this.mDt = dt;
	}

	/**
	 * Requires setData to have stored a non-null table, because rows are inserted into it.
	 */
	public void addData(DataTable dt) {
		for (int i = 0; i < dt.getRowCount(); i++) {
			mDt.insertRow(dt.get(i));
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Zero rows until a table is set.
		return mDt == null ? 0 : mDt.getRowCount();
	}

	@Override
	public DataRow getItem(int position) {
		return mDt.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DataRow row = mDt.get(position);

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_questiontype_list, null);

			holder.mTypeIma = (ImageView) convertView.findViewById(R.id.type_img);
			holder.mTypeTitle = (TextView) convertView.findViewById(R.id.type_title);
			holder.mTypeDetail = (TextView) convertView.findViewById(R.id.type_detail);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String type = row.getString("type");
		// The constant-first equals tolerates null. Any type other than "listening" or "reading",
		// null included, gets the xiezuo icon.
		if("listening".equals(type)){
			holder.mTypeIma.setImageResource(R.drawable.tingli);
		}else if("reading".equals(type)){
			holder.mTypeIma.setImageResource(R.drawable.yuedu);
		}else{
			holder.mTypeIma.setImageResource(R.drawable.xiezuo);
		}
		
		holder.mTypeTitle.setText(row.getString("title"));
		holder.mTypeDetail.setText(row.getString("introduce"));

		return convertView;
	}

	private class ViewHolder {
		TextView mTypeDetail;
		ImageView mTypeIma;
		TextView mTypeTitle;
	}
}
