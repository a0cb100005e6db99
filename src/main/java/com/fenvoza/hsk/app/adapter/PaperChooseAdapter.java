/*
 * Shows a list of papers from a DataTable. Each row gets a name, a status icon and a rounded,
 * bordered background. The icon is visible only when itemStatus is "1", and its image and the
 * row's fill colour depend on haspriv. setData swaps in a table without redrawing, while addData
 * appends rows to the current table and then notifies the list. getView stores the parent's
 * Context in a field that dpTopx reads later, so backgrounds can only be built after getView has
 * run.
 */
package com.fenvoza.hsk.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvoza.android.utilty.DisplayParams;
import com.fenvoza.android.utilty.DisplayUtil;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.hsk.app.R;

public class PaperChooseAdapter extends BaseAdapter {

	int strokeWidth = 1; // 边框宽度(dp)
	int roundRadius = 10; // 圆角半径(dp)
	int strokeColor = Color.parseColor("#3D7BD2");// 边框颜色
	int choosefillColor = Color.parseColor("#FFFFFF");// 已购买填充颜色
	int notchoosefillColor = Color.parseColor("#E5E5E5");// 未购买填充颜色

	private DataTable mDt;
	/**
	 * Assigned on every getView call and read by dpTopx when sizes are converted from dp.
	 */
	private Context thisContext;

	public void setData(DataTable dt) {
		this.mDt = dt;
	}

	/**
	 * Inserts into the table given to setData, so setData must have been called with a non-null
	 * table first.
	 */
	public void addData(DataTable dt) {
		for (int i = 0; i < dt.getRowCount(); i++) {
			mDt.insertRow(dt.get(i));
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null table counts as zero rows, so the list can be attached before setData.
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

		thisContext = parent.getContext();

		DataRow row = mDt.get(position);

		ViewHolder holder = null;
		// Views are only inflated when none is recycled; a recycled view already holds its
		// ViewHolder in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_paperchoose_list, null);

			holder.itemStatus = (ImageView) convertView.findViewById(R.id.itemStatus);
			holder.itemName = (TextView) convertView.findViewById(R.id.itemName);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String itemStatus = row.getString("itemStatus");
		// haspriv is dereferenced with equals and never null-checked, so every row must carry it.
		String haspriv = row.getString("haspriv"); // Y:购买过 N:未购买

		// "1".equals tolerates a null status. INVISIBLE, unlike GONE, keeps the icon's space, so
		// names stay aligned across rows.
		if ("1".equals(itemStatus)) {
			holder.itemStatus.setVisibility(View.VISIBLE);

			if (haspriv.equals("Y")) { // 拥有购买权限
				holder.itemStatus.setImageResource(R.drawable.hasdown);
			} else {
				holder.itemStatus.setImageResource(R.drawable.nohasdown);
			}
		} else {
			holder.itemStatus.setVisibility(View.INVISIBLE);
		}

		holder.itemName.setText(row.getString("name"));

		// Only "N" gets the grey fill. Every other haspriv value, "Y" included, takes the white
		// branch, which also dereferences itemStatus.
		if (haspriv.equals("N")) { // 需要购买的
			setConviewneedbuy(convertView);
		} else {
			setConviewneednotbuy(convertView, itemStatus);
		}

		return convertView;
	}

	/**
	 * 已购买
	 * 
	 * @param convertView
	 * @param itemStatus
	 */
	private void setConviewneednotbuy(View convertView, String itemStatus) {
		// Builds a new drawable for each row, so recycled views never share background state. The
		// radius of 10 dp and stroke of 1 dp are converted through dpTopx.
		GradientDrawable gd = new GradientDrawable();// 创建drawable
		gd.setCornerRadius(dpTopx(roundRadius));
		if (itemStatus.equals("1")) {
			gd.setStroke(dpTopx(strokeWidth), strokeColor);
		}else{
			gd.setStroke(dpTopx(strokeWidth), Color.parseColor("#3D7BD2"));
		}
		gd.setColor(choosefillColor);

		convertView.setBackgroundDrawable(gd);
	}

	/**
	 * 未购买
	 * 
	 * @param convertView
	 */
	private void setConviewneedbuy(View convertView) {
		GradientDrawable gd = new GradientDrawable();// 创建drawable
		gd.setCornerRadius(dpTopx(roundRadius));
		// The stroke uses the fill colour, so the border blends into the grey background.
		gd.setStroke(dpTopx(strokeWidth), notchoosefillColor);
		gd.setColor(notchoosefillColor);
		convertView.setBackgroundDrawable(gd);
	}

	/**
	 * 仅设置边框、不设置填充色的背景
	 * 
	 * @param convertView
	 */
	private void setConviewNotNeedBuy(View convertView) {
		// Leaves the fill colour unset, so only the grey outline is drawn.
		GradientDrawable gd = new GradientDrawable();// 创建drawable
		gd.setCornerRadius(dpTopx(roundRadius));
		gd.setStroke(dpTopx(strokeWidth), notchoosefillColor);
		convertView.setBackgroundDrawable(gd);
	}

	private class ViewHolder {

		TextView itemName;
		ImageView itemStatus;
	}

	/**
	 * dp转换为像素
	 * 
	 * @param dpSize
	 *            单位为dp的值
	 * @return 返回单位转换后的像素值
	 */
	private int dpTopx(int dpSize) {
		// Converts with the fontScale value from the DisplayParams for the Context stored by
		// getView.
		DisplayParams displayParams = DisplayParams.getInstance(thisContext);
		return DisplayUtil.dip2px(dpSize, displayParams.fontScale);
	}
}
