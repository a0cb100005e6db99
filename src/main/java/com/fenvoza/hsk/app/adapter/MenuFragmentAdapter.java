/*
 * Binds a DataTable of menu rows to views and reuses row views through a ViewHolder kept in the
 * view's tag. The highlighted position is copied from AppContext at construction and refreshed
 * only by setPositionAndNotify. Changing the stored position alone therefore does not move the
 * highlight.
 */
package com.fenvoza.hsk.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.hsk.app.AppContext;
import com.fenvoza.hsk.app.R;

/**
 * 左菜单——adapter. Rows carry "hint" (drawable id) and "name" (label); the row at the menu
 * position stored in AppContext is highlighted.
 */
public class MenuFragmentAdapter extends BaseAdapter {

	private DataTable mDt;
	private LayoutInflater inflater;
	private int itemLayoutId;
	private int selectedPosition;

	public MenuFragmentAdapter(Context context, DataTable dt, int itemLayoutId) {
		// The table is kept by reference, so rows changed later appear after notifyDataSetChanged.
		mDt = dt;
		this.itemLayoutId = itemLayoutId;
		inflater = LayoutInflater.from(context);
		selectedPosition = AppContext.getInstance().getMunePosition();
	}

	/**
	 * 重新读取选中的位置并刷新
	 */
	public void setPositionAndNotify() {
		selectedPosition = AppContext.getInstance().getMunePosition();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null table shows an empty menu.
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
			// Inflation happens only for new views; recycled views reuse their holder and skip
			// findViewById.
			convertView = inflater.inflate(itemLayoutId, null);
			holder.mHint = (ImageView) convertView.findViewById(R.id.iv_item_fragment_menu_hint);
			holder.mName = (TextView) convertView.findViewById(R.id.tv_item_fragment_menu_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// hint must hold a drawable resource id as decimal text. A missing or non-numeric value
		// throws NumberFormatException.
		holder.mHint.setImageResource(Integer.parseInt(row.getString("hint")));
		holder.mName.setText(row.getString("name"));
		// Recycled rows are reset, so only the selected row keeps the highlight.
		if (position == selectedPosition) {
			convertView.setBackgroundResource(R.color.light_gray);
		} else {
			convertView.setBackgroundResource(R.color.full_transparent);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView mHint;
		TextView mName;
	}
}
