/*
 * Adapts a table of wrongly answered questions into list rows. Each row shows its 1-based
 * position, the date part of addtime, the question title and the number of wrong attempts. The
 * title appears as plain text, or in a WebView when it holds ruby markup or an image. A heading
 * names the paper and either the question number or a section. setWrongType chooses that section
 * label and should be called before the list binds rows.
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
 * 我的错题——adapter
 */
public class MyWrongAdapter extends BaseAdapter {

	private DataTable mDt;
	/**
	 * "listening" and "reading" pick their section labels. Any other value, including null, falls
	 * to the writing label.
	 */
	private String wrongType;

	public void setData(DataTable dt) {
		mDt = dt;
	}
	public void setWrongType(String wrongType) {
		this.wrongType = wrongType;
	}

	/**
	 * 分页加载更多
	 * 
	 * @param dt
	 */
	public void addData(DataTable dt) {
		// Appends to the table set by setData, then refreshes the list.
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mywrong_list, null);
			holder.mWebView = (MyWebView) convertView.findViewById(R.id.wrong_content_wv);
			holder.mWrongCode = (TextView) convertView.findViewById(R.id.wrong_codenum_tv);
			holder.mWrongDate = (TextView) convertView.findViewById(R.id.wrong_date_tv);
			holder.mWrongContent = (TextView) convertView.findViewById(R.id.wrong_content_tv);
			holder.mWrongTitle = (TextView) convertView.findViewById(R.id.wrong_title_tv);
			holder.mWrongNumber = (TextView) convertView.findViewById(R.id.wrong_number_tv);
			holder.mWrongIma = (ImageView) convertView.findViewById(R.id.wrong_listen_ima);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		/** 错题编号 **/
		String Wrong_Code = position + 1 + "";

		/** 时间 **/
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// addtime is parsed as date and time, and only the date part is kept. If it does not
		// parse, the date shows empty.
		String str = row.getString("addtime");
		Date d = null;
		try {
			d = formatter.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String date = d == null ? "" : format.format(d);

		// WebView settings are reapplied on every bind, so recycled rows get them too.
		WebSettings webSettings = holder.mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setDefaultTextEncodingName("utf-8");
		// 自适应屏幕
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setDomStorageEnabled(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		holder.mWebView.setHorizontalScrollBarEnabled(false);//水平不显示
		holder.mWebView.setVerticalScrollBarEnabled(false); //垂直不显示
		
		holder.mWrongCode.setText(Wrong_Code);
		holder.mWrongDate.setText(date);
		
		/** 错题内容 **/
		String type = row.getString("type");
		String title = row.getString("title");
		// _fenvoza_ markers and <br/> are removed from the title. The div keeps the title to one
		// line and ends it with an ellipsis.
		String mainTitle = "<html>\n"
				+ "<style>a:link { color: black; text-decoration: none;}</style>"
				+ "<body>"
				+ "<div style='line-height:14px;padding-right:40px;white-space: nowrap;overflow: hidden;-o-text-overflow:ellipsis;text-overflow: ellipsis;'>"
				+ "<font size='3'>" + title.replace("_fenvoza_", "").replace("<br/>", "") + "</font></div>"
				+ "</body></html>";
		// The four listening types show the listening icon. When the title is the text "null",
		// listening rows show fixed text and other rows show empty text.
		if ("listening1".equals(type) || "listening2".equals(type) || "listening3".equals(type)|| "listening4".equals(type)) {
			holder.mWrongIma.setVisibility(View.VISIBLE);
			if ("null".equals(row.getString("title"))) {
				holder.mWrongContent.setText("听力");
				holder.mWrongContent.setVisibility(View.VISIBLE);

				holder.mWebView.setVisibility(View.GONE);
			} else {
				//判断是否带<ruby>或图片
				if(title.contains("<ruby>")||QuestionUtils.containImage(title)){//如果带<ruby>注音或图片
					holder.mWebView.setVisibility(View.VISIBLE);
					holder.mWrongContent.setVisibility(View.GONE);
					// The cache is cleared before each load, matching the LOAD_NO_CACHE mode
					// above.
					holder.mWebView.clearCache(true);
					holder.mWebView.loadDataWithBaseURL("", mainTitle, "text/html", "UTF-8", "");
				}else{
					holder.mWebView.setVisibility(View.GONE);
					holder.mWrongContent.setVisibility(View.VISIBLE);
					holder.mWrongContent.setText(row.getString("title").replace("_fenvoza_","").replace("<br/>", ""));
				}	
			}
		} else {
			holder.mWrongIma.setVisibility(View.GONE);
			if ("null".equals(row.getString("title"))) {
				holder.mWrongContent.setText("");
				holder.mWrongContent.setVisibility(View.VISIBLE);

				holder.mWebView.setVisibility(View.GONE);
			} else {
				//判断是否带<ruby>或图片
				if(title.contains("<ruby>")||QuestionUtils.containImage(title)){//如果带<ruby>注音或图片
					holder.mWebView.setVisibility(View.VISIBLE);
					holder.mWrongContent.setVisibility(View.GONE);
					holder.mWebView.clearCache(true);
					holder.mWebView.loadDataWithBaseURL("", mainTitle, "text/html", "UTF-8", "");
				}else{
					holder.mWebView.setVisibility(View.GONE);
					holder.mWrongContent.setVisibility(View.VISIBLE);
					holder.mWrongContent.setText(row.getString("title").replace("_fenvoza_","").replace("<br/>", ""));
				}
			}
		}

		/** 试卷标题 **/
		if ("listening".equals(wrongType)) {
			// With a usable orderflag (not null, empty or "null"), the heading is name plus that
			// question number. Otherwise it is name plus a section label chosen by wrongType.
			if (row.getString("orderflag") != null && !"".equals(row.getString("orderflag")) && !"null".equals(row.getString("orderflag"))) {
				holder.mWrongTitle.setText(row.getString("name") + "第" + row.getString("orderflag") + "题");
			} else {
				holder.mWrongTitle.setText(row.getString("name") + " " + "模拟试卷" + " " + "听力部分");
			}
		} else if ("reading".equals(wrongType)) {
			if (row.getString("orderflag") != null && !"".equals(row.getString("orderflag")) && !"null".equals(row.getString("orderflag"))) {
				holder.mWrongTitle.setText(row.getString("name") + "第" + row.getString("orderflag") + "题");
			} else {
				holder.mWrongTitle.setText(row.getString("name") + " " + "模拟试卷" + " " + "阅读部分");
			}
		} else {
			if (row.getString("orderflag") != null && !"".equals(row.getString("orderflag")) && !"null".equals(row.getString("orderflag"))) {
				holder.mWrongTitle.setText(row.getString("name") + "第" + row.getString("orderflag") + "题");
			} else {
				holder.mWrongTitle.setText(row.getString("name") + " " + "模拟试卷" + " " + "书写部分");
			}
		}

		/** 做错次数 **/
		holder.mWrongNumber.setText(row.getString("Wrongcounts"));
		// Consuming the long press keeps the WebView from reacting to it. The listener is set
		// again on every bind.
		holder.mWebView.setOnLongClickListener(new View.OnLongClickListener(){
	        @Override  
	        public boolean onLongClick(View arg0) {
	            return true;  //屏蔽webView长按事件
	            }
			});
		return convertView;
	}

	/**
	 * Holds the views of one inflated row. It is stored in the row view's tag.
	 */
	private class ViewHolder {
		TextView mWrongCode;
		TextView mWrongDate;
		TextView mWrongContent;
		TextView mWrongTitle;
		TextView mWrongNumber;
		MyWebView mWebView;
		ImageView mImageView;
		ImageView mWrongIma;
	}
}
