/*
 * Adapts a table of special-training items into list rows. Each row shows its Type and Name. An
 * item whose AnswerCount is "0" shows placeholders and a start prompt. Any other item shows its
 * answer count, RightRate and a continue prompt. setData must run before addData.
 */
package com.fenvoza.hsk.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.hsk.app.R;

/**
 * 我的专项练习——adapter
 * 
 */
public class MySpecialTrainAdapter extends BaseAdapter {

	private DataTable mDt;
	DataRow sourceRow;

	public void setData(DataTable dt) {
		mDt = dt;
	}

	/**
	 * 分页加载更多
	 * 
	 * @param dt
	 */
	public void addData(DataTable dt) {
		// Appends each row of dt to the existing table, so setData must have run first. The list
		// is then refreshed.
		for (int i = 0; i < dt.getRowCount(); i++) {
			mDt.insertRow(dt.get(i));
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
		final DataRow row = mDt.get(position);
		ViewHolder holder = null;
		// Views are looked up once per inflated row and cached in the tag for reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.item_specialtrain_list, null);
			holder.mStTitle = (TextView) convertView
					.findViewById(R.id.st_title_tv);
			holder.mStTrueNum = (TextView) convertView
					.findViewById(R.id.st_true_num);
			holder.mStTrue = (TextView) convertView.findViewById(R.id.st_true_tv);
			holder.mStContinue = (TextView) convertView
					.findViewById(R.id.st_continue_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.mStTitle.setText(row.getString("Type")+" "+row.getString("Name"));
		// Only the exact text "0" counts as not started. Any other value, including null, is shown
		// as the count.
		if("0".equals(row.getString("AnswerCount"))){
			holder.mStTrueNum.setText("--");
			holder.mStTrue.setText("--");
			holder.mStContinue.setText("开始答题");
		}else{
			holder.mStTrueNum.setText(row.getString("AnswerCount"));
			holder.mStTrue.setText(row.getString("RightRate"));
			holder.mStContinue.setText("继续答题");
		}
		

		return convertView;
	}

	private class ViewHolder {
		TextView mStTitle;
		TextView mStTrueNum;
		TextView mStTrue;
		TextView mStContinue;
	}
}
