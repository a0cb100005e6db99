/*
 * Binds message rows to list items that show a status label, the title and the date. The label
 * depends on the isSend value fixed at construction and, for received messages, on the row's
 * READFLAG. That column is looked up case-insensitively through DataRow. Paging appends rows
 * through addData, which needs setData to have run first.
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
 * 我的消息——adapter. isSend "N" lists received messages (read state shown), "Y" sent ones.
 */
public class MyMessageAdapter extends BaseAdapter {

	/**
	 * Null until setData is called. getCount treats null as empty.
	 */
	private DataTable mDt;
	private String isSend;

	public MyMessageAdapter(String isSend) {
		this.isSend = isSend;
	}

	/**
	 * Does not redraw, so the caller must call notifyDataSetChanged.
	 */
	public void setData(DataTable dt) {
		mDt = dt;
	}

	/**
	 * 分页加载更多
	 * 
	 * @param dt
	 */
	public void addData(DataTable dt) {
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
		DataRow row = mDt.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mymessage_list, null);
			holder.mType = (TextView) convertView.findViewById(R.id.message_type_tv);
			holder.mContent = (TextView) convertView.findViewById(R.id.message_content_tv);
			holder.mDate = (TextView) convertView.findViewById(R.id.message_date_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// READFLAG "0" marks an unread received message.
		if ("Y".equals(isSend)) {
			// Sent lists always show 已发送. In received lists, any READFLAG other than "0",
			// including a missing one, shows 已读.
			holder.mType.setText("[已发送]");
		} else if ("0".equals(row.getString("READFLAG"))) {
			holder.mType.setText("[未读]");
		} else {
			holder.mType.setText("[已读]");
		}
		holder.mContent.setText(row.getString("title"));
		// Only the date part of addtime is shown.
		String date = row.getString("addtime");
		// Text is cut to its first 10 characters, the yyyy-MM-dd prefix of a full timestamp.
		// Shorter text and null pass through unchanged.
		holder.mDate.setText(date != null && date.length() > 10 ? date.substring(0, 10) : date);
		return convertView;
	}

	private class ViewHolder {
		TextView mType;
		TextView mContent;
		TextView mDate;
	}
}
