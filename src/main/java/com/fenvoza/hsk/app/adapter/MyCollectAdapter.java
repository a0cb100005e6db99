/*
 * Binds collected questions to list rows. Each row shows its 1-based position, the date part of
 * addtime, the question text and a paper title. Question text goes to a plain TextView, or to a
 * MyWebView when it contains <ruby> or an image as judged by QuestionUtils.containImage. Both
 * views are set on every bind because a recycled row may have shown the other one. Rows are shared
 * with the DataTables passed to setData and addData.
 */
package com.fenvoza.hsk.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvoza.android.widget.MyWebView;
import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.hsk.app.R;
import com.fenvoza.hsk.app.utilty.QuestionUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 我的收藏——adapter. Rows are shown like the wrong-question list; the section label comes from
 * the row's own type.
 */
public class MyCollectAdapter extends BaseAdapter {

	/**
	 * Null until setData is called. getCount treats null as empty.
	 */
	private DataTable mDt;

	/**
	 * Does not call notifyDataSetChanged, so the caller must redraw after replacing the table.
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
		// setData must already have run with a non-null table. Rows are appended as the same
		// objects after the existing ones, so numbering continues: 20 rows plus 10 more show as 21
		// to 30.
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mycollect_list, null);
			holder.mWebView = (MyWebView) convertView.findViewById(R.id.collect_content_wb);
			holder.mCollectCode = (TextView) convertView.findViewById(R.id.collect_codenum_tv);
			holder.mCollectDate = (TextView) convertView.findViewById(R.id.collect_date_tv);
			holder.mCollectContent = (TextView) convertView.findViewById(R.id.collect_content_tv);
			holder.mCollectTitle = (TextView) convertView.findViewById(R.id.collect_title_tv);
			holder.mCollectIma = (ImageView) convertView.findViewById(R.id.collect_ima_listening);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		/** 收藏编号 **/
		holder.mCollectCode.setText(position + 1 + "");

		/** 时间 **/
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d = null;
		try {
			// addtime is parsed as yyyy-MM-dd HH:mm:ss and shown as yyyy-MM-dd without the time.
			// Text that fails to parse leaves the date blank.
			d = formatter.parse(row.getString("addtime"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		holder.mCollectDate.setText(d == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(d));

		// The same settings are applied on every bind, whether the view is new or recycled.
		WebSettings webSettings = holder.mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		holder.mWebView.setHorizontalScrollBarEnabled(false);
		holder.mWebView.setVerticalScrollBarEnabled(false);

		/** 收藏内容 **/
		String type = row.getString("type");
		String title = row.getString("title");
		// This is a prefix test, so any type starting with listening counts. A null type counts as
		// not listening.
		boolean listening = type != null && type.startsWith("listening");
		holder.mCollectIma.setVisibility(listening ? View.VISIBLE : View.GONE);
		// A title of "null" shows the 听力 placeholder for listening rows and nothing otherwise.
		if ("null".equals(title)) {
			holder.mCollectContent.setText(listening ? "听力" : "");
			holder.mCollectContent.setVisibility(View.VISIBLE);
			holder.mWebView.setVisibility(View.GONE);
		} else if (title.contains("<ruby>") || QuestionUtils.containImage(title)) {
			// 带<ruby>注音或图片的题目用WebView显示
			String mainTitle = "<html>\n"
					+ "<style>a:link { color: black; text-decoration: none;}</style>"
					+ "<body>"
					+ "<div style='line-height:14px;padding-right:40px;white-space: nowrap;overflow: hidden;text-overflow: ellipsis;'>"
					+ "<font size='3'>" + title.replace("_fenvoza_", "").replace("<br/>", "") + "</font></div>"
					+ "</body></html>";
			// After _fenvoza_ and <br/> are removed, the nowrap and ellipsis styles cut long
			// titles to one line.
			holder.mWebView.setVisibility(View.VISIBLE);
			holder.mCollectContent.setVisibility(View.GONE);
			holder.mWebView.clearCache(true);
			holder.mWebView.loadDataWithBaseURL("", mainTitle, "text/html", "UTF-8", "");
		} else {
			holder.mWebView.setVisibility(View.GONE);
			holder.mCollectContent.setVisibility(View.VISIBLE);
			// The plain path strips the same markers as the HTML path.
			holder.mCollectContent.setText(title.replace("_fenvoza_", "").replace("<br/>", ""));
		}

		/** 试卷标题 **/
		String orderflag = row.getString("orderflag");
		// A real orderflag wins: name X with orderflag 5 shows X第5题. Otherwise the section label
		// comes from the type prefix, and any type that is neither listening nor reading,
		// including null, shows 书写部分.
		if (orderflag != null && !"".equals(orderflag) && !"null".equals(orderflag)) {
			holder.mCollectTitle.setText(row.getString("name") + "第" + orderflag + "题");
		} else if (listening) {
			holder.mCollectTitle.setText(row.getString("name") + " 听力部分");
		} else if (type != null && type.startsWith("reading")) {
			holder.mCollectTitle.setText(row.getString("name") + " 阅读部分");
		} else {
			holder.mCollectTitle.setText(row.getString("name") + " 书写部分");
		}

		// A new listener is attached on every bind and replaces the previous one.
		holder.mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				return true; // 屏蔽webView长按事件
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView mCollectCode;
		TextView mCollectDate;
		TextView mCollectContent;
		TextView mCollectTitle;
		MyWebView mWebView;
		ImageView mCollectIma;
	}
}
